/*
 * Default ad-plugin hooks in which every method only writes a debug log line and does nothing
 * else. Prepare always reports true and IsAdDisplayed always reports false, so a caller holding
 * this base type sees a plugin that is ready but never showing an ad. The class is neither
 * abstract nor final, so it can be used as is or subclassed to override any hook.
 */
package com.pelbedex.android.ovenmediaplayer;

import android.content.Context;
import android.util.Log;

public class OvenVASTPluginsAbstract
{
    private static final String TAG = "OvenVASTPluginsAbstract";

    public OvenVASTPluginsAbstract()
    {
    	Log.d(TAG, "OvenVASTPluginsAbstract created");
    }

    /**
     * Both the context and the player argument are ignored here, and nothing is kept for later
     * calls.
     */
    public void Init(Context context, OvenMediaPlayer omp)
    {
    	Log.d(TAG, "OvenVASTPluginsAbstract Init(Context)");
    }

    public void Reset()
    {
    	Log.d(TAG, "OvenVASTPluginsAbstract Reset");
    }

    public boolean Prepare()
    {
    	Log.d(TAG, "OvenVASTPluginsAbstract Paepare");
    	return true;
    }

    /**
     * The given URI is neither stored nor checked, so a null or empty value has no effect.
     */
    public void setAdTagSourceUri(String source_uri)
    {
    	Log.d(TAG, "OvenVASTPluginsAbstract setAdTagSourceUri");
    }

    public boolean IsAdDisplayed()
    {
    	Log.d(TAG, "OvenVASTPluginsAbstract IsAdDisplayed");
    	return false;
    }

    public void onPlay()
    {
    	Log.d(TAG, "OvenVASTPluginsAbstract onPlay");
    }

    public void onPause()
    {
    	Log.d(TAG, "OvenVASTPluginsAbstract onPause");
    }

    public void onResume()
    {
    	Log.d(TAG, "OvenVASTPluginsAbstract onResume");
    }

    public void onError()
    {
    	Log.d(TAG, "OvenVASTPluginsAbstract onError");
    }

    public void onComplete()
    {
    	Log.d(TAG, "OvenVASTPluginsAbstract onComplete");
    }
}
