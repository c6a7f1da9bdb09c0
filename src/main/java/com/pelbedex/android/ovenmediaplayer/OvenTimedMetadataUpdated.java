package com.pelbedex.android.ovenmediaplayer;

/**
 * A key and value of the content's timed metadata (event 2002).
 */
public interface OvenTimedMetadataUpdated
{
	void onTimedMetadataUpdate(OvenMediaPlayer player, String key, String value);
}
