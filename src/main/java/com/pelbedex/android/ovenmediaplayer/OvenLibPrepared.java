package com.pelbedex.android.ovenmediaplayer;

/**
 * Result of prepare: true when prepared (event 100), false when preparing failed (event 101).
 */
public interface OvenLibPrepared
{
	void onPrepared(OvenMediaPlayer player, boolean bPrepared);
}
