/*
 * Adapts the Fyber rewarded-video SDK to the framework's interstitial backend contract, and
 * reports virtual currency earned as a reward. The constructor reads the application identifier,
 * the security token and the debug flag. init() creates the SponsorpayManager, obtains an
 * activity-result request code and builds the currency requester. requestInterstitial() asks Fyber
 * for a video, and the RequestCallback methods store or clear the returned launch Intent,
 * reporting once per pending request. showInterstitial() starts that Intent for a result,
 * onActivityResult() reports dismissal when the result comes back, and the currency callback
 * attached to each request turns earned coins into a rewarded-finished event.
 */
package com.hg.framework;

import android.content.Intent;
import android.util.Log;

import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;

import java.util.HashMap;

public class InterstitialBackendSponsorpay implements RequestCallback, IActivityResultListener, InterstitialBackend
{

    private static final String LOG_TAG = "IntersititialBackend-Sponsorpay";

    /**
     * These are keys into the backend data map. The identifier and token have no default, so
     * missing either makes construction fail.
     */
    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "sponsorpay.debug.logs";
    private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "sponsorpay.application.identifier";
    private static final String BACKEND_KEY_SECURITY_TOKEN = "sponsorpay.security.token";

    private final boolean mEnableDebugLogs;
    private final String mModuleIdentifier;

    private final String mApplicationIdentifier;
    private final String mApplicationSecret;

    /**
     * The launch Intent of an available video; a non-null value means an ad is ready. It is
     * volatile because SDK callbacks write it and caller methods read it. It is cleared after
     * launching, so each Intent is started at most once.
     */
    private volatile Intent mInterstitialIntent;
    
    /**
     * Taken from PluginRegistry in init(). It is used both to launch the video and to recognise
     * its result, and it stays zero until init() runs.
     */
    private int mInterstitialRequestCode;
    
    /**
     * Set when a video request is issued and cleared by the first availability callback. This
     * ensures each request produces at most one received or failed event.
     */
    private boolean mHasPendingRequest;

    public InterstitialBackendSponsorpay(final String moduleIdentifier, final HashMap<String, String> backendData)
    {
        super();
        mModuleIdentifier = moduleIdentifier;
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);

        mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, null);
        mApplicationSecret = FrameworkWrapper.getStringProperty(BACKEND_KEY_SECURITY_TOKEN, backendData, null);
        
        // Each missing credential is logged before the throw, so one log lists every key that
        // needs setting.
        if(mApplicationIdentifier == null || mApplicationSecret == null)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Sponsorpay(" + mModuleIdentifier + "): init()");
            Log.i(LOG_TAG, "    ERROR initializing the plugin");
            if(mApplicationIdentifier == null)
            {
                Log.i(LOG_TAG, "    Missing application identifier, use " + BACKEND_KEY_APPLICATION_IDENTIFIER + " to specifiy a correct identifier");
            }
            if(mApplicationSecret == null)
            {
                Log.i(LOG_TAG, "    Missing security token, use " + BACKEND_KEY_SECURITY_TOKEN + " to specifiy a correct token");
            }
            throw new IllegalArgumentException("Failed to create InterstitialBackend-Sponsorpay module: " + mModuleIdentifier);
        }
    }

    /**
     * Initialize the interstitial
     */
    @Override
    public void init()
    {
        // Create sponsorpay manager
        SponsorpayManager.create(mApplicationIdentifier, mApplicationSecret, FrameworkWrapper.getUniqueInstallationID());

        // Register activity result handler
        mInterstitialRequestCode = PluginRegistry.registerActivityResultListener(this);

        // Create currency manager
        mCurrencyRequester = VirtualCurrencyRequester.create(mCurrencyCallback);

        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Sponsorpay(" + mModuleIdentifier + "): init()");
            Log.i(LOG_TAG, "    Application ID: " + mApplicationIdentifier);
            // Only the identifier is logged; the token is masked.
            Log.i(LOG_TAG, "    Application Secret: <hidden>");
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
    }

    /**
     * Dispose the interstitial
     */
    @Override
    public void dispose()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Sponsorpay(" + mModuleIdentifier + "): dispose()");
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        SponsorpayManager.dispose();
        // Frees the request code taken in init().
        PluginRegistry.unregisterActivityResultListener(mInterstitialRequestCode);
    }
    
    /**
     * Request an interstitial with the implementation
     */
    @Override
    public void requestInterstitial()
    {
        // Relies on init() having set mCurrencyRequester, which attaches the currency callback to
        // every video request made here.
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Sponsorpay(" + mModuleIdentifier + "): requestInterstitial()");
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        
        // Request interstitial from sponsorpay
        if(mHasPendingRequest == false)
        {
            // A video already held answers the request immediately, with no new network call.
            if(mInterstitialIntent != null)
            {
                InterstitialManager.fireOnInterstitialReceived(mModuleIdentifier);
            }
            else
            {
                // A new requester is built for each request with this object as callback. The
                // pending flag makes repeated calls wait for its answer instead of issuing more.
                RewardedVideoRequester.create(this).withVirtualCurrencyRequester(mCurrencyRequester).request(FrameworkWrapper.getActivity());
                mHasPendingRequest = true;
            }
        }
    }

    /**
     * Built in init() from mCurrencyCallback and reused by every video request.
     */
    VirtualCurrencyRequester mCurrencyRequester;

    VirtualCurrencyCallback mCurrencyCallback = new VirtualCurrencyCallback()
    {
        @Override
        public void onRequestError(RequestError requestError)
        {
            // Currency request errors are only logged; no framework event fires, so no reward is
            // reported.
            if(mEnableDebugLogs == true)
            {
                Log.i(LOG_TAG, "InterstitialBackend-Sponsorpay(" + mModuleIdentifier + "): onVirtualCurrencyRequestError()");
                Log.i(LOG_TAG, "    Response: " + requestError.getDescription());
                Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
            }
        }

        @Override
        public void onSuccess(VirtualCurrencyResponse response)
        {
            if(mEnableDebugLogs == true)
            {
                Log.i(LOG_TAG, "InterstitialBackend-Sponsorpay(" + mModuleIdentifier + "): onVirtualCurrencySuccess()");
                Log.i(LOG_TAG, "    Coins: " + response.getDeltaOfCoins());
                Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
            }

            // Fractional coin deltas are rounded up. For example, 2.3 becomes 3 and 5.0 stays 5,
            // and the result is passed as the reward amount.
            int coins = (int) Math.ceil(response.getDeltaOfCoins());
            InterstitialManager.fireOnRewardedInterstitialFinished(mModuleIdentifier, coins);
        }

        @Override
        public void onError(VirtualCurrencyErrorResponse response)
        {
            // Currency error responses are only logged, like request errors above.
            if(mEnableDebugLogs == true)
            {
                Log.i(LOG_TAG, "InterstitialBackend-Sponsorpay(" + mModuleIdentifier + "): onVirtualCurrencyError()");
                Log.i(LOG_TAG, "    Response: " + response.getErrorMessage());
                Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
            }
        }
    };

    /**
     * Present the interstitial with the implementation
     */
    @Override
    public void showInterstitial()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Sponsorpay(" + mModuleIdentifier + "): showInterstitial()");
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // Start the retrieved ad
        if(mInterstitialIntent != null)
        {
            // Launching with the registered code lets onActivityResult() recognise the return.
            // Clearing the Intent afterwards makes isInterstitialReady() false until a new request
            // succeeds.
            FrameworkWrapper.getActivity().startActivityForResult(mInterstitialIntent, mInterstitialRequestCode);
            mInterstitialIntent = null;
        }
        else
        {
            // With no video held, a dismissed event fires at once, so the caller is not left
            // waiting for a close.
            InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
        }
    }

    /**
     * Check if the interstitial is ready
     */
    @Override
    public boolean isInterstitialReady()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Sponsorpay(" + mModuleIdentifier + "): isInterstitialReady()");
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // Readiness is simply whether a launch Intent is held.
        return mInterstitialIntent != null;
    }

