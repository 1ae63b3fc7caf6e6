/*
 * A process-wide singleton with two independent jobs. It reference-counts one Supersonic agent
 * shared across modules, and it fans currency polls out to the registered listeners.
 * createPublisher and releasePublisher must pair up, because the count alone decides when the
 * agent is released. requestCurrencyUpdate starts one thread per listener; each thread does a
 * blocking HTTP GET, parses the first line as an integer and posts the result to the main looper.
 */
package com.hg.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.supersonic.mediationsdk.sdk.Supersonic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Shares one Supersonic agent between the Supersonic modules and polls the application's currency
 * server, where the server side credits the rewards of watched videos.
 */
public class SupersonicManager {

	private static final String LOG_TAG = "SupersonicManager";
	
	/**
	 * System property holding the currency server's URL; there is no address built in. A poll is
	 * GET <url>?application=<name>&user=<id>, answered by the amount as plain text.
	 */
	public static final String CURRENCY_SERVER_PROPERTY = "supersonic.currency.server";
	
	private static SupersonicManager sInstance;
	
	private final ArrayList<SupersonicCurrencyUpdateListener> mCurrencyListeners = new ArrayList<SupersonicCurrencyUpdateListener>();
	private Supersonic mPublisher;
	private int mPublisherUsers;
	
	
	public static synchronized SupersonicManager sharedInstance() {
		if (sInstance == null) {
			sInstance = new SupersonicManager();
		}
		return sInstance;
	}
	
	
	public void registerCurrencyUpdateListener(SupersonicCurrencyUpdateListener listener) {
		// Duplicates are skipped by contains, which compares with equals.
		if (mCurrencyListeners.contains(listener) == false) {
			mCurrencyListeners.add(listener);
		}
	}
	
	
	public void enableDebugLogs() {
		Supersonic.setDebugLogs(true);
	}
	
	
	/**
	 * The agent is made on first use; every call must be matched by releasePublisher().
	 */
	public Supersonic createPublisher() {
		if (mPublisher == null) {
			mPublisher = new Supersonic();
		}
		// The count goes up on every call, including the first; with two modules it is 2, so the
		// agent survives the first release.
		mPublisherUsers++;
		return mPublisher;
	}
	
	
	/**
	 * The SDK's agent is released when its last user gives it back.
	 */
	public void releasePublisher() {
		// Example: a count going from 2 to 1 keeps the agent, while reaching 0 releases it and
		// clears the field, so the next createPublisher builds a fresh one.
		mPublisherUsers--;
		if (mPublisherUsers == 0) {
			mPublisher.release();
			mPublisher = null;
		}
	}
	
	
	/**
	 * Polls the currency server once for each listener on a background thread. The listener's name
	 * and user are read here on the caller's thread; the amount is handed back on the main thread.
	 */
	public void requestCurrencyUpdate() {
		// Read anew on each call. If it is unset, the concatenation starts with null, new URL
		// throws MalformedURLException and each poll is only logged.
		final String server = System.getProperty(CURRENCY_SERVER_PROPERTY);
		// Results are posted through this Handler, so onReceivedCurrency runs on the main thread
		// whichever thread called.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		for (final SupersonicCurrencyUpdateListener listener : mCurrencyListeners) {
			final String application = listener.getApplicationName();
			final String user = listener.getUserIdentifier();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Both values are URL-encoded as UTF-8, so a space or & in a name cannot
						// break the query; the server string is used as it is.
						URL query = new URL(server + "?application=" + URLEncoder.encode(application, "UTF-8") + "&user=" + URLEncoder.encode(user, "UTF-8"));
						HttpURLConnection connection = (HttpURLConnection) query.openConnection();
						BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
						// Only the first line counts, after trimming: a body of " 25" yields 25.
						// An empty body gives null from readLine and, like non-numeric text, ends
						// in the catch below.
						final int amount = Integer.parseInt(reader.readLine().trim());
						reader.close();
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onReceivedCurrency(amount);
							}
						});
					}
					catch (Exception ex) {
						// Any failure, from building the URL to parsing, is only logged, and the
						// listener is not called.
						Log.e(LOG_TAG, "Currency update failed for " + application + "/" + user + ": " + ex);
					}
				}
			}).start();
		}
	}
}
