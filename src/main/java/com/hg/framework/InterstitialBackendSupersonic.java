/*
 * Adapts the Supersonic rewarded-video SDK to the framework's interstitial backend, so that
 * requesting, showing and rewarding a video are reported as InterstitialManager events. The
 * constructor reads configuration once from backendData. init() then gets a publisher from the
 * shared SupersonicManager and starts rewarded-video setup. The SDK callbacks set the
 * init-complete, init-success and offers-ready flags. requestInterstitial() combines these with
 * the requested flag to answer at once, or waits until a callback calls it again. Rewards come
 * straight from the placement when local callbacks are on; otherwise they arrive as currency
 * updates through onReceivedCurrency().
 */
package com.hg.framework;

import android.util.Log;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;

import java.util.HashMap;

public class InterstitialBackendSupersonic implements InterstitialBackend, SupersonicCurrencyUpdateListener, RewardedVideoListener {

	private static final String LOG_TAG = "InterstitialBackend-Supersonic";	
	private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "supersonic.application.identifier";
	private static final String BACKEND_KEY_APPLICATION_NAME = "supersonic.application.name";
	
	public static final String BACKEND_KEY_USE_LOCAL_CALLBACKS = "supersonic.use.local.callbacks";
	public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "supersonic.debug.logs";
	public static final String BACKEND_KEY_ENABLE_TESTMODE = "supersonic.debug.testmode";

	private final String mApplicationName;
	private final String mApplicationIdentifier;
	private final boolean mUseLocalCallbacks;
	private final boolean mEnableDebugLogs;
	private final boolean mEnableTestMode;
	private final String mModuleIdentifier;
	
	private Supersonic mAdsAgent;


	/**
	 * Becomes true once either init callback has run, or after a forced failure. While it is
	 * false, requestInterstitial only records the request.
	 */
	private boolean mInterstitialInitComplete;
	private boolean mInterstitialInitSuccess;
	/**
	 * volatile so that writes made on SDK callback threads are seen by the caller's thread. The
	 * flag is set by requestInterstitial and cleared by showInterstitial or an init failure. It is
	 * not cleared after a no-fill answer, so later availability changes re-answer the request.
	 */
	private volatile boolean mHasInterstitialRequested;
	private volatile boolean mHasOffersReady;
	
	
	
