/*
 * Robolectric tests that drive a Chartboost interstitial backend through InterstitialManager and
 * check the events recorded by ExampleGame.Listener. The Chartboost class's static fields
 * viewerClicks and lifecycle steer and expose the SDK side. Normally requests are answered at
 * once. holdAnswers lets a test count cache calls and then deliver answers by hand through the
 * backend.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.hg.example.ExampleGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ChartboostTest
{
    private final ExampleGame.Listener mListener = new ExampleGame.Listener();
    private ActivityController<ExampleGame.GameActivity> mGame;
    private InterstitialBackend mBackend;
    private int mCaches;

    @Before
    public void setUp()
    {
        mGame = Robolectric.buildActivity(ExampleGame.GameActivity.class).setup();
        InterstitialManager.setListener(mListener);
        // The name cb is carried by every listener event; create requires both settings keys, as
        // the last test shows.
        mBackend = InterstitialManager.create("cb", "chartboost", settings("app", "signature"));
    }

    @After
    public void tearDown()
    {
        // This also runs after lifecycleUntilDisposeAndMissingSettings has already disposed the
        // backend, so a second dispose must not throw.
        mBackend.dispose();
        InterstitialManager.setListener(null);
    }

    private static HashMap<String, String> settings(String identifier, String signature)
    {
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put("chartboost.application.identifier", identifier);
        settings.put("chartboost.application.signature", signature);
        return settings;
    }

    /** Stands between the SDK and the backend: counts the caches and holds their answers back. */
    private void holdAnswers()
    {
        // The backend is itself the delegate the SDK normally calls, so once it is replaced the
        // test must invoke the callbacks on the backend itself.
        Chartboost.setDelegate(new ChartboostDelegate()
        {
            @Override
            public void didCacheInterstitial(String location)
            {
                mCaches++;
            }
        });
    }

    @Test
    public void requestAndShow()
    {
        mBackend.requestInterstitial();
        // With the delegate untouched, a request is answered before it returns, so the ad is ready
        // at once.
        assertTrue(mBackend.isInterstitialReady());
        mBackend.showInterstitial();
        assertFalse(mBackend.isInterstitialReady());
        assertEquals(Arrays.asList("onInterstitialReceived(cb)", "onPresentInterstitial(cb)", "onInterstitialDismissed(cb)"), mListener.events);
    }

    @Test
    public void pendingCachedAndEmptyShows()
    {
        ChartboostDelegate backend = (ChartboostDelegate) mBackend;
        // Showing with nothing cached reports only a dismissal.
        mBackend.showInterstitial();
        holdAnswers();
        mBackend.requestInterstitial();
        mBackend.requestInterstitial();
        // The second request, made while the first is still unanswered, does not cache again, so
        // the count stays 1.
        assertEquals(1, mCaches);
        backend.didCacheInterstitial("Game Screen");
        // Once an ad is cached, a further request reports received at once without caching again,
        // which gives the third event while mCaches is still 1.
        mBackend.requestInterstitial();
        assertEquals(1, mCaches);
        assertEquals(Arrays.asList("onInterstitialDismissed(cb)", "onInterstitialReceived(cb)", "onInterstitialReceived(cb)"), mListener.events);
    }

    @Test
    public void failedLoadAndClick()
    {
        // viewerClicks makes the shown ad report a click, which the backend turns into
        // onLeaveApplication before the dismissal.
        Chartboost.viewerClicks = true;
        mBackend.requestInterstitial();
        mBackend.showInterstitial();
        Chartboost.viewerClicks = false;
        holdAnswers();
        mBackend.requestInterstitial();
        ChartboostDelegate backend = (ChartboostDelegate) mBackend;
        // The SDK error SESSION_NOT_STARTED reaches the game as INTERSTITIAL_ERROR_NO_FILL, and
        // the ad stays not ready.
        backend.didFailToLoadInterstitial("Game Screen", CBError.CBImpressionError.SESSION_NOT_STARTED);
        assertFalse(mBackend.isInterstitialReady());
        assertEquals(Arrays.asList("onInterstitialReceived(cb)", "onPresentInterstitial(cb)", "onLeaveApplication(cb)",
                "onInterstitialDismissed(cb)", "onFailedToReceiveInterstitial(cb, INTERSTITIAL_ERROR_NO_FILL)"), mListener.events);
    }

    @Test
    public void lifecycleUntilDisposeAndMissingSettings()
    {
        mGame.pause();
        assertEquals("onPause", Chartboost.lifecycle);
        mGame.resume();
        assertEquals("onResume", Chartboost.lifecycle);
        // Disposing drives Chartboost to onDestroy and stops lifecycle forwarding, so the pause
        // and stop that follow leave the value unchanged.
        mBackend.dispose();
        mGame.pause().stop();
        assertEquals("onDestroy", Chartboost.lifecycle);
        // A null identifier or a null signature each makes create throw IllegalArgumentException.
        for(HashMap<String, String> settings : Arrays.asList(settings(null, "signature"), settings("app", null)))
        {
            try
            {
                InterstitialManager.create("cb", "chartboost", settings);
                fail();
            }
            catch(IllegalArgumentException expected)
            {
            }
        }
        // The failed creates registered no lifecycle listener, so starting the Activity still
        // leaves onDestroy.
        mGame.start();
        assertEquals("onDestroy", Chartboost.lifecycle);
    }
}
