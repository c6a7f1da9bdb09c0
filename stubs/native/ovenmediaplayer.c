/*
 * A stand-in for the player engine's native library, libovenmediaplayer.so, which can't be had.
 * It decodes nothing and renders nothing: it keeps each player's state (source, status, position),
 * answers the commands that OvenMediaPlayer.nativeCommand sends, and reports what a player reports
 * through the Java callback OvenMediaPlayer.cbEvent. While a player plays, its position follows
 * the clock, and one thread for all players reports the end of a source.
 *
 * A source whose address contains "live" (any case) is a live stream: no duration, no end. Any
 * other source is a programme or video of DURATION_MS.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define DURATION_MS 180000

/* status values, as OvenMediaPlayer names them */
#define STATUS_STOP 0
#define STATUS_PREPARED 2
#define STATUS_PREPARED_FAILED 3
#define STATUS_PLAY 4
#define STATUS_PAUSE 5
#define STATUS_PBCOMPLETE 7
#define STATUS_IDLE -2

/* events, as OvenMediaPlayer's handler reads them */
#define EVENT_PREPARED 100
#define EVENT_PREPARE_FAILED 101
#define EVENT_SEEK_COMPLETE 105
#define EVENT_COMPLETION 200
#define EVENT_STATUS 300 /* arg1 the new status, arg2 the old one; cbEvent does not pass it on */
#define EVENT_INIT_COMPLETE 10000

struct player {
	struct player *next;
	char *guid;
	jobject obj; /* weak global reference to the OvenMediaPlayer, so a dropped player can be collected */
	jmethodID cbEvent;
	char *source;
	int status;
	int duration; /* 0 for a live source */
	int position; /* ms, at the time 'since' while playing */
	long long since;
	int volume;
};

struct event {
	int event, arg1, arg2;
	const char *message;
};

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct player *players;
static int ticking;

static long long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static struct player *find(const char *guid)
{
	struct player *p;
	for (p = players; p; p = p->next)
		if (strcmp(p->guid, guid) == 0)
			return p;
	return NULL;
}

static int position(struct player *p)
{
	int pos = p->position;
	if (p->status == STATUS_PLAY)
		pos += (int)(now_ms() - p->since);
	if (p->duration > 0 && pos > p->duration)
		pos = p->duration;
	return pos;
}

static int clamp(struct player *p, int ms)
{
	if (ms < 0)
		return 0;
	if (p->duration > 0 && ms > p->duration)
		return p->duration;
	return ms;
}

/* A source given with a command replaces the one the player has. */
static void take_source(struct player *p, char **text)
{
	if (*text) {
		free(p->source);
		p->source = *text;
		*text = NULL;
	}
}

static void post(JNIEnv *env, jobject obj, jmethodID cb, const char *guid, struct event *e)
{
	jstring g = (*env)->NewStringUTF(env, guid);
	jstring m = e->message ? (*env)->NewStringUTF(env, e->message) : NULL;
	(*env)->CallVoidMethod(env, obj, cb, g, e->event, e->arg1, e->arg2, m);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, g);
	if (m)
		(*env)->DeleteLocalRef(env, m);
}

