package com.pelbedex.android.ovenmediaplayer;

/**
 * The error listener the app writes: it takes only the error code. The player's call with the
 * event, the code and the message reaches it as onError(player, code).
 */
public interface OvenErrorListener extends OvenLibError
{
	void onError(OvenMediaPlayer player, int errorCode);

	@Override
	default void onError(OvenMediaPlayer player, int whatEvent, int whatCode, String whatMsg)
	{
		onError(player, whatCode);
	}
}
