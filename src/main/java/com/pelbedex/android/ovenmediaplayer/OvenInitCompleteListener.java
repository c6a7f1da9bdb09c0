package com.pelbedex.android.ovenmediaplayer;

/**
 * The init-complete callback under the name the app uses.
 */
public interface OvenInitCompleteListener extends OvenLibInitComplete
{
}
