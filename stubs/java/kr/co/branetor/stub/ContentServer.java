package kr.co.branetor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the radio app's content servers: the app config (portal.example), the drawer menu,
 * notices, live channels with their on-air programme and stream address, the player's link menu,
 * podcast categories, episode lists and episode files, images, HLS playlists and the site's web
 * pages (radio.example, www.radio.example, m.radio.example, m.portal.example).
 *
 * The app reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the
 * addresses written in the app stay as they are: a request for http://radio.example/... arrives
 * here with that host, path and query. It serves a small data set built below, in three languages
 * (e English, k Korean, a Arabic), and chooses each answer from the request: lang, ch_id,
 * category, file name. JDK only.
 */
public class ContentServer {

    public static final String[] LANGUAGES = {"e", "k", "a"};
    public static final String[] CHANNELS = {"World", "Music", "Culture"};
    public static final String[] CATEGORIES = {"news", "culture"};

    public static final String CONFIG_URL = "http://portal.example/service/xml/mobile/m_config_app.php";
    public static final String IMAGES = "http://radio.example/images/";
    public static final String SITE = "http://www.radio.example";
    public static final String VIDEO_URL = "http://radio.example/vod/video.m3u8";
    public static final String INTRO_UPDATE = "20240501";

    private static final Pattern MENU = Pattern.compile("/service/xml/mobile/mobile_all_menu_(\\w+)\\.json");
    private static final Pattern CATEGORY = Pattern.compile("/service/xml/mobile/Podcast_Category_(\\w+)\\.json");
    private static final Pattern EPISODE = Pattern.compile("/podcast/(\\w+)_(\\w+)_(\\d+)\\.mp3");
    private static final Pattern IMAGE = Pattern.compile("/images/([\\w-]+)\\.png");

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean mDown = false;
    private volatile String mConfig = defaultConfig();

