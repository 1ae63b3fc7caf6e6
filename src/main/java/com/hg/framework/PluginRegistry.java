/*
 * Routes Activity callbacks to module listeners through two static tables. An activity result goes
 * only to the single listener registered under the result's request code. Lifecycle events go to
 * every registered lifecycle listener, in registration order. A module registers first, passes the
 * returned code to startActivityForResult, and the Activity's onActivityResult forwards the result
 * here; a result whose code has no listener is dropped. All state is static, so registrations
 * outlive any one Activity until a module removes them.
 */
package com.hg.framework;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands the game's activity results and lifecycle events to the modules. The game's Activity
 * calls onActivityResult and onCreate ... onDestroy from its own.
 */
public class PluginRegistry
{

    /**
     * Keyed by request code. Unregistering frees only that one entry and leaves any other codes of
     * the same listener in place.
     */
    private static final HashMap<Integer, IActivityResultListener> sActivityResultListeners = new HashMap<Integer, IActivityResultListener>();
    private static final ArrayList<IActivityLifecycleListener> sActivityLifecycleListeners = new ArrayList<IActivityLifecycleListener>();

    /**
     * The next code to hand out, starting at 1; unregistering never resets it, so a later
     * registration does not reuse a removed code.
     */
    private static int sNextRequestCode = 1;

////////////////////////////////////////////////////////////////////////////////
// Activity results ////////////////////////////////////////////////////////////

    /**
     * Every call gives a new request code, so one listener may register several times.
     */
    public static int registerActivityResultListener(IActivityResultListener listener)
    {
        int requestCode = sNextRequestCode++;
        sActivityResultListeners.put(requestCode, listener);
        return requestCode;
    }

    public static void unregisterActivityResultListener(int requestCode)
    {
        sActivityResultListeners.remove(requestCode);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        IActivityResultListener listener = sActivityResultListeners.get(requestCode);
        // A code that was never registered, or was already unregistered, finds no listener, so the
        // result is silently dropped.
        if(listener != null)
        {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

////////////////////////////////////////////////////////////////////////////////
// Activity lifecycle //////////////////////////////////////////////////////////

    public static void registerActivityLifecycleListener(IActivityLifecycleListener listener)
    {
        // This is a list, not a set: adding the same listener twice makes it receive every event
        // twice, and one unregister call removes only the first copy.
        sActivityLifecycleListeners.add(listener);
    }

    public static void unregisterActivityLifecycleListener(IActivityLifecycleListener listener)
    {
        sActivityLifecycleListeners.remove(listener);
    }

    public static void onCreate()
    {
        // The loop iterates the live list, so a listener must not register or unregister from
        // inside a callback, or ArrayList's iterator throws ConcurrentModificationException.
        for(IActivityLifecycleListener listener : sActivityLifecycleListeners)
        {
            listener.onCreate();
        }
    }

    public static void onStart()
    {
        for(IActivityLifecycleListener listener : sActivityLifecycleListeners)
        {
            listener.onStart();
        }
    }

    public static void onRestart()
    {
        for(IActivityLifecycleListener listener : sActivityLifecycleListeners)
        {
            listener.onRestart();
        }
    }

    public static void onResume()
    {
        for(IActivityLifecycleListener listener : sActivityLifecycleListeners)
        {
            listener.onResume();
        }
    }

    public static void onPause()
    {
        for(IActivityLifecycleListener listener : sActivityLifecycleListeners)
        {
            listener.onPause();
        }
    }

    public static void onStop()
    {
        for(IActivityLifecycleListener listener : sActivityLifecycleListeners)
        {
            listener.onStop();
        }
    }

    public static void onDestroy()
    {
        for(IActivityLifecycleListener listener : sActivityLifecycleListeners)
        {
            listener.onDestroy();
        }
    }
}
