/*
 * Robolectric tests that drive the "sponsorpay" interstitial backend from InterstitialManager
 * against the Fyber SDK stubs and compare the listener's recorded event strings. Each test starts
 * with a set-up game activity, the listener, 2.3 coins per video and a backend named "sp".
 * tearDown disposes the backend and clears the listener. Ad answers are posted to the main looper,
 * so a request only counts after the looper runs. A show is completed by running the video
 * activity it started and handing that video's result back to the game.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fyber.ads.AdFormat;
import com.fyber.ads.VideoActivity;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.hg.example.ExampleGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SponsorpayTest
{
    private final ExampleGame.Listener mListener = new ExampleGame.Listener();
    /**
     * The Fyber requester stub posts its answers here, so nothing is delivered until idle or
     * runOneTask runs them.
     */
    private final ShadowLooper mLooper = shadowOf(Looper.getMainLooper());
    private ExampleGame.GameActivity mGame;
    private InterstitialBackend mBackend;

    @Before
    public void setUp()
    {
        mGame = Robolectric.buildActivity(ExampleGame.GameActivity.class).setup().get();
        InterstitialManager.setListener(mListener);
        // This static is shared with the video stub; requestShowAndReward expects these 2.3 coins
        // to be reported as a reward of 3.
        VideoActivity.coinsPerVideo = 2.3;
        mBackend = InterstitialManager.create("sp", "sponsorpay", settings("app", "token"));
    }

    @After
    public void tearDown()
    {
        mBackend.dispose();
        InterstitialManager.setListener(null);
    }

    private static HashMap<String, String> settings(String identifier, String token)
    {
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put("sponsorpay.application.identifier", identifier);
        settings.put("sponsorpay.security.token", token);
        return settings;
    }

    /** Shows the held ad, runs the video that the game started and hands its result back. */
    private void showAndWatch()
    {
        mBackend.showInterstitial();
        // The backend must have started a video for result on the game; if it started none, this
        // is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(mGame).getNextStartedActivityForResult();
        Activity video = Robolectric.buildActivity(VideoActivity.class, started.intent).setup().get();
        shadowOf(mGame).receiveResult(started.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
    }

    @Test
    public void requestShowAndReward()
    {
        mBackend.requestInterstitial();
        mLooper.idle();
        assertTrue(mBackend.isInterstitialReady());
        showAndWatch();
        assertFalse(mBackend.isInterstitialReady());
        assertEquals(Arrays.asList("onInterstitialReceived(sp)", "onRewardedInterstitialFinished(sp, 3)", "onInterstitialDismissed(sp)"), mListener.events);
    }

    @Test
    public void pendingAndHeldRequests()
    {
        mBackend.requestInterstitial();
        mBackend.requestInterstitial();
        // One posted task runs and the looper is then idle, so the second request, made while the
        // first was pending, posted nothing of its own.
        mLooper.runOneTask();
        assertTrue(mLooper.isIdle());
        // This request is made while an ad is held, and it is reported as received at once without
        // a looper run, which gives the second event.
        mBackend.requestInterstitial();
        assertEquals(Arrays.asList("onInterstitialReceived(sp)", "onInterstitialReceived(sp)"), mListener.events);
    }

    @Test
    public void noFillErrorsEmptyShowAndOtherResults()
    {
        RequestCallback backend = (RequestCallback) mBackend;
        mBackend.requestInterstitial();
        backend.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
        mLooper.idle();
        // The late answer still makes the ad ready, yet no onInterstitialReceived is expected for
        // it.
        assertTrue(mBackend.isInterstitialReady());
        backend.onRequestError(new RequestError("network"));
        assertFalse(mBackend.isInterstitialReady());
        SponsorpayManager.dispose();
        mBackend.requestInterstitial();
        mLooper.idle();
        mBackend.showInterstitial();
        ((IActivityResultListener) mBackend).onActivityResult(0, Activity.RESULT_OK, null);
        // Every failure here is expected as INTERSTITIAL_ERROR_NO_FILL, whatever its cause, and
        // the empty show and the bare result together yield one dismissal.
        assertEquals(Arrays.asList("onFailedToReceiveInterstitial(sp, INTERSTITIAL_ERROR_NO_FILL)",
            "onFailedToReceiveInterstitial(sp, INTERSTITIAL_ERROR_NO_FILL)", "onInterstitialDismissed(sp)"), mListener.events);
        // Each map leaves one required value null, so create must throw IllegalArgumentException;
        // fail() ends the test if it returns.
        for(HashMap<String, String> settings : Arrays.asList(settings(null, "token"), settings("app", null)))
        {
            try
            {
                InterstitialManager.create("sp", "sponsorpay", settings);
                fail();
            }
            catch(IllegalArgumentException expected)
            {
            }
        }
    }

    @Test
    public void disposeEndsSessionAndGivesCodeBack()
    {
        mBackend.requestInterstitial();
        mLooper.idle();
        // tearDown disposes this backend again, so a second dispose must be tolerated.
        mBackend.dispose();
        // The video still runs, but after dispose no reward or dismissal reaches the listener.
        showAndWatch();
        assertEquals(Arrays.asList("onInterstitialReceived(sp)"), mListener.events);
    }
}
