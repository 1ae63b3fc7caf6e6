/*
 * A result travels from GameActivity.onActivityResult to PluginRegistry and then here; data may be
 * null when the started activity set no result intent.
 */
package com.hg.framework;

import android.content.Intent;

/**
 * Receives the result of an activity that was started for the request code under which this
 * listener is registered in PluginRegistry.
 */
public interface IActivityResultListener
{
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
