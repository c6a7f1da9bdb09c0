package com.pelbedex.android.ovenmediaplayer;

/**
 * Each audio frame before it is written to the track. Called on the audio thread, not posted.
 */
public interface OvenLibAudioPcmCallback
{
	void onPcm(OvenMediaPlayer player, byte[] data, int bitsPerSample, int channels, int samplePerSec, int samples);
}
