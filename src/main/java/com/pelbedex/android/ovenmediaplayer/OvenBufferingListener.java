package com.pelbedex.android.ovenmediaplayer;

/**
 * The buffering callback under the name the app uses.
 */
public interface OvenBufferingListener extends OvenLibBuffering
{
}