	public InterstitialBackendSupersonic(String moduleIdentifier, HashMap<String, String> backendData) {
		mModuleIdentifier = moduleIdentifier;
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
		mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, null);
		mApplicationName = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_NAME, backendData, null);
		mUseLocalCallbacks = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_USE_LOCAL_CALLBACKS, backendData, false);
		// Test mode must be read before the check below, because getUserIdentifier depends on it.
		mEnableTestMode = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_TESTMODE, backendData, false);
		
		// The application name is needed only when rewards come from currency updates rather than
		// local callbacks.
		if (mApplicationIdentifier == null || (mUseLocalCallbacks == false && mApplicationName == null) || getUserIdentifier().length() == 0) {
			
			Log.e(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): " +"init()");
			Log.e(LOG_TAG, "    " + "ERROR initializing the plugin");

			// Each missing item is logged separately before the single exception is thrown.
			if (mApplicationIdentifier == null || mApplicationIdentifier.length() == 0) {
				Log.e(LOG_TAG, "    " + "Missing application identifier, use " + BACKEND_KEY_APPLICATION_IDENTIFIER + " to specifiy a correct identifier");
			}
			
			if (mUseLocalCallbacks == false && (mApplicationName == null || mApplicationName.length() == 0)) {
				Log.e(LOG_TAG, "    " + "Missing application name, use " + BACKEND_KEY_APPLICATION_NAME + " to specifiy a correct identifier");
			}
			
			if (getUserIdentifier().length() == 0) {
				Log.e(LOG_TAG, "    " + "Missing user identifier, there was an error creating or retrieving the user identifier");
			}
			
			throw new IllegalArgumentException("Failed to create " + LOG_TAG + " module: " + mModuleIdentifier);
		}
		
	}
	
	
	
	@Override
	public void init() {
		
		mHasOffersReady = false;
		mHasInterstitialRequested = false;
		
		mInterstitialInitComplete = false;
		mInterstitialInitSuccess = false;
		
		// In server-side mode, rewards reach this backend only through SupersonicManager currency
		// updates, so it registers for them here.
		if( ! mUseLocalCallbacks ) {
			SupersonicManager.sharedInstance().registerCurrencyUpdateListener(this);
		}
		
        if (mEnableDebugLogs) {
        	SupersonicManager.sharedInstance().enableDebugLogs();
        }
		
        initAdAgent();
        
		if (mEnableDebugLogs) 
		{
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " +"init()");
			Log.i(LOG_TAG, "    " + "Application ID: " + mApplicationIdentifier);
			Log.i(LOG_TAG, "    " + "Application Name: " + mApplicationName);
			Log.i(LOG_TAG, "    " + "Use local callbacks: " + (mUseLocalCallbacks ? "Yes" : "No"));
			Log.i(LOG_TAG, "    " + "User ID: " + getUserIdentifier());
			Log.i(LOG_TAG, "    " + "TestMode: " + mEnableTestMode);
			Log.i(LOG_TAG, "    " + "Thread: " + FrameworkWrapper.getThreadInfo());
		}
	}
	
	
	@Override
	public void dispose() {
		if (mEnableDebugLogs) 
		{
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " +"dispose()");
			Log.i(LOG_TAG, "    " + "Thread: " + FrameworkWrapper.getThreadInfo());
		}
		// The shared publisher is released only when one was obtained. mAdsAgent itself is left as
		// is.
		if (mAdsAgent != null) {
			SupersonicManager.sharedInstance().releasePublisher();
		}
	}
	
	
	@Override
	public void requestInterstitial() {
		if (mEnableDebugLogs) 
		{
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " +"requestInterstitial()");
			Log.i(LOG_TAG, "    " + "Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// A null agent means creation or setup threw in initAdAgent, so the request fails at once.
		if (mAdsAgent == null) {
			InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
		}
		else
		{
			mHasInterstitialRequested = true;
			// If setup is still pending, nothing is fired now. The answer comes from
			// onRewardedVideoInitFail or onVideoAvailabilityChanged.
			if (mInterstitialInitComplete) {
				
				if (mInterstitialInitSuccess == false) {
					// The complete flag is cleared before the retry, so requests made while the
					// retry runs wait for its callback. Example: init failed, request arrives,
					// retry succeeds, availability arrives, and only then is "received" fired.
					mInterstitialInitComplete = false;
					initAdAgent();
				}
				else {
					if (mHasOffersReady) {
						// The reward amount passed here is 0; the real amount is reported later
						// through the finished event.
						InterstitialManager.fireOnRewardedInterstitialReceived(mModuleIdentifier, 0);					
					}
					else {
						InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
					}
				}
			}
		}
	}
	
	private void initAdAgent() {
		try {
			// An existing publisher is reused when a failed setup is retried.
			if (mAdsAgent == null) {
				mAdsAgent = SupersonicManager.sharedInstance().createPublisher();
			}
			
			mAdsAgent.setRewardedVideoListener(this);
			mAdsAgent.initRewardedVideo(FrameworkWrapper.getActivity(), mApplicationIdentifier, getUserIdentifier());
		}
		catch (Exception ex) {
			SupersonicManager.sharedInstance().releasePublisher();
			mAdsAgent = null;
			onRewardedVideoInitFail(new SupersonicError(510, "Failed to initialize"));
		}
	}
	

	@Override
	public boolean isInterstitialReady() {
		if (mEnableDebugLogs) 
		{
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " +"isInterstitialReady()");
			Log.i(LOG_TAG, "    " + "Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// Offers alone are not enough; an interstitial must also have been requested and not yet
		// shown.
		return mHasOffersReady && mHasInterstitialRequested;
	}

	@Override
	public void showInterstitial() {
		if (mEnableDebugLogs) 
		{
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " +"showInterstitial()");
			Log.i(LOG_TAG, "    " + "Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// The requested flag is cleared on both branches, so every show needs a new request. If
		// the ad is not ready, a dismiss event is fired so the caller does not wait for a video
		// that will never open.
		if (mAdsAgent != null && mHasInterstitialRequested && mInterstitialInitComplete && mInterstitialInitSuccess) {
			mHasInterstitialRequested = false;
			mAdsAgent.showRewardedVideo();
		}
		else {
			mHasInterstitialRequested = false;
			InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
		}
	}
	




	//
	// Events from Supersonic
	//
	
	@Override
    public void onRewardedVideoInitSuccess() {
		if (mEnableDebugLogs) 
		{
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " +"onRewardedVideoInitSuccess()");
			Log.i(LOG_TAG, "    " + "Thread: " + FrameworkWrapper.getThreadInfo());
		}
		mInterstitialInitComplete = true;
		mInterstitialInitSuccess = true;
    }
	
	
	@Override
    public void onRewardedVideoInitFail(SupersonicError error) {
		if (mEnableDebugLogs) 
		{
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " +"onRewardedVideoInitFail()");
			if (error != null) {
				Log.i(LOG_TAG, "    " + "Error Code: " + error.getErrorCode());
				Log.i(LOG_TAG, "    " + "Error Message: " + error.getErrorMessage());
			}
			Log.i(LOG_TAG, "    " + "Thread: " + FrameworkWrapper.getThreadInfo());
		}
				
		// Offers are marked unavailable and init is marked complete but failed. The next
		// requestInterstitial then retries setup instead of waiting.
		mHasOffersReady = false;
		mInterstitialInitComplete = true;
		mInterstitialInitSuccess = false;
		// A pending request is answered once, and its flag is cleared so a later availability
		// change does not answer it again.
		if (mHasInterstitialRequested) {
			InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
			mHasInterstitialRequested = false;
		}
    }

	
	@Override
    public void onRewardedVideoAdOpened() {
		if (mEnableDebugLogs) 
		{
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " +"onRewardedVideoAdOpened()");
			Log.i(LOG_TAG, "    " + "Thread: " + FrameworkWrapper.getThreadInfo());
		}
        // Relays the SDK's open event as the framework's present-interstitial event.
        InterstitialManager.fireOnPresentInterstitial(mModuleIdentifier);
    }


	@Override
    public void onRewardedVideoShowFail(SupersonicError error) {
		if (mEnableDebugLogs) 
		{
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " +"onRewardedVideoShowFail()");
			Log.i(LOG_TAG, "    " + "Error: " + error.getErrorMessage() + " (Code: " + error.getErrorCode() + ")");
			Log.i(LOG_TAG, "    " + "Thread: " + FrameworkWrapper.getThreadInfo());
		}
        // A failed show is reported as a dismissal, the same way as a show that was refused before
        // calling the SDK.
        InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
    }

	
	@Override
	public void onRewardedVideoAdClosed() {
		if (mEnableDebugLogs) 
		{
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " +"onRewardedVideoAdClosed()");
			Log.i(LOG_TAG, "    " + "Thread: " + FrameworkWrapper.getThreadInfo());
		}
        InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
        // In server-side mode, closing the video triggers a currency query so any reward granted
        // during playback is delivered.
        if( ! mUseLocalCallbacks ) {
			SupersonicManager.sharedInstance().requestCurrencyUpdate();
		}
	}

    
	@Override
	public void onVideoAvailabilityChanged(boolean available) {
		if (mEnableDebugLogs) 
		{
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " +"onVideoAvailabilityChanged()");
			Log.i(LOG_TAG, "    " + "Has Ads available: " + available);
			Log.i(LOG_TAG, "    " + "Thread: " + FrameworkWrapper.getThreadInfo());
		}
		// Availability is stored before re-entering requestInterstitial, so the request is
		// answered from the new value. Example: requested while unavailable fires no-fill but
		// keeps the flag; a later available=true fires received.
		mHasOffersReady = available;
		if (mHasInterstitialRequested) {
			requestInterstitial();	 
		}
	}
	
	
	@Override
	public void onVideoStart() {
		if (mEnableDebugLogs) 
		{
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " +"onVideoStart()");
			Log.i(LOG_TAG, "    " + "Thread: " + FrameworkWrapper.getThreadInfo());
		}
	}
	
	
	@Override
	public void onVideoEnd() {
		if (mEnableDebugLogs) 
		{
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " +"onVideoEnd()");
			Log.i(LOG_TAG, "    " + "Thread: " + FrameworkWrapper.getThreadInfo());
		}
	}
	
	
	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		
		// The placement amount is used only in local mode. In server mode the amount comes from
		// the currency update instead.
		int creditAmount = placement.getRewardAmount();
		String creditName = placement.getRewardName();
		
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " + "onRVAdCredited()");
			Log.i(LOG_TAG, "    " + creditName + ": " + creditAmount);
			Log.i(LOG_TAG, "    " + "Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		if( mUseLocalCallbacks ) {
			// Rewards of zero or less are dropped, as onReceivedCurrency also does.
			if( creditAmount > 0 ) {
				InterstitialManager.fireOnRewardedInterstitialFinished(mModuleIdentifier, creditAmount);	
			}
		}
		else {
			SupersonicManager.sharedInstance().requestCurrencyUpdate();
		}
	}
	
	
	@Override
	public String getUserIdentifier() {
		if (mEnableDebugLogs && FrameworkWrapper.isRunningOnMainThread() == false) {
			Log.w(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " +"getUserIdentifier()");
			Log.w(LOG_TAG, "    " + "WARNING: Method should be called on the main UI thread");
		} 
		
		// Test mode returns a fixed identifier; otherwise the installation ID is used. The
		// constructor rejects the backend when the result is empty.
		return mEnableTestMode ? "ExampleStudio" : FrameworkWrapper.getUniqueInstallationID();
	}
	
	@Override
	public String getApplicationName() 
	{
		// This only warns when the method is called off the main thread; the value is returned
		// either way.
		if (mEnableDebugLogs && FrameworkWrapper.isRunningOnMainThread() == false) {
			Log.w(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " +"getApplicationName()");
			Log.w(LOG_TAG, "    " + "WARNING: Method should be called on the main UI thread");
		}

		return mApplicationName;
	}
	
	
	/**
	 * Called by SupersonicManager after a currency query, in server-side mode only, because only
	 * then is this backend registered.
	 */
	@Override
	public void onReceivedCurrency(int amount) {
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): " + "onReceivedCurrency()");
			Log.i(LOG_TAG, "    " + "Amount: " + amount);
			Log.i(LOG_TAG, "    " + "Thread: " + FrameworkWrapper.getThreadInfo());
		}

		if (amount > 0){
			InterstitialManager.fireOnRewardedInterstitialFinished(mModuleIdentifier, amount);
		}
	}
	
}