/* Ends the players that have played to the end of their source. */
static void *tick(void *unused)
{
	JNIEnv *env;
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL);
	for (;;) {
		struct player *p;
		jobject obj = NULL;
		jmethodID cb = NULL;
		char *guid = NULL;

		pthread_mutex_lock(&lock);
		for (p = players; p; p = p->next) {
			if (p->status == STATUS_PLAY && p->duration > 0 && position(p) >= p->duration) {
				p->status = STATUS_PBCOMPLETE;
				p->position = p->duration;
				obj = (*env)->NewLocalRef(env, p->obj);
				cb = p->cbEvent;
				guid = strdup(p->guid);
				break;
			}
		}
		pthread_mutex_unlock(&lock);

		if (guid) {
			struct event status = { EVENT_STATUS, STATUS_PBCOMPLETE, STATUS_PLAY, "completed" };
			struct event done = { EVENT_COMPLETION, 0, 0, NULL };
			if (obj) { /* NULL once the player has been collected */
				post(env, obj, cb, guid, &status);
				post(env, obj, cb, guid, &done);
				(*env)->DeleteLocalRef(env, obj);
			}
			free(guid);
		} else {
			usleep(50000);
		}
	}
	return NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *javaVm, void *reserved)
{
	vm = javaVm;
	return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_nativeInit(JNIEnv *env, jobject thiz, jstring jguid)
{
	const char *guid = (*env)->GetStringUTFChars(env, jguid, NULL);
	struct player *p = calloc(1, sizeof *p);
	struct event init = { EVENT_INIT_COMPLETE, 0, 0, NULL };

	p->guid = strdup(guid);
	p->obj = (*env)->NewWeakGlobalRef(env, thiz);
	p->cbEvent = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "cbEvent",
			"(Ljava/lang/String;IIILjava/lang/String;)V");
	p->status = STATUS_IDLE;
	p->volume = 100;

	pthread_mutex_lock(&lock);
	p->next = players;
	players = p;
	if (!ticking) {
		pthread_t thread;
		ticking = 1;
		pthread_create(&thread, NULL, tick, NULL);
		pthread_detach(thread);
	}
	pthread_mutex_unlock(&lock);

	post(env, thiz, p->cbEvent, guid, &init);
	(*env)->ReleaseStringUTFChars(env, jguid, guid);
}

JNIEXPORT void JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_nativeUninit(JNIEnv *env, jobject thiz, jstring jguid)
{
	const char *guid = (*env)->GetStringUTFChars(env, jguid, NULL);
	struct player **link, *p = NULL;

	pthread_mutex_lock(&lock);
	for (link = &players; *link; link = &(*link)->next) {
		if (strcmp((*link)->guid, guid) == 0) {
			p = *link;
			*link = p->next;
			break;
		}
	}
	pthread_mutex_unlock(&lock);

	if (p) {
		(*env)->DeleteWeakGlobalRef(env, p->obj);
		free(p->guid);
		free(p->source);
		free(p);
	}
	(*env)->ReleaseStringUTFChars(env, jguid, guid);
}

JNIEXPORT jint JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_nativeCommand(JNIEnv *env, jobject thiz, jstring jguid, jint command, jint arg1, jstring arg2)
{
	const char *guid = (*env)->GetStringUTFChars(env, jguid, NULL);
	char *text = NULL;
	struct event events[2];
	int count = 0, result = 0, old, i;
	struct player *p;
	jmethodID cb = NULL;

	if (arg2) {
		const char *chars = (*env)->GetStringUTFChars(env, arg2, NULL);
		text = strdup(chars);
		(*env)->ReleaseStringUTFChars(env, arg2, chars);
	}

	pthread_mutex_lock(&lock);
	p = find(guid);
	if (p) {
		cb = p->cbEvent;
		old = p->status;
		switch (command) {
		case 1: /* set the source; the start position comes again with prepare */
			take_source(p, &text);
			result = p->source ? 0 : -1;
			break;
		case 10: /* prepare */
			take_source(p, &text);
			if (p->source && p->source[0]) {
				p->status = STATUS_PREPARED;
				p->duration = strcasestr(p->source, "live") ? 0 : DURATION_MS;
				p->position = clamp(p, arg1);
				events[count++] = (struct event){ EVENT_PREPARED, 0, 0, NULL };
			} else {
				p->status = STATUS_PREPARED_FAILED;
				p->duration = 0;
				events[count++] = (struct event){ EVENT_PREPARE_FAILED, 0, 0, "no source" };
			}
			break;
		case 2: /* play */
			if (p->status == STATUS_PREPARED || p->status == STATUS_PAUSE || p->status == STATUS_PBCOMPLETE) {
				if (p->status == STATUS_PBCOMPLETE && p->position >= p->duration)
					p->position = 0;
				p->status = STATUS_PLAY;
				p->since = now_ms();
			}
			break;
		case 3: /* pause */
			if (p->status == STATUS_PLAY) {
				p->position = position(p);
				p->status = STATUS_PAUSE;
			}
			break;
		case 4: /* stop */
		case 35: /* stop, asynchronously */
			p->status = STATUS_STOP;
			p->position = 0;
			break;
		case 5: /* seek */
			if (p->status == STATUS_PREPARED || p->status == STATUS_PLAY || p->status == STATUS_PAUSE
					|| p->status == STATUS_PBCOMPLETE) {
				if (p->duration > 0) {
					p->position = clamp(p, arg1);
					p->since = now_ms();
				}
				events[count++] = (struct event){ EVENT_SEEK_COMPLETE, 0, 0, NULL };
			}
			break;
		case 13: /* duration */
			result = p->duration;
			break;
		case 14: /* current position */
			result = position(p);
			break;
		case 15: /* status */
		case 100: /* core status */
			result = p->status;
			break;
		case 30: /* volume, in percent */
			p->volume = arg1;
			break;
		case 31:
			result = p->volume;
			break;
		case 200: /* reset */
			free(p->source);
			p->source = NULL;
			p->status = STATUS_IDLE;
			p->duration = 0;
			p->position = 0;
			break;
		}
		if (p->status != old) {
			/* the status change goes first, then the event that comes with it */
			if (count)
				events[1] = events[0];
			events[0] = (struct event){ EVENT_STATUS, p->status, old,
					p->status == STATUS_PLAY ? "playing" : p->status == STATUS_PAUSE ? "paused"
					: p->status == STATUS_STOP ? "stopped" : NULL };
			count++;
		}
	}
	pthread_mutex_unlock(&lock);

	for (i = 0; i < count; i++)
		post(env, thiz, cb, guid, &events[i]);
	free(text);
	(*env)->ReleaseStringUTFChars(env, jguid, guid);
	return result;
}

