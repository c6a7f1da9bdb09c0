package com.pelbedex.android.ovenmediaplayer;

/**
 * Errors of the native layer (events 1000 and 1001): the event, the error code and its message.
 */
public interface OvenLibError
{
	void onError(OvenMediaPlayer player, int whatEvent, int whatCode, String whatMsg);
}
