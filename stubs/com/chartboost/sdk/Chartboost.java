// Stand-in for the Chartboost SDK (no registry serves it): a local ad cache with no ad service
// behind it, so that InterstitialBackendChartboost can run.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;

public final class Chartboost
{
    /** The last lifecycle call the SDK was told about, e.g. "onResume". */
    public static String lifecycle;

    /** Whether the viewer clicks a shown ad. */
    public static boolean viewerClicks;

    private static Activity sActivity;
    private static String sAppId;
    private static String sAppSignature;
    private static boolean sImpressionsUseActivities;
    private static boolean sAutoCacheAds;
    private static CBLogging.Level sLoggingLevel;
    private static ChartboostDelegate sDelegate;
    private static final HashSet<String> sCachedLocations = new HashSet<String>();

    public static void startWithAppId(Activity activity, String appId, String appSignature)
    {
        sActivity = activity;
        sAppId = appId;
        sAppSignature = appSignature;
    }

    public static void setImpressionsUseActivities(boolean impressionsUseActivities)
    {
        sImpressionsUseActivities = impressionsUseActivities;
    }

    public static void setAutoCacheAds(boolean autoCacheAds)
    {
        sAutoCacheAds = autoCacheAds;
    }

    public static void setLoggingLevel(CBLogging.Level level)
    {
        sLoggingLevel = level;
    }

    public static void setDelegate(ChartboostDelegate delegate)
    {
        sDelegate = delegate;
    }

    public static void onCreate(Activity activity)
    {
        keep(activity, "onCreate");
    }

    public static void onStart(Activity activity)
    {
        keep(activity, "onStart");
    }

    public static void onResume(Activity activity)
    {
        keep(activity, "onResume");
    }

    public static void onPause(Activity activity)
    {
        keep(activity, "onPause");
    }

    public static void onStop(Activity activity)
    {
        keep(activity, "onStop");
    }

    public static void onDestroy(Activity activity)
    {
        keep(activity, "onDestroy");
    }

    private static void keep(Activity activity, String call)
    {
        sActivity = activity;
        lifecycle = call;
    }

    /**
     * Only a started app gets an ad; the answer comes at once.
     */
    public static void cacheInterstitial(String location)
    {
        // Answers before returning, whereas Chartboost calls the delegate only after it has loaded
        // the ad.
        if(sAppId == null)
        {
            sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
        }
        else
        {
            sCachedLocations.add(location);
            sDelegate.didCacheInterstitial(location);
        }
    }

    public static boolean hasInterstitial(String location)
    {
        return sCachedLocations.contains(location);
    }

    /**
     * Uses the cached ad up; the viewer sees it, clicks it if viewerClicks is set, and closes it.
     */
    public static void showInterstitial(String location)
    {
        // sAutoCacheAds is never read, so a shown location stays uncached until cacheInterstitial
        // runs again, unlike Chartboost, which with auto-caching loads the next ad by itself.
        sCachedLocations.remove(location);
        sDelegate.didDisplayInterstitial(location);
        if(viewerClicks)
        {
            sDelegate.didClickInterstitial(location);
        }
        sDelegate.didDismissInterstitial(location);
    }
}