/* What the engine takes and this stand-in has no use for. */

JNIEXPORT void JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_setLimitBandwidthJNI(JNIEnv *env, jclass clazz, jint min, jint max) {}
JNIEXPORT void JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_nativeSetFFmpegLogEnable(JNIEnv *env, jobject thiz, jboolean enable) {}
JNIEXPORT void JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_nativeSetSystemInfo(JNIEnv *env, jclass clazz,
		jint sdkVersion, jstring releaseVersion, jstring brand, jstring model, jstring product, jstring board,
		jstring libPath, jstring externalDir, jstring userAgent, jstring package, jint cpuCount) {}
JNIEXPORT jint JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_nativeAuth(JNIEnv *env, jobject thiz, jstring name, jstring version) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_nativeDRMSetCARM(JNIEnv *env, jobject thiz, jstring guid,
		jstring path, jstring licenseId, jstring type, jstring cookie, jstring certificate, jstring keyPrivate, jstring keyPublic) { return 0; }
JNIEXPORT void JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_nativeSetUseHardwareCodec(JNIEnv *env, jobject thiz, jstring guid, jint type, jboolean use) {}
JNIEXPORT jint JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_nativeDRMOpenCARM(JNIEnv *env, jobject thiz, jstring guid, jstring path, jstring fname, jint origin) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_nativeDRMAgentCommand(JNIEnv *env, jobject thiz, jstring guid, jint networkMode, jboolean sync) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_nativeDRMIsCARM(JNIEnv *env, jobject thiz, jstring guid, jstring fname) { return 0; }
JNIEXPORT void JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_nativeDRMCloseCARM(JNIEnv *env, jobject thiz, jstring guid) {}
JNIEXPORT void JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_nativeSetUserAgent(JNIEnv *env, jobject thiz, jstring userAgent) {}
JNIEXPORT void JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_setDisplaySurface(JNIEnv *env, jobject thiz, jstring guid, jobject surface) {}
JNIEXPORT void JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenMediaPlayer_clearDisplaySurface(JNIEnv *env, jobject thiz, jstring guid) {}
JNIEXPORT void JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenAudio_nativeInit(JNIEnv *env, jobject thiz, jstring uuid) {}
JNIEXPORT void JNICALL Java_com_pelbedex_android_ovenmediaplayer_OvenAudio_nativeUninit(JNIEnv *env, jobject thiz, jstring uuid) {}
