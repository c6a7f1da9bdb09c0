package com.pelbedex.android.ovenmediaplayer;

/**
 * Buffering progress in percent (event 110).
 */
public interface OvenLibBuffering
{
	void onBuffering(OvenMediaPlayer player, int percent);
}
