// Stand-in for the Supersonic SDK's ad agent: no ads are fetched; init answers on the main
// looper and a shown video plays through at once, rewarding the stand-in's offer.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {

	/** The reward of a watched video; the example sets it. */
	public static Placement offer = new Placement("Coins", 0);
	/** What setDebugLogs was told. */
	public static boolean debugLogs;

	/** What release was told. */
	public boolean released;
	private RewardedVideoListener mListener;

	public static void setDebugLogs(boolean enabled) {
		debugLogs = enabled;
	}

	public void release() {
		released = true;
	}

	public void setRewardedVideoListener(RewardedVideoListener listener) {
		mListener = listener;
	}

	public void initRewardedVideo(Activity activity, final String appKey, String userId) {
		final RewardedVideoListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (appKey == null || appKey.length() == 0) {
					listener.onRewardedVideoInitFail(new SupersonicError(501, "Missing application key"));
				}
				else {
					listener.onRewardedVideoInitSuccess();
					listener.onVideoAvailabilityChanged(true);
				}
			}
		});
	}

	/**
	 * Shows no video: all five callbacks run at once on the caller's thread, in this order, while
	 * the SDK plays the video and calls back as it plays.
	 */
	public void showRewardedVideo() {
		mListener.onRewardedVideoAdOpened();
		mListener.onVideoStart();
		mListener.onVideoEnd();
		mListener.onRewardedVideoAdRewarded(offer);
		mListener.onRewardedVideoAdClosed();
	}
}
