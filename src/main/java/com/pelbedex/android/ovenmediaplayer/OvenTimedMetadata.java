package com.pelbedex.android.ovenmediaplayer;

/**
 * One timed metadata entry, carried from the poster to the handler.
 */
public class OvenTimedMetadata
{
	private String mKey = "";
	private String mValue = "";

	public String getKey()
	{
		return mKey;
	}

	public void setKey(String key)
	{
		mKey = key;
	}

	public String getValue()
	{
		return mValue;
	}

	public void setValue(String value)
	{
		mValue = value;
	}
}
