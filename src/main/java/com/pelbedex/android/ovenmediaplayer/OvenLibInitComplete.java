package com.pelbedex.android.ovenmediaplayer;

/**
 * Called once the native module of a player has finished initializing (event 10000).
 */
public interface OvenLibInitComplete
{
	void onInitComplete(OvenMediaPlayer player);
}
