// Stand-in for the Supersonic SDK's placement: the reward a watched video gives.
package com.supersonic.mediationsdk.model;

public class Placement {

	private final String mRewardName;
	private final int mRewardAmount;

	public Placement(String rewardName, int rewardAmount) {
		mRewardName = rewardName;
		mRewardAmount = rewardAmount;
	}

	public String getRewardName() {
		return mRewardName;
	}

	public int getRewardAmount() {
		return mRewardAmount;
	}
}
