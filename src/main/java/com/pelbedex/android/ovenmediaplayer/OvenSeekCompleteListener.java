package com.pelbedex.android.ovenmediaplayer;

/**
 * The seek-complete callback under the name the app uses.
 */
public interface OvenSeekCompleteListener extends OvenLibSeekComplete
{
}
