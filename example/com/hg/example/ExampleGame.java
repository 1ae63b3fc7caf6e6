/*
 * Drives the framework end to end on a Robolectric-hosted Activity. run() builds GameActivity,
 * which registers itself with FrameworkWrapper and forwards every lifecycle call and activity
 * result to PluginRegistry. It then sets one Listener for both managers and runs the Chartboost,
 * Sponsorpay, Supersonic and Google Play flows in that order. Every backend reports back through
 * the managers' fire methods into that same Listener, whose events list grows across all four
 * flows. Flows that start another Activity take it from the Activity's shadow and feed its result
 * back through onActivityResult, and flows whose work is posted or threaded idle the main looper
 * so it runs.
 */
package com.hg.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.fyber.ads.VideoActivity;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.games.GameHelper;

import com.hg.framework.IInterstitialListener;
import com.hg.framework.IMultiplayerListener;
import com.hg.framework.InterstitialBackend;
import com.hg.framework.InterstitialManager;
import com.hg.framework.InterstitialManager.InterstitialErrors;
import com.hg.framework.MultiplayerBackend;
import com.hg.framework.MultiplayerManager;
import com.hg.framework.MultiplayerParticipantResult;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.MultiplayerTypes.MultiplayerMatchResult;
import com.hg.framework.MultiplayerTypes.MultiplayerMatchStatus;
import com.hg.framework.PluginRegistry;
import com.hg.framework.SupersonicManager;
import com.supersonic.CurrencyServer;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.Supersonic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The example game, run under Robolectric as the Android host: its Activity hands itself to the
 * framework and passes on its lifecycle calls and activity results, its listener prints every
 * event that the game receives, and each backend's main flow runs once.
 * Run it with: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame
{

    /**
     * The game's Activity, joined to the framework as a game joins it.
     */
    public static class GameActivity extends Activity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The Activity is set before PluginRegistry.onCreate, so anything running from it, and
            // every module made later, finds it through FrameworkWrapper.getActivity;
            // getUniqueInstallationID and GooglePlayServicesWrapper.attachClient both read it.
            FrameworkWrapper.setActivity(this);
            PluginRegistry.onCreate();
        }

        @Override
        protected void onStart()
        {
            super.onStart();
            // Starting calls run the Activity's own step first and the modules' second, so modules
            // see an Activity that has already reached the new state.
            PluginRegistry.onStart();
        }

        @Override
        protected void onRestart()
        {
            super.onRestart();
            PluginRegistry.onRestart();
        }

        @Override
        protected void onResume()
        {
            super.onResume();
            PluginRegistry.onResume();
        }

        @Override
        protected void onPause()
        {
            // Stopping calls reverse that order: modules hear of the pause, stop or destroy while
            // the Activity has not yet left its current state.
            PluginRegistry.onPause();
            super.onPause();
        }

        @Override
        protected void onStop()
        {
            PluginRegistry.onStop();
            super.onStop();
        }

        @Override
        protected void onDestroy()
        {
            PluginRegistry.onDestroy();
            super.onDestroy();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);
            // Every result goes on to PluginRegistry with its request code; this is how the
            // Sponsorpay video and the Google Play picker below get their answers back to the
            // backend that started them.
            PluginRegistry.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The game's listener: it prints and keeps every event with its values.
     */
    public static class Listener implements IInterstitialListener, IMultiplayerListener
    {
        /**
         * Every event line in arrival order, across all modules and all four flows; runGooglePlay
         * reads the last one to learn the match identifier.
         */
        public final List<String> events = new ArrayList<String>();
        /**
         * The last avatar bytes passed to createAvatar, kept whole because the event line records
         * only their length.
         */
        public byte[] avatar;

        /**
         * Formats and records one event as name(v1, v2, ...):
         * event("onRewardedInterstitialReceived", "sp", 2) gives
         * onRewardedInterstitialReceived(sp, 2), no values give name(), and a null value prints as
         * null.
         */
        private void event(String name, Object... values)
        {
            StringBuilder text = new StringBuilder(name).append("(");
            for(int i = 0; i < values.length; i++)
            {
                text.append(i > 0 ? ", " : "").append(values[i]);
            }
            String line = text.append(")").toString();
            System.out.println("  game <- " + line);
            events.add(line);
        }

        private static String text(byte[] data)
        {
            // Turns match data into UTF-8 text so it prints readably; null stays null instead of
            // throwing.
            return data != null ? new String(data, StandardCharsets.UTF_8) : null;
        }

        @Override public void onInterstitialReceived(String module) { event("onInterstitialReceived", module); }
        @Override public void onRewardedInterstitialReceived(String module, int amount) { event("onRewardedInterstitialReceived", module, amount); }
        @Override public void onFailedToReceiveInterstitial(String module, InterstitialErrors error) { event("onFailedToReceiveInterstitial", module, error); }
        @Override public void onPresentInterstitial(String module) { event("onPresentInterstitial", module); }
        @Override public void onInterstitialDismissed(String module) { event("onInterstitialDismissed", module); }
        @Override public void onLeaveApplication(String module) { event("onLeaveApplication", module); }
        @Override public void onRewardedInterstitialFinished(String module, int amount) { event("onRewardedInterstitialFinished", module, amount); }

        @Override public void onLoginSuccess(String module, String player) { event("onLoginSuccess", module, player); }
        @Override public void onLoginFailure(String module) { event("onLoginFailure", module); }
        @Override public void onLogoutSuccess(String module) { event("onLogoutSuccess", module); }
        @Override public void onCloseUI(String module) { event("onCloseUI", module); }
        @Override public void onInvitationReceived(String module, String player) { event("onInvitationReceived", module, player); }
        @Override public void onInvitationRemoved(String module, String invitation) { event("onInvitationRemoved", module, invitation); }
        @Override public void onMatchReceived(String module, String match) { event("onMatchReceived", module, match); }
        @Override public void onMatchRemoved(String module, String match) { event("onMatchRemoved", module, match); }
        @Override public void onStartTurnbasedGameSuccess(String module, String match) { event("onStartTurnbasedGameSuccess", module, match); }
        @Override public void onStartTurnbasedGameFailure(String module, boolean cancelled) { event("onStartTurnbasedGameFailure", module, cancelled); }
        @Override public void onResumeMatchSuccess(String module, String match) { event("onResumeMatchSuccess", module, match); }
        @Override public void onResumeMatchFailure(String module, boolean cancelled) { event("onResumeMatchFailure", module, cancelled); }
        @Override public void onRequestRematchSuccess(String module, String match) { event("onRequestRematchSuccess", module, match); }
        @Override public void onRequestRematchFailure(String module, String match) { event("onRequestRematchFailure", module, match); }
        @Override public void onRequestResumableMatchesSuccess(String module, int count) { event("onRequestResumableMatchesSuccess", module, count); }
        @Override public void onRequestResumableMatchesFailure(String module) { event("onRequestResumableMatchesFailure", module); }
        @Override public void onSendTurndataSuccess(String module, String match) { event("onSendTurndataSuccess", module, match); }
        @Override public void onSendTurndataFailure(String module, String match) { event("onSendTurndataFailure", module, match); }
        @Override public void onFinishMatchSuccess(String module, String match) { event("onFinishMatchSuccess", module, match); }
        @Override public void onFinishMatchFailure(String module, String match) { event("onFinishMatchFailure", module, match); }
        @Override public void onLeaveMatchSuccess(String module, String match) { event("onLeaveMatchSuccess", module, match); }
        @Override public void onLeaveMatchFailure(String module, String match) { event("onLeaveMatchFailure", module, match); }
        @Override public void onCancelMatchSuccess(String module, String match) { event("onCancelMatchSuccess", module, match); }
        @Override public void onCancelMatchFailure(String module, String match) { event("onCancelMatchFailure", module, match); }

        @Override
        public void createTurnbasedMatch(String module, String match, String[] participants, int activeIndex, MultiplayerMatchStatus status, byte[] data, boolean isRematch)
        {
            // Participants print through Arrays.toString, as in [a, b]; the comma-space inside the
            // brackets does no harm because only the start event line is ever parsed.
            event("createTurnbasedMatch", module, match, Arrays.toString(participants), activeIndex, status, text(data), isRematch);
        }

        @Override
        public void createMultiplayerParticipant(String module, String match, String player, String participant, String name, String avatar)
        {
            event("createMultiplayerParticipant", module, match, player, participant, name, avatar);
        }

        @Override
        public void createAvatar(String module, String player, byte[] data)
        {
            avatar = data;
            event("createAvatar", module, player, data != null ? data.length + " bytes" : null);
        }
    }

    @Test
    public void run() throws Exception
    {
        // setup() drives create, start and resume, so the Activity is already registered with
        // FrameworkWrapper before any backend is made.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Listener listener = new Listener();
        // Both listeners are set before any create call; the managers drop events while their
        // listener is null, so events raised during init would otherwise be lost.
        InterstitialManager.setListener(listener);
        MultiplayerManager.setListener(listener);
        // The four flows share one Activity and one Listener and run in this order; each disposes
        // its backends before the next one starts.
        runChartboost(activity, listener);
        runSponsorpay(activity, listener);
        runSupersonic(activity, listener);
        runGooglePlay(activity, listener);
    }

    static void runChartboost(GameActivity activity, Listener listener) throws Exception
    {
        System.out.println("Chartboost:");
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put("chartboost.application.identifier", "example-app");
        settings.put("chartboost.application.signature", "example-signature");
        // create also runs init, so the backend can take requests as soon as it returns; a
        // backend's IllegalArgumentException for missing settings would surface here.
        InterstitialBackend chartboost = InterstitialManager.create("cb", "chartboost", settings);
        // Requests and shows with no looper idle in between, unlike the Sponsorpay and Supersonic
        // flows.
        chartboost.requestInterstitial();
        chartboost.showInterstitial();
        // A second ad, shown to a viewer who clicks it.
        Chartboost.viewerClicks = true;
        // The same backend instance handles the second request and show after the flag change.
        chartboost.requestInterstitial();
        chartboost.showInterstitial();
        chartboost.dispose();
    }

    static void runSponsorpay(GameActivity activity, Listener listener) throws Exception
    {
        System.out.println("Sponsorpay:");
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put("sponsorpay.application.identifier", "example-app");
        settings.put("sponsorpay.security.token", "example-token");
        // Set before the module is made and before the video Activity is built, so every step of
        // this flow runs with the same rate.
        VideoActivity.coinsPerVideo = 2.3;
        InterstitialBackend sponsorpay = InterstitialManager.create("sp", "sponsorpay", settings);
        sponsorpay.requestInterstitial();
        // Runs whatever the request posted to the main looper, so its callbacks reach the game
        // before showInterstitial is called.
        shadowOf(Looper.getMainLooper()).idle();
        sponsorpay.showInterstitial();
        // Android runs the video that the backend started, then hands its result to the game.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Builds and runs the video Activity from that exact intent, so it sees whatever the
        // backend put in it, and then reads the result code and intent it set.
        Activity video = Robolectric.buildActivity(VideoActivity.class, started.intent).setup().get();
        // receiveResult matches the intent to its request code and calls
        // GameActivity.onActivityResult, which passes the result on to PluginRegistry and so to
        // the backend.
        shadowOf(activity).receiveResult(started.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        sponsorpay.dispose();
    }

    static void runSupersonic(GameActivity activity, Listener listener) throws Exception
    {
        // The application's currency server, where the server side credits watched videos.
        CurrencyServer server = new CurrencyServer();
        // Set before any Supersonic module is made and cleared after the last one is disposed, so
        // every mode sees the server and nothing later in the same JVM does.
        System.setProperty(SupersonicManager.CURRENCY_SERVER_PROPERTY, server.getUrl());
        // Credits 25 under the app name that the ss-server mode passes and under the installation
        // ID, which is stored on first use and so stays the same for every later call.
        server.credit("example-game", FrameworkWrapper.getUniqueInstallationID(), 25);
        // The SDK stand-in's offer: the placement a watched video rewards.
        Supersonic.offer = new Placement("Coins", 10);
        // Each row is a module identifier followed by key/value pairs: ss-local and ss-noid turn
        // on supersonic.use.local.callbacks, ss-server instead names the app credited above, and
        // ss-noid gives an empty identifier.
        String[][] modes = {
            {"ss-local", "supersonic.application.identifier", "app-key", "supersonic.use.local.callbacks", "true"},
            {"ss-server", "supersonic.application.identifier", "app-key", "supersonic.application.name", "example-game"},
            {"ss-noid", "supersonic.application.identifier", "", "supersonic.use.local.callbacks", "true"}};
        for(String[] mode : modes)
        {
            System.out.println("Supersonic module " + mode[0] + ":");
            HashMap<String, String> settings = new HashMap<String, String>();
            // Pairs run from index 1 in steps of 2, so row ss-local yields
            // supersonic.application.identifier=app-key and supersonic.use.local.callbacks=true; a
            // row with an odd pair count would throw ArrayIndexOutOfBoundsException.
            for(int i = 1; i < mode.length; i += 2)
            {
                settings.put(mode[i], mode[i + 1]);
            }
            // Each mode has its own module identifier, so its events can be told apart in the
            // listener.
            InterstitialBackend backend = InterstitialManager.create(mode[0], "supersonic", settings);
            backend.requestInterstitial();
            shadowOf(Looper.getMainLooper()).idle();
            backend.showInterstitial();
            // The currency poll answers on a background thread, then on the main looper.
            for(int i = 0; i < 50; i++)
            {
                // Fifty rounds of a 10 ms sleep give the poll about half a second, and each idle
                // runs whatever the poll thread has posted by then, so a late answer still arrives
                // before dispose.
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Disposed before the next mode is made, so only one Supersonic module exists at a
            // time.
            backend.dispose();
        }
        // The server stays up through all three modes and stops only after the last one.
        server.stop();
        System.clearProperty(SupersonicManager.CURRENCY_SERVER_PROPERTY);
    }

    /**
     * Google Play turn-based multiplayer: login, a game with two invited players picked in the
     * opponent picker, one turn, the finish and a rematch. The Games server is the in-memory
     * stand-in; the device's player and the players that it shows are chosen here.
     */
    static void runGooglePlay(GameActivity activity, Listener listener) throws Exception
    {
        System.out.println("Google Play multiplayer:");
        // The device player and the players the Games service shows are set before the backend is
        // made; player2 and player3 are the ids picked below.
        GameHelper.devicePlayer = new Player("player1", "Ann", null);
        Games.Players.shown.put("player2", new Player("player2", "Bob", null));
        Games.Players.shown.put("player3", new Player("player3", "Cid", null));
        // Google Play takes no settings here, so an empty map is passed.
        MultiplayerBackend gp = MultiplayerManager.create("gp", "googleplay", new HashMap<String, String>());
        gp.login();

        // The opponent picker opens; the player picks Bob and Cid.
        gp.startTurnBasedGame(false, 1, 2, 0, 0);
        // Takes the picker that startTurnBasedGame started for a result (no auto-match, 1 to 2
        // opponents, zero masks) and answers it with RESULT_OK and the two picked ids under
        // players, which fills the maximum.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("players", new ArrayList<String>(Arrays.asList("player2", "player3"))));
        String started = listener.events.get(listener.events.size() - 1);    // onStartTurnbasedGameSuccess(gp, <match>)
        // Cuts the match identifier out of the event line: in onStartTurnbasedGameSuccess(gp, m1),
        // indexOf(", ") + 2 lands on m1 and length() - 1 drops the closing bracket, which gives
        // m1; this works only while the module identifier holds no comma-space.
        String match = started.substring(started.indexOf(", ") + 2, started.length() - 1);

        // Sends one turn as UTF-8 bytes, which the Listener turns back into text if the match is
        // pushed again through createTurnbasedMatch.
        gp.sendTurnData(match, "", "first move".getBytes(StandardCharsets.UTF_8));
        // Finishes with one result for each of three participants, matching the device player and
        // the two picked opponents.
        gp.finishTurnBasedGame(match, "final board".getBytes(StandardCharsets.UTF_8), new ArrayList<MultiplayerParticipantResult>(Arrays.asList(
                new MultiplayerParticipantResult("p_1", MultiplayerMatchResult.MATCH_RESULT_WIN, 1),
                new MultiplayerParticipantResult("p_2", MultiplayerMatchResult.MATCH_RESULT_LOSS, 2),
                new MultiplayerParticipantResult("p_3", MultiplayerMatchResult.MATCH_RESULT_LOSS, 3))));
        // A rematch is asked for only when the backend allows one for the finished match.
        if(gp.canRematch(match))
        {
            gp.requestRematch(match);
        }
        gp.dispose();
    }
}
