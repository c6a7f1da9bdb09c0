package com.pelbedex.android.ovenmediaplayer;

/**
 * The completion callback under the name the app uses.
 */
public interface OvenCompletionListener extends OvenLibCompletion
{
}
