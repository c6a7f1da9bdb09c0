package com.pelbedex.android.ovenmediaplayer;

import android.content.Context;

/**
 * Loads the engine's native library, libovenmediaplayer.so, from the library path.
 */
public class OvenLibLoadLibrary
{
	private static final String LIB_NAME = "ovenmediaplayer";

	public OvenLibLoadLibrary(Context context)
	{
	}

	/**
	 * A library that can't be loaded throws an Error; it is passed on as an Exception, which is
	 * what the player catches.
	 */
	public void loadLib() throws Exception
	{
		try
		{
			System.loadLibrary(LIB_NAME);
		}
		catch (UnsatisfiedLinkError error)
		{
			throw new Exception("failed to load " + LIB_NAME, error);
		}
	}
}
