package com.pelbedex.android.ovenmediaplayer;

/**
 * The ad event listener that a player holds for its VAST plugin.
 */
public interface OvenVASTEvent
{
}
