/*
 * InterstitialManager's fire methods call these on the thread that raised the event, and only
 * while a listener is set. Every call names the module identifier given to
 * InterstitialManager.create, so one listener can serve several modules.
 */
package com.hg.framework;

import com.hg.framework.InterstitialManager.InterstitialErrors;

/**
 * The game's listener for the events of its interstitial modules, set with
 * InterstitialManager.setListener.
 */
public interface IInterstitialListener
{
    public void onInterstitialReceived(String moduleIdentifier);
    public void onRewardedInterstitialReceived(String moduleIdentifier, int amount);
    public void onFailedToReceiveInterstitial(String moduleIdentifier, InterstitialErrors error);
    public void onPresentInterstitial(String moduleIdentifier);
    public void onInterstitialDismissed(String moduleIdentifier);
    public void onLeaveApplication(String moduleIdentifier);
    public void onRewardedInterstitialFinished(String moduleIdentifier, int amount);
}
