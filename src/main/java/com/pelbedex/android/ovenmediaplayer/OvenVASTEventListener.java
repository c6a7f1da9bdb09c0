package com.pelbedex.android.ovenmediaplayer;

/**
 * The ad event listener as it is registered with setVASTEventListener.
 */
public interface OvenVASTEventListener extends OvenVASTEvent
{
}
