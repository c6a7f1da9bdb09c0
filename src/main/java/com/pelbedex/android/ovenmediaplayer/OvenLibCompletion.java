package com.pelbedex.android.ovenmediaplayer;

/**
 * Called when the media has played to its end (event 200).
 */
public interface OvenLibCompletion
{
	void onCompletion(OvenMediaPlayer player);
}
