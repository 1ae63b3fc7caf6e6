/*
 * SupersonicManager.requestCurrencyUpdate reads both getters before its poll and calls
 * onReceivedCurrency only when an amount was parsed.
 */
package com.hg.framework;

/**
 * A receiver of the rewards that the application's currency server credits: the poll is made by its
 * application name and user identifier, and the amount is handed back on the main thread.
 */
public interface SupersonicCurrencyUpdateListener {
	
	String getUserIdentifier();
	
	String getApplicationName();
	
	void onReceivedCurrency(int amount);
}
