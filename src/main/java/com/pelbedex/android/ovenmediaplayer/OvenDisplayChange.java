package com.pelbedex.android.ovenmediaplayer;

/**
 * The video frame size changed (event 2001).
 */
public interface OvenDisplayChange
{
	void onDisplayChange(OvenMediaPlayer player, int dimW, int dimH);
}
