package com.pelbedex.android.ovenmediaplayer;

/**
 * The prepared callback under the name the app uses.
 */
public interface OvenPreparedListener extends OvenLibPrepared
{
}
