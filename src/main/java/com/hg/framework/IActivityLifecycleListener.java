/*
 * In GameActivity, starting calls reach listeners after the Activity's own step, and stopping
 * calls reach them before it.
 */
package com.hg.framework;

/**
 * Receives the lifecycle events of the game's Activity through PluginRegistry.
 */
public interface IActivityLifecycleListener
{
    public void onCreate();
    public void onStart();
    public void onRestart();
    public void onResume();
    public void onPause();
    public void onStop();
    public void onDestroy();
}
