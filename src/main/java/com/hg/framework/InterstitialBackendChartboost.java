/*
 * Adapts the Chartboost SDK to the framework's interstitial backend contract for a single ad
 * location. The constructor reads the app identifier, the signature and the debug flag from the
 * backend data map. init() starts the SDK and registers this object for activity lifecycle
 * callbacks, and it must run before any request or show call. The request, show and ready methods
 * drive caching and display of the ad. Results arrive later through the ChartboostDelegate
 * callbacks. Those callbacks update the shared ready flag and, only while a request is
 * outstanding, report one received or failed event to InterstitialManager.
 */
package com.hg.framework;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashMap;

public class InterstitialBackendChartboost extends ChartboostDelegate
    implements IActivityLifecycleListener, InterstitialBackend
{

////////////////////////////////////////////////////////////////////////////////
// Constants ///////////////////////////////////////////////////////////////////

    private static final String LOG_TAG = "IntersititialBackend-Chartboost";

    /**
     * These keys are looked up in the backend data map. The identifier and signature have no
     * default, so a map missing either one makes construction fail.
     */
    private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "chartboost.application.identifier";
    private static final String BACKEND_KEY_APPLICATION_SIGNATURE = "chartboost.application.signature";
    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "chartboost.debug.logs";

////////////////////////////////////////////////////////////////////////////////
// Member Variables ////////////////////////////////////////////////////////////

    private final boolean mEnableDebugLogs;
    private final String mModuleIdentifier;

    private final String mApplicationIdentifier;
    private final String mApplicationSignature;

    /**
     * True after didCacheInterstitial and false after a failed load, a new cache request or a
     * show. It is volatile so a value written by an SDK callback on one thread is seen by caller
     * methods on another.
     */
    private volatile boolean mHasInterstitialReady;
    
    /**
     * Set when a cache request is issued and cleared by the first load callback. This keeps
     * requestInterstitial() from starting a second cache while one is in flight, and lets the
     * delegate report only requests the framework actually made.
     */
    private boolean mHasPendingRequest;

////////////////////////////////////////////////////////////////////////////////
// InterstitialBackend /////////////////////////////////////////////////////////

    public InterstitialBackendChartboost(final String moduleIdentifier, final HashMap<String, String> backendData)
    {
        super();
        mModuleIdentifier = moduleIdentifier;
        // Debug logging defaults to off when the key is absent.
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);

        mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, null);
        mApplicationSignature = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_SIGNATURE, backendData, null);
        
        // Both credentials are required. Each missing one is logged separately before the throw,
        // so a single log shows every key that needs setting.
        if(mApplicationIdentifier == null || mApplicationSignature == null)
        {
            Log.e(LOG_TAG, "InterstitialBackend-Chartboost(" + mModuleIdentifier + "): ctor()");
            Log.e(LOG_TAG, "    ERROR creating the plugin");
            if(mApplicationIdentifier == null)
            {
                Log.e(LOG_TAG, "    Missing application identifier, use " + BACKEND_KEY_APPLICATION_IDENTIFIER + " to set a valid identifier");
            }
            if(mApplicationSignature == null)
            {
                Log.e(LOG_TAG, "    Missing application signature, use " + BACKEND_KEY_APPLICATION_SIGNATURE + " to set a valid signature");
            }
            // A throw here means no backend instance is created, so the caller must expect
            // IllegalArgumentException for incomplete configuration.
            throw new IllegalArgumentException("Failed to create InterstitialBackend-Chartboost module: " + mModuleIdentifier);
        }
    }
    
    public void init()
    {
        // Start chartboost immediately
        Activity currentActivity = FrameworkWrapper.getActivity();
        Chartboost.startWithAppId(currentActivity, mApplicationIdentifier, mApplicationSignature);
        Chartboost.setImpressionsUseActivities(true);
        // Auto-caching is turned off so ads are only fetched when requestInterstitial() asks for
        // one, which keeps the pending-request bookkeeping in step with the delegate callbacks.
        Chartboost.setAutoCacheAds(false);
        Chartboost.setDelegate(this);
        Chartboost.onCreate(currentActivity);
        
        // Enable debug mode if required
        if(mEnableDebugLogs == true)
        {
            // The verbose INTEGRATION level is set only when debug logs are enabled.
            Chartboost.setLoggingLevel(CBLogging.Level.INTEGRATION);
        }
        
        // Call on start
        Chartboost.onStart(currentActivity);
        
        // Register as activity listener
        PluginRegistry.registerActivityLifecycleListener(this);
        
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Chartboost: init(" + mModuleIdentifier + ")");
            Log.i(LOG_TAG, "    Identifier: " + mApplicationIdentifier);
            // The signature is never written to the log.
            Log.i(LOG_TAG, "    Signature: <hidden>");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
    }

    /**
     * Unregisters from the lifecycle before destroying the SDK session, so later activity events
     * are no longer forwarded from this object.
     */
    public void dispose()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Chartboost: dispose()");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // Unregister
        PluginRegistry.unregisterActivityLifecycleListener(this);
        
        // Close chartboost
        Chartboost.onDestroy(FrameworkWrapper.getActivity());
    }
    
    public void requestInterstitial()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Chartboost: requestInterstitial(" + mModuleIdentifier + ")");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // While a cache is in flight the call does nothing, because the pending load callback will
        // answer it.
        if(mHasPendingRequest == false)
        {
            // Quickly check if the chartboost is ready to display
            if(mHasInterstitialReady == true && Chartboost.hasInterstitial("Game Screen") == true)
            {
                // An ad is treated as cached only when both the local flag and the SDK agree. For
                // example, after didCacheInterstitial set the flag, a second request fires
                // received at once without a new cache.
                InterstitialManager.fireOnInterstitialReceived(mModuleIdentifier);
            }
            else
            {
                // Reset ready state and mark the request as pending
                mHasInterstitialReady = false;
                // In every other case the stale flag is reset and a fresh cache starts. Its
                // outcome arrives in didCacheInterstitial or didFailToLoadInterstitial.
                mHasPendingRequest = true;
                
                // Start caching interstitial ad
                Chartboost.cacheInterstitial("Game Screen");
            }
        }
    }
    
    /**
     * Consumes the cached ad: the ready flag is cleared after showing, so the next show needs a
     * new request.
     */
    public void showInterstitial()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Chartboost: showInterstitial(" + mModuleIdentifier + ")");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // The "Game Screen" location must match the one passed to cacheInterstitial, or the SDK
        // would report nothing cached.
        if(mHasInterstitialReady == true && Chartboost.hasInterstitial("Game Screen") == true)
        {
            Chartboost.showInterstitial("Game Screen");
            mHasInterstitialReady = false;
        }
        else
        {
            // With nothing to show, a dismissed event fires immediately, so a caller waiting for
            // the ad to close still gets an answer.
            InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
        }
    }
    
    /**
     * Returns only the local flag. Unlike showInterstitial(), it does not also ask the SDK.
     */
    public boolean isInterstitialReady()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Chartboost: isInterstitialReady(" + mModuleIdentifier + ")");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        return mHasInterstitialReady;
    }
    
