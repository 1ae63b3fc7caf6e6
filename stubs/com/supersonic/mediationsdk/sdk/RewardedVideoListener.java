// Stand-in for the Supersonic SDK's rewarded-video callbacks.
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

/**
 * Callbacks for rewarded video setup, showing, availability and reward.
 */
public interface RewardedVideoListener {
	void onRewardedVideoInitSuccess();
	void onRewardedVideoInitFail(SupersonicError error);
	void onRewardedVideoAdOpened();
	void onRewardedVideoShowFail(SupersonicError error);
	void onRewardedVideoAdClosed();
	void onVideoAvailabilityChanged(boolean available);
	void onVideoStart();
	void onVideoEnd();
	void onRewardedVideoAdRewarded(Placement placement);
}