////////////////////////////////////////////////////////////////////////////////
// Delegate: RequestCallback ///////////////////////////////////////////////////

    @Override
    public void onRequestError(RequestError requestError)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Sponsorpay(" + mModuleIdentifier + "): onSPBrandEngageError()");
            Log.i(LOG_TAG, "    Error: " + requestError.getDescription());
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        
        // A failed request also drops any Intent held from an earlier request.
        mInterstitialIntent = null;

        if(mHasPendingRequest == true)
        {
            mHasPendingRequest = false;
            // All request errors are reported as no-fill.
            InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
        }
    }
    
    /**
     * Track when an offer is available
     * @param intent
     * The offer intent to start the ad activity
     */
    @Override
    public void onAdAvailable(Intent intent)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Sponsorpay(" + mModuleIdentifier + "): onSPBrandEngageOffersAvailable()");
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        
        // The Intent is stored even with no pending request, so readiness stays visible through
        // isInterstitialReady().
        mInterstitialIntent = intent;

        if(mHasPendingRequest == true)
        {
            mHasPendingRequest = false;
            InterstitialManager.fireOnInterstitialReceived(mModuleIdentifier);
        }
    }

    @Override
    public void onAdNotAvailable(AdFormat adFormat)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Sponsorpay(" + mModuleIdentifier + "): onSPBrandEngageOffersNotAvailable()");
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
     
        // A not-available answer likewise clears any held Intent before reporting no-fill.
        mInterstitialIntent = null;

        if(mHasPendingRequest == true)
        {
            mHasPendingRequest = false;
            InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
        }
    }

////////////////////////////////////////////////////////////////////////////////
// Delegate: IActivityResultListener ///////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results with any other request code are ignored. The result code is not inspected, so
        // every return from the video counts as a dismissal.
        if(requestCode == mInterstitialRequestCode)
        {
            if(mEnableDebugLogs == true)
            {
                Log.i(LOG_TAG, "InterstitialBackend-Sponsorpay(" + mModuleIdentifier + "): onActivityResult()");
                Log.i(LOG_TAG, "    RequestCode: " + requestCode);
                Log.i(LOG_TAG, "    ResultCode: " + resultCode);
                Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
            }

            // Finished
            InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
        }
    }

}
