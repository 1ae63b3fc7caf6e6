/*
 * InterstitialManager.create already runs init, so callers request, then show, and dispose when
 * they are done.
 */
package com.hg.framework;

/**
 * An interstitial module, made by InterstitialManager.create.
 */
public interface InterstitialBackend
{
    public void init();
    public void dispose();
    public void requestInterstitial();
    public void showInterstitial();
    public boolean isInterstitialReady();
}
