/*
 * Robolectric tests of the Google Play turn-based backend created through MultiplayerManager. The
 * tests fill and read the static maps and listeners of the Games, GameHelper and Player classes. A
 * screen the backend opens is caught as a started activity and answered with receiveResult, which
 * travels through the Activity and PluginRegistry back to the backend. Every outcome is checked as
 * the text of ExampleGame.Listener's recorded events, newest last. Participants are p_1 for the
 * device player, then the invited players in order.
 */
package com.hg.framework;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.google.android.gms.games.multiplayer.Multiplayer.*;
import static com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch.*;
import static com.hg.framework.MultiplayerTypes.MultiplayerMatchResult.*;
import static com.hg.framework.MultiplayerTypes.MultiplayerParticipantState.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.games.GameHelper;
import com.hg.example.ExampleGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest
{
    /**
     * The turn data sent by the tests; it appears as move in reported matches.
     */
    private static final byte[] MOVE = "move".getBytes();
    private final ExampleGame.Listener mListener = new ExampleGame.Listener();
    private ExampleGame.GameActivity mActivity;
    private MultiplayerBackend mBackend;

    @Before
    public void setUp()
    {
        // login signs in as this player, and setting it to null makes login fail.
        GameHelper.devicePlayer = new Player("me", "Me", null);
        // Only players in shown are known by id: ann has an icon URI and bob has none.
        Games.Players.shown.put("ann", new Player("ann", "Ann", Uri.parse("file:/ann.png")));
        Games.Players.shown.put("bob", new Player("bob", "Bob", null));
        MultiplayerManager.setListener(mListener);
        open(new Intent());
    }

    @After
    public void tearDown()
    {
        // The static maps are cleared too, because they outlive the test and later tests read
        // matches from them.
        mBackend.dispose();
        MultiplayerManager.setListener(null);
        GameHelper.devicePlayer = null;
        Games.Players.shown.clear();
        Games.Invitations.pending.clear();
        Games.TurnBasedMultiplayer.matches.clear();
    }

    private void open(Intent intent)
    {
        // The intent becomes the Activity's launching intent, and getPendingMatch checks one that
        // carries a match. The backend is created only after the Activity exists.
        mActivity = Robolectric.buildActivity(ExampleGame.GameActivity.class, intent).setup().get();
        mBackend = MultiplayerManager.create("gp", "googleplay", new HashMap<>());
    }

    private IntentForResult screen()
    {
        // Returns the next screen the Activity started for a result, or null when the backend
        // opened none.
        return shadowOf(mActivity).getNextStartedActivityForResult();
    }

    private void answer(IntentForResult screen, int resultCode, Intent data)
    {
        // Delivers the result to the Activity, which forwards it to the backend under the screen's
        // request code.
        shadowOf(mActivity).receiveResult(screen.intent, resultCode, data);
    }

    /** Starts a game; the picker answers with the invited ids. */
    private String start(String... invited)
    {
        // The match exists only after the picker is answered, so its id is read from the map
        // afterwards.
        mBackend.startTurnBasedGame(false, 1, 3, 0, 0);
        answer(screen(), RESULT_OK,
                new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList(invited))));
        return lastMatch();
    }

    private String lastMatch()
    {
        // Returns the id the map iterates to last, which these tests take as the newest match, or
        // null when there are none.
        String id = null;
        for (String matchId : Games.TurnBasedMultiplayer.matches.keySet())
            id = matchId;
        return id;
    }

    private String finished()
    {
        // A turn is sent first, because finishing a match with no turn sent ends it canceled (see
        // finishTurnBasedGame). The data end is carried into a rematch.
        String id = start("ann");
        mBackend.sendTurnData(id, "", MOVE);
        mBackend.finishTurnBasedGame(id, "end".getBytes(), null);
        return id;
    }

    private TurnBasedMatch match(String id)
    {
        return Games.TurnBasedMultiplayer.matches.get(id);
    }

    private Intent pick(String id)
    {
        return new Intent().putExtra(EXTRA_TURN_BASED_MATCH, match(id));
    }

    private String event(int fromEnd)
    {
        return mListener.events.get(mListener.events.size() - 1 - fromEnd);
    }

    @Test
    public void loginLogoutAndCloseUI()
    {
        mBackend.login();
        // Login reports the device player as a participant with no match id or participant id,
        // then the success.
        assertEquals("createMultiplayerParticipant(gp, , me, , Me, )", event(1));
        assertEquals("onLoginSuccess(gp, me)", event(0));
        mBackend.logout();
        assertEquals("onLogoutSuccess(gp)", event(0));
        GameHelper.devicePlayer = null;
        mBackend.login();
        assertEquals("onLoginFailure(gp)", event(0));
        GameHelper.devicePlayer = new Player("me", "Me", null);
        mBackend.login();
        mBackend.checkGames();
        // Signing out from the inbox is reported as a logout, and afterwards checkGames opens no
        // screen.
        answer(screen(), GamesActivityResultCodes.RESULT_SIGN_OUT, null);
        assertEquals("onLogoutSuccess(gp)", event(0));
        mBackend.checkGames();
        assertNull(screen());
        // Closing a Play Games screen is reported as onCloseUI through the wrapper's singleton.
        GooglePlayServicesWrapper.getInstance().onClosedUI();
        assertEquals("onCloseUI(gp)", event(0));
    }

    @Test
    public void startTurnBasedGame()
    {
        mBackend.startTurnBasedGame(false, 1, 1, 0, 0);
        // Before login the start fails at once with false; the cancelled picker below fails with
        // true instead.
        assertEquals("onStartTurnbasedGameFailure(gp, false)", event(0));
        mBackend.login();
        String id = start("ann", "bob");
        // Oldest first, the events are ann as p_2 with her icon URI, then bob, then the match,
        // then the success.
        assertEquals("createMultiplayerParticipant(gp, " + id + ", ann, p_2, Ann, file:/ann.png)", event(3));
        // The match lists the three participants, with the device player first, and it is on the
        // device player's turn with no data yet.
        assertEquals("createTurnbasedMatch(gp, " + id + ", [p_1, p_2, p_3], 0, MATCH_STATUS_MY_TURN, null, false)", event(1));
        assertEquals("onStartTurnbasedGameSuccess(gp, " + id + ")", event(0));
        mBackend.startTurnBasedGame(true, 1, 2, 0, 0);
        IntentForResult picker = screen();
        assertTrue(picker.intent.getAction().endsWith("SELECT_OPPONENTS"));
        // With no invited players, auto-match bounds of 1 to 2 still start a match, which has two
        // open auto-match slots.
        answer(picker, RESULT_OK, new Intent().putStringArrayListExtra("players", new ArrayList<>())
                .putExtra(EXTRA_MIN_AUTOMATCH_PLAYERS, 1).putExtra(EXTRA_MAX_AUTOMATCH_PLAYERS, 2));
        assertEquals("onStartTurnbasedGameSuccess(gp, " + lastMatch() + ")", event(0));
        assertEquals(2, match(lastMatch()).getAvailableAutoMatchSlots());
        mBackend.startTurnBasedGame(true, 1, 1, 3, 9);
        answer(screen(), RESULT_CANCELED, null);
        assertEquals("onStartTurnbasedGameFailure(gp, true)", event(0));
        mBackend.startTurnBasedGame(false, 2, 2, 0, 2);
        // The created match carries variant 2 from this request.
        answer(screen(), RESULT_OK, new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList("ann", "bob"))));
        assertEquals(2, match(lastMatch()).variant);
    }

    @Test
    public void checkGames()
    {
        mBackend.login();
        String id = start("ann");
        mBackend.checkGames();
        IntentForResult inbox = screen();
        // checkGames opens the multiplayer inbox, and picking a match from it resumes that match.
        assertTrue(inbox.intent.getAction().endsWith("MULTIPLAYER_INBOX"));
        answer(inbox, RESULT_OK, pick(id));
        assertEquals("onResumeMatchSuccess(gp, " + id + ")", event(0));
        mBackend.requestRematch(finished());
        String rematch = lastMatch();
        mListener.events.clear();
        mBackend.checkGames();
        // Picking a rematch from the inbox is reported as a rematch success, not a resume.
        answer(screen(), RESULT_OK, pick(rematch));
        assertEquals("onRequestRematchSuccess(gp, " + rematch + ")", event(0));
        mBackend.checkGames();
        answer(screen(), RESULT_CANCELED, null);
        // Cancelling the inbox fails the resume with true.
        assertEquals("onResumeMatchFailure(gp, true)", event(0));
    }

    @Test
    public void requestResumableMatches()
    {
        mBackend.login();
        String mine = start("ann");
        mBackend.sendTurnData(start("bob"), "", MOVE);
        // This invitation is pending alongside two matches, one on the device player's turn and
        // one not. The reported count is 2, and the match on the device player's turn is reported
        // just before it.
        Games.Invitations.receive("i1", new Invitation(new Participant("p_1", null, "Eve", Participant.STATUS_JOINED)));
        mBackend.requestResumableMatches();
        assertEquals("createTurnbasedMatch(gp, " + mine + ", [p_1, p_2], 0, MATCH_STATUS_MY_TURN, null, false)", event(1));
        assertEquals("onRequestResumableMatchesSuccess(gp, 2)", event(0));
        mBackend.sendTurnData(mine, "", MOVE);
        assertEquals("onSendTurndataSuccess(gp, " + mine + ")", event(0));
    }

    @Test
    public void sendTurnData()
    {
        mBackend.login();
        String id = start("ann", "bob");
        mBackend.sendTurnData(id, "", MOVE);
        // After the turn the 0 becomes 1, the status passes to their turn and the data move is
        // kept.
        assertEquals("createTurnbasedMatch(gp, " + id + ", [p_1, p_2, p_3], 1, MATCH_STATUS_THEIR_TURN, move, false)", event(1));
        assertEquals("onSendTurndataSuccess(gp, " + id + ")", event(0));
        mBackend.sendTurnData(id, "", MOVE);
        // A second send on the same match fails, because it is no longer the device player's turn.
        assertEquals("onSendTurndataFailure(gp, " + id + ")", event(0));
        String other = start("ann", "bob");
        // The next participant is given as the match id followed by p_3, and the match then holds
        // p_3 as pending.
        mBackend.sendTurnData(other, other + "p_3", MOVE);
        assertEquals("p_3", match(other).getPendingParticipantId());
        mBackend.sendTurnData("nope", "", MOVE);
        assertEquals("onSendTurndataFailure(gp, nope)", event(0));
    }

    @Test
    public void finishTurnBasedGame()
    {
        mBackend.login();
        String id = start("ann");
        mBackend.sendTurnData(id, "", MOVE);
        mBackend.finishTurnBasedGame(id, "end".getBytes(), new ArrayList<>(Arrays.asList(
                new MultiplayerParticipantResult("p_1", MATCH_RESULT_WIN, 1),
                new MultiplayerParticipantResult(id + "p_2", MATCH_RESULT_LOSS, 2))));
        assertEquals("onFinishMatchSuccess(gp, " + id + ")", event(0));
        assertEquals(MATCH_STATUS_COMPLETE, match(id).getStatus());
        String alone = start("ann");
        // Finishing a match where no turn was ever sent, with null results, still reports success
        // but leaves the match canceled, not complete.
        mBackend.finishTurnBasedGame(alone, "end".getBytes(), null);
        assertEquals("onFinishMatchSuccess(gp, " + alone + ")", event(0));
        assertEquals(MATCH_STATUS_CANCELED, match(alone).getStatus());
    }

    @Test
    public void leaveAndCancel()
    {
        mBackend.login();
        String mine = start("ann", "bob");
        String theirs = start("ann");
        mBackend.sendTurnData(theirs, "", MOVE);
        // Leaving on the device player's turn passes the turn on, here to p_2.
        mBackend.leaveTurnBasedGame(mine);
        assertEquals("onLeaveMatchSuccess(gp, " + mine + ")", event(0));
        assertEquals("p_2", match(mine).getPendingParticipantId());
        // Leaving a match that is on another player's turn also succeeds.
        mBackend.leaveTurnBasedGame(theirs);
        assertEquals("onLeaveMatchSuccess(gp, " + theirs + ")", event(0));
        String other = start("ann");
        mBackend.cancelTurnBasedGame(other);
        assertEquals("onCancelMatchSuccess(gp, " + other + ")", event(0));
        mListener.events.clear();
        // An empty match id fails each call once, in call order.
        mBackend.leaveTurnBasedGame("");
        mBackend.cancelTurnBasedGame("");
        mBackend.finishTurnBasedGame("", null, null);
        assertEquals("[onLeaveMatchFailure(gp, ), onCancelMatchFailure(gp, ), onFinishMatchFailure(gp, )]",
                mListener.events.toString());
    }

    @Test
    public void rematch()
    {
        mBackend.login();
        assertFalse(mBackend.canRematch("nope"));
        String id = finished();
        assertTrue(mBackend.canRematch(id));
        mBackend.requestRematch(id);
        String rematch = lastMatch();
        // The rematch has the same two participants and starts on the device player's turn. It
        // keeps the finished match's data end, and its trailing flag is true.
        assertEquals("createTurnbasedMatch(gp, " + rematch + ", [p_1, p_2], 0, MATCH_STATUS_MY_TURN, end, true)", event(1));
        assertEquals("onRequestRematchSuccess(gp, " + rematch + ")", event(0));
        // A match can be rematched only once: afterwards canRematch is false and a second request
        // fails.
        assertFalse(mBackend.canRematch(id));
        mBackend.requestRematch(id);
        assertEquals("onRequestRematchFailure(gp, " + id + ")", event(0));
    }

    @Test
    public void getParticipantStatus()
    {
        mBackend.login();
        String id = start("ann", "ghost");    // ghost isn't shown: a pseudo player
        assertEquals(PARTICIPANT_STATUS_JOINED, mBackend.getParticipantStatus(id, "p_1"));
        // Before any turn is sent, p_3 is not yet invited; after the first turn, it is.
        assertEquals(PARTICIPANT_STATUS_NOT_INVITED_YET, mBackend.getParticipantStatus(id, id + "p_3"));
        mBackend.sendTurnData(id, "", MOVE);
        assertEquals(PARTICIPANT_STATUS_INVITED, mBackend.getParticipantStatus(id, id + "p_3"));
        // An unknown participant and an unknown match both give UNKNOWN.
        assertEquals(PARTICIPANT_STATUS_UNKNOWN, mBackend.getParticipantStatus(id, "p_9"));
        assertEquals(PARTICIPANT_STATUS_UNKNOWN, mBackend.getParticipantStatus("nope", "p_1"));
    }

    @Test
    public void getPendingMatch()
    {
        mBackend.login();
        String id = start("ann");
        assertNull(mBackend.getPendingMatch());
        mBackend.dispose();
        // Reopens with the match in the launching intent. The old backend is disposed first, so it
        // no longer receives results.
        open(pick(id));
        mBackend.login();
        assertEquals(id, mBackend.getPendingMatch());
        // getPendingMatch both returns the id and reports the match, as the newest event shows.
        assertEquals("createTurnbasedMatch(gp, " + id + ", [p_1, p_2], 0, MATCH_STATUS_MY_TURN, null, false)", event(0));
        mBackend.requestRematch(finished());
        String rematch = lastMatch();
        mBackend.sendTurnData(rematch, "", MOVE);
        mBackend.dispose();
        open(pick(rematch));
        mBackend.login();
        mBackend.getPendingMatch();
        // A rematch reopened this way is reported with its flag false, on their turn, with data
        // move after one sent turn.
        assertEquals("createTurnbasedMatch(gp, " + rematch + ", [p_1, p_2], 1, MATCH_STATUS_THEIR_TURN, move, false)", event(0));
    }

    @Test
    public void requestAvatar() throws Exception
    {
        // Writes a real 2x2 PNG for ann and a non-image text file for bob, which are then
        // requested through file URIs.
        File png = new File(mActivity.getCacheDir(), "ann.png");
        File text = new File(mActivity.getCacheDir(), "bob.txt");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(text.toPath(), "not an image".getBytes());
        mBackend.requestAvatar("bob", Uri.fromFile(text).toString(), false);
        mBackend.requestAvatar("ann", Uri.fromFile(png).toString(), false);
        // Avatar results are posted to the main looper, so the looper is run until idle before
        // checking; the results arrive in request order.
        shadowOf(Looper.getMainLooper()).idle();
        // The file that is not an image yields a null avatar, while the image yields its bytes,
        // whose signature reads PNG.
        assertEquals("createAvatar(gp, bob, null)", event(1));
        assertEquals("createAvatar(gp, ann, " + mListener.avatar.length + " bytes)", event(0));
        assertEquals("PNG", new String(mListener.avatar, 1, 3));
    }

    @Test
    public void receivedAndRemoved()
    {
        mBackend.login();
        String id = start("ann");
        // The match survives dispose in the Games map, and the new backend, after login, picks up
        // received events.
        mBackend.dispose();
        open(new Intent());
        mBackend.login();
        Games.Invitations.receive("i1", new Invitation(new Participant("p_1", Games.Players.shown.get("ann"), "Ann",
                Participant.STATUS_JOINED)));
        // An invitation is reported by the inviting player's id, ann.
        assertEquals("onInvitationReceived(gp, ann)", event(0));
        Games.TurnBasedMultiplayer.receive(match(id));
        assertEquals("onMatchReceived(gp, " + id + ")", event(0));
        // A match received from outside can take a turn at once.
        mBackend.sendTurnData(id, "", MOVE);
        assertEquals("onSendTurndataSuccess(gp, " + id + ")", event(0));
        Games.TurnBasedMultiplayer.remove(id);
        assertEquals("onMatchRemoved(gp, " + id + ")", event(0));
        Games.Invitations.remove("i1");
        // Removal of an invitation is reported by the invitation id, i1, not by the player.
        assertEquals("onInvitationRemoved(gp, i1)", event(0));
    }

    @Test
    public void dispose()
    {
        mBackend.login();
        mBackend.startTurnBasedGame(false, 1, 1, 0, 0);
        IntentForResult picker = screen();
        mBackend.dispose();
        // dispose removes the backend as the listener for matches and invitations.
        assertNull(Games.TurnBasedMultiplayer.listener);
        assertNull(Games.Invitations.listener);
        mListener.events.clear();
        answer(picker, RESULT_CANCELED, null);
        GooglePlayServicesWrapper.getInstance().onClosedUI();
        // After dispose, the answer to the still-open picker and a closed UI produce no events.
        assertTrue(mListener.events.isEmpty());
    }
}