    private ContentServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Starts a server on the port, or on any free port for 0. */
    public static ContentServer start(int port) throws IOException {
        return new ContentServer(port);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** While down, every request is answered with 500. */
    public void setDown(boolean down) {
        mDown = down;
    }

    /** The config JSON served now. */
    public String config() {
        return mConfig;
    }

    /** Serves this JSON as the config from now on; null goes back to the built-in one. */
    public void setConfig(String json) {
        mConfig = json == null ? defaultConfig() : json;
    }

    /** Every address requested so far, in order, as http://host/path?query. */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<String>(mRequests);
        }
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ContentServer listening on 127.0.0.1:" + server.port());
    }

    // ---- requests

    private record Answer(int code, String type, byte[] body) {
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            }
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            String query = uri.getRawQuery();
            mRequests.add("http://" + host + uri.getRawPath() + (query == null ? "" : "?" + query));

            Answer answer = mDown ? text(500, "server down") : answer(host, path, query(query));
            if (answer == null) {
                answer = text(404, "not found: " + host + path);
            }
            exchange.getResponseHeaders().set("Content-Type", answer.type());
            if (exchange.getRequestMethod().equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(answer.body().length));
                exchange.sendResponseHeaders(answer.code(), -1);
            } else {
                exchange.sendResponseHeaders(answer.code(), answer.body().length);
                try (OutputStream out = exchange.getResponseBody()) {
                    // Episode files arrive in ten parts 100 ms apart, as over a slow network.
                    byte[] body = answer.body();
                    int part = answer.type().startsWith("audio/") ? body.length / 10 + 1 : body.length;
                    for (int off = 0; off < body.length; off += part) {
                        if (off > 0) {
                            Thread.sleep(100);
                        }
                        out.write(body, off, Math.min(part, body.length - off));
                        out.flush();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private Answer answer(String host, String path, Map<String, String> q) {
        Matcher m;
        switch (path) {
            case "/service/xml/mobile/m_config_app.php":
                return json(mConfig);
            case "/xml/getNotice.php":
                return isLanguage(q.get("lang")) ? json(notices(q.get("lang"))) : null;
            case "/service/xml/mobile/getStreaming.json":
                return json(streaming());
            case "/service/xml/mobile/getAudioPlaylist.php":
                return isLanguage(q.get("lang")) && Arrays.asList(CHANNELS).contains(q.get("ch_id"))
                        ? json(audioPlaylist(q.get("lang"), q.get("ch_id"))) : null;
            case "/service/xml/mobile/getPlayerPopup.php":
                return json(playerPopup());
            case "/service/xml/mobile/getPodcast.php":
                return isLanguage(q.get("lang")) && Arrays.asList(CATEGORIES).contains(q.get("category"))
                        ? json(episodes(q.get("lang"), q.get("category"))) : null;
        }
        if ((m = MENU.matcher(path)).matches()) {
            return isLanguage(m.group(1)) ? json(menu(m.group(1))) : null;
        }
        if ((m = CATEGORY.matcher(path)).matches()) {
            return isLanguage(m.group(1)) ? json(categories(m.group(1))) : null;
        }
        if ((m = EPISODE.matcher(path)).matches()) {
            int number = Integer.parseInt(m.group(3));
            return isLanguage(m.group(1)) && Arrays.asList(CATEGORIES).contains(m.group(2))
                    && number >= 1 && number <= episodeCount(m.group(2))
                    ? new Answer(200, "audio/mpeg", silentMp3(episodeSeconds(number))) : null;
        }
        if ((m = IMAGE.matcher(path)).matches()) {
            return new Answer(200, "image/png", png(m.group(1)));
        }
        if (path.endsWith(".m3u8")) {
            return new Answer(200, "application/vnd.apple.mpegurl", hlsPlaylist(path.startsWith("/live/")).getBytes(StandardCharsets.UTF_8));
        }
        if (path.endsWith(".ts")) {
            return new Answer(200, "video/mp2t", nullTsPacket());
        }
        if (host.equals("www.radio.example") || host.equals("m.radio.example") || host.equals("m.portal.example")) {
            return path.contains("/xml/") ? null : html(page(host, path, q));
        }
        return null;
    }

    private static boolean isLanguage(String lang) {
        return Arrays.asList(LANGUAGES).contains(lang);
    }

    private static Answer json(String body) {
        return new Answer(200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Answer html(String body) {
        return new Answer(200, "text/html; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Answer text(int code, String body) {
        return new Answer(code, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    // ---- data

    /** The text of the language: English, Korean or Arabic. */
    private static String t(String lang, String e, String k, String a) {
        return lang.equals("k") ? k : lang.equals("a") ? a : e;
    }

    private static String defaultConfig() {
        return toJson(obj(
                "admin_email", "radio@radio.example",
                "app_update_url", SITE + "/service/app_update.htm",
                // Korean only: an English or Arabic start goes straight to the main screen.
                "intro_popup_url", obj("k", SITE + "/service/intro_popup.htm?lang=k"),
                "last_version_code", "1.1",
                "last_version_date", "2024-05-01",
                "intro_image_url", IMAGES + "intro_" + INTRO_UPDATE + ".png",
                "intro_update", INTRO_UPDATE,
                "intro_time", 1,
                "url_streaming", "http://radio.example/service/xml/mobile/getStreaming.json",
                "url_audio_playlist", "http://radio.example/service/xml/mobile/getAudioPlaylist.php?os=[OS]&ver=[VER]&lang=[LANG]&ch_id=[CH]&utc=[UTC]&onair=true",
                "url_audio_playlist_listen", "http://radio.example/service/xml/mobile/getAudioPlaylist.php?os=[OS]&ver=[VER]&lang=[LANG]&ch_id=[CH]&utc=[UTC]&onair=false",
                "url_podcast_category", "http://radio.example/service/xml/mobile/Podcast_Category_[LANG].json",
                "url_mobile_all_menu", SITE + "/service/xml/mobile/mobile_all_menu_[LANG].json",
                "url_listen_special", SITE + "/service/listen_special.htm?lang=[LANG]",
                "url_listen_again", SITE + "/service/listen_again.htm?lang=[LANG]",
                "url_schedule", SITE + "/service/schedule.htm?lang=[LANG]",
                "url_player_popup", "http://radio.example/service/xml/mobile/getPlayerPopup.php",
                "url_icon_onair_channel", IMAGES + "icon_onair_channel.png",
                "url_icon_onair_listen_again", IMAGES + "icon_onair_listen_again.png",
                "url_icon_onair_favorite", IMAGES + "icon_onair_favorite.png",
                "update_icon_onair_channel", INTRO_UPDATE,
                "update_icon_onair_listen_again", INTRO_UPDATE,
                "update_icon_onair_favorite", INTRO_UPDATE));
    }

    /**
     * Web groups (one with children, one of them an absolute link, and groups without "item" or
     * "menuType"), a group with an absolute link, and the notices entry (menuType 4).
     */
    private static String menu(String lang) {
        return toJson(obj("allmenu", obj(
                "home_addr", "/service/index.htm?lang=" + lang,
                "main_item", List.of(
                        obj("main_title", t(lang, "News", "뉴스", "الأخبار"),
                                "main_addr", "/service/news.htm?lang=" + lang,
                                "main_icon_up", IMAGES + "menu_news_up.png",
                                "main_icon_dn", IMAGES + "menu_news_dn.png",
                                "item", List.of(
                                        obj("sub_title", t(lang, "Korea", "한국", "كوريا"),
                                                "sub_addr", "/service/news.htm?lang=" + lang + "&section=korea"),
                                        obj("sub_title", t(lang, "World", "세계", "العالم"),
                                                "sub_addr", "/service/news.htm?lang=" + lang + "&section=world"),
                                        obj("sub_title", t(lang, "Partner site", "협력 사이트", "موقع شريك"),
                                                "sub_addr", "http://m.portal.example/partner.htm?lang=" + lang))),
                        obj("main_title", t(lang, "Listen Again", "다시 듣기", "الاستماع مرة أخرى"),
                                "main_addr", "/service/listen_again.htm?lang=" + lang,
                                "main_icon_up", IMAGES + "menu_listen_up.png",
                                "main_icon_dn", IMAGES + "menu_listen_dn.png"),
                        obj("main_title", t(lang, "Video", "동영상", "فيديو"),
                                "main_addr", "/service/video.htm?lang=" + lang,
                                "main_icon_up", IMAGES + "menu_video_up.png",
                                "main_icon_dn", IMAGES + "menu_video_dn.png"),
                        obj("main_title", t(lang, "Full website", "전체 웹사이트", "الموقع الكامل"),
                                "main_addr", SITE + "/service/index.htm?lang=" + lang + "&full=1",
                                "main_icon_up", IMAGES + "menu_web_up.png",
                                "main_icon_dn", IMAGES + "menu_web_dn.png"),
                        obj("main_title", t(lang, "Notices", "공지사항", "الإعلانات"),
                                "menuType", 4)))));
    }

    private static String notices(String lang) {
        return toJson(obj("item", List.of(
                obj("title", t(lang, "App update 1.1", "앱 업데이트 1.1", "تحديث التطبيق 1.1"),
                        "content", t(lang, "Version 1.1 of the app is out.", "앱 1.1 버전이 나왔습니다.", "صدر الإصدار 1.1 من التطبيق."),
                        "broad_date", "2024-05-02"),
                obj("title", t(lang, "Schedule change", "편성 변경", "تغيير البرامج"),
                        "content", t(lang, "Programme times change on 1 June.", "6월 1일부터 방송 시간이 바뀝니다.", "تتغير مواعيد البرامج في 1 يونيو."),
                        "broad_date", "2024-04-15"))));
    }

    /** Every language has the same three channels; a channel's name is its ch_id. */
    private static String streaming() {
        List<Object> items = new ArrayList<Object>();
        for (String lang : LANGUAGES) {
            items.add(obj("lang_code", lang, "channels", List.of((Object[]) CHANNELS)));
        }
        return toJson(obj("Channel", obj("items", items)));
    }

    private static String programme(String lang, String channel) {
        switch (channel) {
            case "World":
                return t(lang, "News Korea", "월드 뉴스", "أخبار كوريا");
            case "Music":
                return t(lang, "K-Pop Connection", "케이팝 커넥션", "كي بوب");
            default:
                return t(lang, "Seoul Calling", "서울 콜링", "نداء سيول");
        }
    }

    private static String audioPlaylist(String lang, String channel) {
        return toJson(obj("sch_name", programme(lang, channel),
                "playurl", "http://radio.example/live/" + lang + "_" + channel + ".m3u8"));
    }

    /** How to Listen has no Arabic entry, so Arabic takes the English one. */
    private static String playerPopup() {
        return toJson(obj(
                "about", obj("items", List.of(
                        obj("lang_code", "e", "title", "How to Listen", "url", SITE + "/service/how_to_listen.htm?lang=e"),
                        obj("lang_code", "k", "title", "청취 방법", "url", SITE + "/service/how_to_listen.htm?lang=k"))),
                "listen", obj("items", List.of(
                        obj("lang_code", "e", "title", "Listen Again", "url", SITE + "/service/listen_again.htm?lang=e"),
                        obj("lang_code", "k", "title", "다시 듣기", "url", SITE + "/service/listen_again.htm?lang=k"),
                        obj("lang_code", "a", "title", "الاستماع مرة أخرى", "url", SITE + "/service/listen_again.htm?lang=a")))));
    }

    private static String categoryTitle(String lang, String category) {
        return category.equals("news") ? t(lang, "News", "뉴스", "الأخبار") : t(lang, "Culture", "문화", "الثقافة");
    }

    private static String categories(String lang) {
        List<Object> items = new ArrayList<Object>();
        for (String category : CATEGORIES) {
            items.add(obj("title", categoryTitle(lang, category),
                    "description", category.equals("news")
                            ? t(lang, "Daily news from Korea", "한국의 오늘 소식", "أخبار يومية من كوريا")
                            : t(lang, "Korean culture and life", "한국의 문화와 생활", "الثقافة والحياة الكورية"),
                    "images", IMAGES + "podcast_" + category + ".png",
                    "podcast_item", "http://radio.example/service/xml/mobile/getPodcast.php?lang=" + lang + "&category=" + category));
        }
        return toJson(obj("items", items));
    }

    /** news has 3 episodes, culture 2. */
    private static int episodeCount(String category) {
        return category.equals("news") ? 3 : 2;
    }

    /** Episode n lasts 9 * n seconds. */
    private static int episodeSeconds(int number) {
        return 9 * number;
    }

    /** Newest first: episode 1 is the latest. File names are unique across languages. */
    private static String episodes(String lang, String category) {
        List<Object> items = new ArrayList<Object>();
        for (int n = 1; n <= episodeCount(category); n++) {
            items.add(obj("pod_url", "http://radio.example/podcast/" + lang + "_" + category + "_" + n + ".mp3",
                    "category", category,
                    "title", categoryTitle(lang, category) + " - " + t(lang, "Episode ", "", "الحلقة ") + n + t(lang, "", "회", ""),
                    "broad_date", "2024-05-0" + (10 - n)));
        }
        return toJson(obj("items", items));
    }

    // ---- pages

    /**
     * A small page. Its script offers pageInfo() as the app asks for it, and calls
     * App.completeLoading() when loaded; listen_again.htm links to App.listen, video.htm to
     * App.playHLS, intro_popup.htm to a news page.
     */
    private static String page(String host, String path, Map<String, String> q) {
        String lang = isLanguage(q.get("lang")) ? q.get("lang") : "e";
        String name = path.equals("/") ? "home" : path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.\\w+$", "");
        String url = "http://" + host + path + (q.isEmpty() ? "" : "?" + queryString(q));
        String body;
        switch (name) {
            case "listen_again": {
                String stream = "http://radio.example/vod/" + lang + "_listen.m3u8";
                body = "<a href=\"javascript:App.listen('" + enc("Listen Again") + "','" + enc(stream) + "','"
                        + enc(programme(lang, "Culture")) + "','on')\">" + programme(lang, "Culture") + "</a>";
                break;
            }
            case "video":
                body = "<a href=\"javascript:App.playHLS('video','" + enc(VIDEO_URL) + "')\">Video</a>";
                break;
            case "intro_popup":
                body = "<a href=\"" + SITE + "/service/news.htm?lang=" + lang + "\">News</a>";
                break;
            default:
                body = "<p>" + name + "</p>";
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + name + "</title>\n"
                + "<script>\nfunction pageInfo() { return '" + toJson(obj("title", name, "url", url,
                        "imageUrl", IMAGES + "page_" + name + ".png", "broad_date", "2024-05-01", "shared", true)) + "'; }\n"
                + "</script></head>\n"
                + "<body onload=\"if (window.App) App.completeLoading()\">\n<h1>" + name + "</h1>\n" + body + "\n</body></html>\n";
    }

    private static String queryString(Map<String, String> q) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        }
        return sb.toString();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // ---- media

    /**
     * Silence as CBR MPEG-1 Layer III, 32 kbps, 32 kHz, mono: 144-byte frames of 36 ms each, so a
     * file of n bytes lasts n / 4 ms.
     */
    static byte[] silentMp3(int seconds) {
        int frames = seconds * 1000 / 36;
        byte[] data = new byte[frames * 144];
        for (int i = 0; i < frames; i++) {
            data[i * 144] = (byte) 0xFF;
            data[i * 144 + 1] = (byte) 0xFB;
            data[i * 144 + 2] = (byte) 0x18;
            data[i * 144 + 3] = (byte) 0xC0;
        }
        return data;
    }

    /** A solid-colour PNG, its colour taken from the name; intro images are screen sized. */
    static byte[] png(String name) {
        boolean intro = name.startsWith("intro");
        BufferedImage image = new BufferedImage(intro ? 360 : 64, intro ? 640 : 64, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** One 10-second segment; a live playlist has no end tag. */
    private static String hlsPlaylist(boolean live) {
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\nsegment0.ts\n"
                + (live ? "" : "#EXT-X-ENDLIST\n");
    }

    private static byte[] nullTsPacket() {
        byte[] packet = new byte[188];
        Arrays.fill(packet, (byte) 0xFF);
        packet[0] = 0x47;
        packet[1] = 0x1F;
        packet[2] = (byte) 0xFF;
        packet[3] = 0x10;
        return packet;
    }

    // ---- JSON

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value instanceof Map<?, ?> map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                sb.append(sep);
                writeJson(sb, e.getKey());
                sb.append(':');
                writeJson(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof List<?> list) {
            sb.append('[');
            String sep = "";
            for (Object item : list) {
                sb.append(sep);
                writeJson(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else if (value instanceof String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(value);
        }
    }
}
