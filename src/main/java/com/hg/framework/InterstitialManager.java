/*
 * Maps a backend identifier to its InterstitialBackend class, runs its init, and holds the one
 * static game listener that backends report to through the fire methods. Each fire method passes
 * its arguments straight to that listener on the caller's thread and does nothing while none is
 * set. setListener must therefore come before create for events raised during init to reach the
 * game.
 */
package com.hg.framework;

import java.util.HashMap;

/**
 * Makes the interstitial modules and hands their events to the game's listener.
 */
public class InterstitialManager
{

    public enum InterstitialErrors
    {
        /**
         * The only error value the listener can receive.
         */
        INTERSTITIAL_ERROR_NO_FILL
    }

    private static IInterstitialListener sListener;

    public static void setListener(IInterstitialListener listener)
    {
        // Replaces any earlier listener; passing null silences every module.
        sListener = listener;
    }

    /**
     * Builds the backend that backendIdentifier names and initializes it. A backend's
     * IllegalArgumentException for missing settings reaches the caller; an unknown identifier
     * gives null.
     */
    public static InterstitialBackend create(String moduleIdentifier, String backendIdentifier, HashMap<String, String> backendData)
    {
        InterstitialBackend backend = null;
        // Identifiers are matched exactly and are case-sensitive, so "Chartboost" gives null.
        if(backendIdentifier.equals("chartboost"))
        {
            backend = new InterstitialBackendChartboost(moduleIdentifier, backendData);
        }
        else if(backendIdentifier.equals("sponsorpay"))
        {
            backend = new InterstitialBackendSponsorpay(moduleIdentifier, backendData);
        }
        else if(backendIdentifier.equals("supersonic"))
        {
            backend = new InterstitialBackendSupersonic(moduleIdentifier, backendData);
        }
        // init runs only for a recognised identifier; a null backendIdentifier throws a
        // NullPointerException at the first equals.
        if(backend != null)
        {
            backend.init();
        }
        return backend;
    }

    public static void fireOnInterstitialReceived(String moduleIdentifier)
    {
        // Every fire method follows the same pattern: a null check, then one direct call with the
        // same arguments.
        if(sListener != null)
        {
            sListener.onInterstitialReceived(moduleIdentifier);
        }
    }

    public static void fireOnRewardedInterstitialReceived(String moduleIdentifier, int amount)
    {
        if(sListener != null)
        {
            // amount goes on to the listener as given.
            sListener.onRewardedInterstitialReceived(moduleIdentifier, amount);
        }
    }

    public static void fireOnFailedToReceiveInterstitial(String moduleIdentifier, InterstitialErrors error)
    {
        if(sListener != null)
        {
            sListener.onFailedToReceiveInterstitial(moduleIdentifier, error);
        }
    }

    public static void fireOnPresentInterstitial(String moduleIdentifier)
    {
        if(sListener != null)
        {
            sListener.onPresentInterstitial(moduleIdentifier);
        }
    }

    public static void fireOnInterstitialDismissed(String moduleIdentifier)
    {
        if(sListener != null)
        {
            sListener.onInterstitialDismissed(moduleIdentifier);
        }
    }

    public static void fireOnLeaveApplication(String moduleIdentifier)
    {
        if(sListener != null)
        {
            sListener.onLeaveApplication(moduleIdentifier);
        }
    }

    public static void fireOnRewardedInterstitialFinished(String moduleIdentifier, int amount)
    {
        if(sListener != null)
        {
            sListener.onRewardedInterstitialFinished(moduleIdentifier, amount);
        }
    }
}
