package com.pelbedex.android.ovenmediaplayer;

/**
 * Log lines of the module (event 2000).
 */
public interface OvenLibLog
{
	void onLog(OvenMediaPlayer player, int nLogSize, String szMessage);
}
