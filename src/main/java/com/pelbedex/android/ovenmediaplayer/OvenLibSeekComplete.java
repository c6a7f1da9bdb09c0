package com.pelbedex.android.ovenmediaplayer;

/**
 * Called when a seek has completed (event 105).
 */
public interface OvenLibSeekComplete
{
	void onSeekComplete(OvenMediaPlayer player);
}