////////////////////////////////////////////////////////////////////////////////
// IActivityLifecycleListener //////////////////////////////////////////////////

    @Override
    public void onCreate() {
        // NOOPS
    }

    /**
     * Lifecycle events from PluginRegistry are forwarded to the SDK with whatever activity the
     * framework currently reports. onCreate and onRestart have no SDK counterpart here.
     */
    @Override
    public void onStart() {
        Chartboost.onStart(FrameworkWrapper.getActivity());
    }

    @Override
    public void onRestart() {
        // NOOPS
    }

    @Override
    public void onResume() {
        Chartboost.onResume(FrameworkWrapper.getActivity());
    }

    @Override
    public void onPause() {
        Chartboost.onPause(FrameworkWrapper.getActivity());
    }

    @Override
    public void onStop() {
        Chartboost.onStop(FrameworkWrapper.getActivity());
    }

    @Override
    public void onDestroy() {
        Chartboost.onDestroy(FrameworkWrapper.getActivity());
    }
    
////////////////////////////////////////////////////////////////////////////////
// ChartboostDelegate //////////////////////////////////////////////////////////

    @Override
    public void didCacheInterstitial(String location)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Chartboost: didCacheInterstitial(" + mModuleIdentifier + ")");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // Store cache state of interstitial
        mHasInterstitialReady = true;
        
        // Notify listener was fetched interstitial
        if(mHasPendingRequest == true)
        {
            // The pending flag is cleared before firing. A later cache callback with no new
            // request then only updates readiness and fires nothing.
            mHasPendingRequest = false;
            InterstitialManager.fireOnInterstitialReceived(mModuleIdentifier);
        }
    }
    
    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Chartboost: didFailToLoadInterstitial(" + mModuleIdentifier + ")");
            Log.i(LOG_TAG, "    Error: " + error.name());
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // Store cache state of interstitial
        mHasInterstitialReady = false;
        
        // Notify listener failed to retrieve interstitial
        if(mHasPendingRequest == true)
        {
            mHasPendingRequest = false;
            // Every load failure is reported as no-fill, whatever error the SDK gives.
            InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
        }
    }
    
    /**
     * A click is reported as leaving the application whether or not a request is pending.
     */
    @Override
    public void didClickInterstitial(String location)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Chartboost: didClickInterstitial(" + mModuleIdentifier + ")");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // Notify listener that the user left the application
        InterstitialManager.fireOnLeaveApplication(mModuleIdentifier);
    }
    
    /**
     * The dismissed event closes out a display started by showInterstitial().
     */
    @Override
    public void didDismissInterstitial(String location)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Chartboost: didDismissInterstitial(" + mModuleIdentifier + ")");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // Notify listener that the interstitial was closed
        InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
    }
    
    /**
     * Fires the present event once the SDK reports the ad is on screen, which is after
     * showInterstitial() has already returned.
     */
    @Override
    public void didDisplayInterstitial(String location)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "InterstitialBackend-Chartboost: didDisplayInterstitial(" + mModuleIdentifier + ")");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // Notify implementation that interstitial is occuring now
        // The user is viewing the interstitial
        InterstitialManager.fireOnPresentInterstitial(mModuleIdentifier);
    }
}
