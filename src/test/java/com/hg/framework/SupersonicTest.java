/*
 * Robolectric tests for the "supersonic" interstitial backend named "ss", run against the
 * Supersonic stubs and a local CurrencyServer whose URL reaches SupersonicManager through a system
 * property. With local callbacks the reward is the offer placement's amount. Otherwise the reward
 * is the coins credited on the server, which arrive after the show, so those tests run the main
 * looper in real time with await. tearDown disposes every backend made through create, stops the
 * server and resets the static state the tests change.
 */
package com.hg.framework;

import static org.junit.Assert.*;

import com.hg.example.ExampleGame;
import com.supersonic.CurrencyServer;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.Supersonic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SupersonicTest {

	private static final String ID = "supersonic.application.identifier", NAME = "supersonic.application.name", LOCAL = "supersonic.use.local.callbacks";

	private final ExampleGame.Listener mListener = new ExampleGame.Listener();
	/**
	 * disposeGivesTheSharedAgentBack removes each backend as it disposes it, so tearDown never
	 * disposes one twice.
	 */
	private final ArrayList<InterstitialBackend> mBackends = new ArrayList<>();
	private CurrencyServer mServer;

	@Before
	public void setUp() throws Exception {
		Robolectric.buildActivity(ExampleGame.GameActivity.class).setup();
		InterstitialManager.setListener(mListener);
		mServer = new CurrencyServer();
		System.setProperty(SupersonicManager.CURRENCY_SERVER_PROPERTY, mServer.getUrl());
		// This static is read by the stubbed SDK; a placement of 5 Coins is the reward the
		// local-callback test expects.
		Supersonic.offer = new Placement("Coins", 5);
	}

	@After
	public void tearDown() {
		for (InterstitialBackend backend : mBackends) {
			backend.dispose();
		}
		mServer.stop();
		System.clearProperty(SupersonicManager.CURRENCY_SERVER_PROPERTY);
		Supersonic.debugLogs = false;
	}

	/**
	 * Settings come as key, value pairs: create(ID, "key", LOCAL, "true") maps ID to "key" and
	 * LOCAL to "true". An odd count throws ArrayIndexOutOfBoundsException.
	 */
	private InterstitialBackend create(String... settings) {
		HashMap<String, String> data = new HashMap<>();
		for (int i = 0; i < settings.length; i += 2) {
			data.put(settings[i], settings[i + 1]);
		}
		InterstitialBackend backend = InterstitialManager.create("ss", "supersonic", data);
		mBackends.add(backend);
		return backend;
	}

	/** Runs main-thread work until the listener holds count events, or for at most millis. */
	private void await(int count, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Runs the looper at least once and sleeps 10 ms on each pass so that work from outside
		// the looper can land; on timeout it just returns and leaves the check to expect.
		do {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		} while (mListener.events.size() < count && System.currentTimeMillis() < end);
	}

	private void expect(String... events) {
		assertEquals(Arrays.asList(events), mListener.events);
		// The list is cleared after each check, so every expect sees only the events since the
		// previous one.
		mListener.events.clear();
	}

	@Test
	public void localCallbacksRewardThePlacementAmount() {
		InterstitialBackend backend = create(ID, "key", LOCAL, "true");
		backend.requestInterstitial();
		expect();
		ShadowLooper.idleMainLooper();
		expect("onRewardedInterstitialReceived(ss, 0)");
		assertTrue(backend.isInterstitialReady());
		backend.showInterstitial();
		expect("onPresentInterstitial(ss)", "onRewardedInterstitialFinished(ss, 5)", "onInterstitialDismissed(ss)");
		assertFalse(backend.isInterstitialReady());

		// A zero amount gives no onRewardedInterstitialFinished, and this second request is
		// received without idling the looper.
		Supersonic.offer = new Placement("Coins", 0);
		backend.requestInterstitial();
		backend.showInterstitial();
		expect("onRewardedInterstitialReceived(ss, 0)", "onPresentInterstitial(ss)", "onInterstitialDismissed(ss)");
	}

	@Test
	public void serverCallbacksRewardTheCreditedCoinsOnce() throws Exception {
		InterstitialBackend backend = create(ID, "key", NAME, "server-game");
		ShadowLooper.idleMainLooper();
		// Outside test mode the credit is keyed by the name setting and the installation ID.
		mServer.credit("server-game", FrameworkWrapper.getUniqueInstallationID(), 7);
		backend.requestInterstitial();
		backend.showInterstitial();
		expect("onRewardedInterstitialReceived(ss, 0)", "onPresentInterstitial(ss)", "onInterstitialDismissed(ss)");
		await(2, 5000);
		expect("onRewardedInterstitialFinished(ss, 7)");

		backend.requestInterstitial();
		backend.showInterstitial();
		// The 300 ms wait gives a second reward time to appear; none is expected, because the 7
		// coins were already paid.
		await(4, 300);
		expect("onRewardedInterstitialReceived(ss, 0)", "onPresentInterstitial(ss)", "onInterstitialDismissed(ss)");
	}

	@Test
	public void missingApplicationIdentifierFailsAndRetriesInitOnRequest() {
		assertThrows(IllegalArgumentException.class, () -> create(LOCAL, "true"));
		// Without local callbacks a name is required as well, so this call also throws.
		assertThrows(IllegalArgumentException.class, () -> create(ID, "key"));
		// An empty identifier passes create, but every request then fails with no fill once the
		// looper runs, in round after round.
		InterstitialBackend backend = create(ID, "", LOCAL, "true");
		ShadowLooper.idleMainLooper();
		expect();
		for (int i = 0; i < 2; i++) {
			backend.requestInterstitial();
			expect();
			ShadowLooper.idleMainLooper();
			expect("onFailedToReceiveInterstitial(ss, INTERSTITIAL_ERROR_NO_FILL)");
		}
		assertFalse(backend.isInterstitialReady());
		backend.showInterstitial();
		expect("onInterstitialDismissed(ss)");
	}

	@Test
	public void showWithoutRequestOrInitDismissesAtOnce() {
		InterstitialBackend backend = create(ID, "key", LOCAL, "true");
		backend.requestInterstitial();
		backend.showInterstitial();
		expect("onInterstitialDismissed(ss)");
		// Idling after the early show reports nothing for the request made before it.
		ShadowLooper.idleMainLooper();
		expect();
		backend.showInterstitial();
		expect("onInterstitialDismissed(ss)");
	}

	@Test
	public void testModeUsesTheFixedUserAndDebugLogsReachTheSdk() throws Exception {
		InterstitialBackend backend = create(ID, "key", NAME, "testmode-game", "supersonic.debug.testmode", "true", "supersonic.debug.logs", "true");
		assertTrue(Supersonic.debugLogs);
		ShadowLooper.idleMainLooper();
		// Test mode credits the fixed user "ExampleStudio" instead of the installation ID.
		mServer.credit("testmode-game", "ExampleStudio", 4);
		backend.requestInterstitial();
		backend.showInterstitial();
		await(4, 5000);
		assertEquals("onRewardedInterstitialFinished(ss, 4)", mListener.events.get(3));
	}

	@Test
	public void disposeGivesTheSharedAgentBack() {
		create(ID, "key", LOCAL, "true");
		create(ID, "key", LOCAL, "true");
		SupersonicManager manager = SupersonicManager.sharedInstance();
		// The test's own createPublisher and releasePublisher pair leaves the count held by the
		// two backends unchanged.
		Supersonic agent = manager.createPublisher();
		manager.releasePublisher();
		mBackends.remove(0).dispose();
		assertFalse(agent.released);
		mBackends.remove(0).dispose();
		// The shared agent is released only when the last backend is disposed, and the next
		// createPublisher then makes a new one.
		assertTrue(agent.released);
		assertNotSame(agent, manager.createPublisher());
		manager.releasePublisher();
	}
}
