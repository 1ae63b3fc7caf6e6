// Stand-in for Google Play Games turn-based multiplayer and its game server, in memory: each call
// changes the server's matches at once and answers with a GamesStatusCodes status.
package com.google.android.gms.games.multiplayer.turnbased;

import static com.google.android.gms.games.GamesStatusCodes.*;
import static com.google.android.gms.games.multiplayer.Participant.*;
import static com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch.*;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TurnBasedMultiplayer {
    public interface InitiateMatchResult { Status getStatus(); TurnBasedMatch getMatch(); }
    public interface UpdateMatchResult extends InitiateMatchResult {}
    public interface LeaveMatchResult extends InitiateMatchResult {}
    public interface CancelMatchResult { Status getStatus(); String getMatchId(); }
    public interface LoadMatchesResult { Status getStatus(); LoadMatchesResponse getMatches(); }

    /** The one answer behind every result type. */
    private class Answer implements UpdateMatchResult, LeaveMatchResult, CancelMatchResult, LoadMatchesResult {
        private final Status mStatus;
        private final String mMatchId;
        private final LoadMatchesResponse mResponse;

        Answer(int statusCode, String matchId, LoadMatchesResponse response) {
            mStatus = new Status(statusCode);
            mMatchId = matchId;
            mResponse = response;
        }

        public Status getStatus() { return mStatus; }
        /**
         * Looks the match up by id on each call, so it shows later changes and gives null once the
         * match is removed, while the library's result holds the match as it stood when the call
         * ended.
         */
        public TurnBasedMatch getMatch() { return matches.get(mMatchId); }
        public String getMatchId() { return mMatchId; }
        public LoadMatchesResponse getMatches() { return mResponse; }
    }

    /** The matches on the server, by match id. */
    public final LinkedHashMap<String, TurnBasedMatch> matches = new LinkedHashMap<String, TurnBasedMatch>();
    public OnTurnBasedMatchUpdateReceivedListener listener;
    private int mMatchCount = 0;

    public void registerMatchUpdateListener(GoogleApiClient client, OnTurnBasedMatchUpdateReceivedListener l) {
        listener = l;
    }

    public void unregisterMatchUpdateListener(GoogleApiClient client) {
        listener = null;
    }

    /** Server side: a match arrives or changes. */
    public void receive(TurnBasedMatch match) {
        matches.put(match.getMatchId(), match);
        if (listener != null)
            listener.onTurnBasedMatchReceived(match);
    }

    /** Server side: a match is removed. */
    public void remove(String matchId) {
        matches.remove(matchId);
        if (listener != null)
            listener.onTurnBasedMatchRemoved(matchId);
    }

    /** The opponent picker; it answers with the picked ids under "players" and the auto-match extras. */
    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return new Intent("com.google.android.gms.games.SHOW_SELECT_OPPONENTS").putExtra("min_players", minPlayers)
                .putExtra("max_players", maxPlayers).putExtra("allow_automatch", allowAutomatch);
    }

    /** The match inbox; it answers with the picked match under Multiplayer.EXTRA_TURN_BASED_MATCH. */
    public Intent getInboxIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_MULTIPLAYER_INBOX");
    }

    public PendingResult<InitiateMatchResult> createMatch(GoogleApiClient client, TurnBasedMatchConfig config) {
        ArrayList<Participant> seats = new ArrayList<Participant>();
        seats.add(new Participant("p_1", client.player, client.player.getDisplayName(), STATUS_JOINED));
        for (String playerId : config.invitedPlayerIds) {
            Player player = Games.Players.shown.get(playerId);
            String seat = "p_" + (seats.size() + 1);
            seats.add(new Participant(seat, player, player != null ? player.getDisplayName() : "Player " + seat,
                    STATUS_NOT_INVITED_YET));
        }
        Bundle criteria = config.autoMatchCriteria;
        PendingResult<InitiateMatchResult> started =
                start(seats, criteria != null ? criteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS) : 0, null, "p_1");
        matches.get("m" + mMatchCount).variant = config.variant;
        return started;
    }

    /** A new match with the same participants, the old match's data as its previous data; my turn. */
    public PendingResult<InitiateMatchResult> rematch(GoogleApiClient client, String matchId) {
        TurnBasedMatch m = matches.get(matchId);
        int code = code(m, m != null && m.canRematch());
        if (code != STATUS_OK)
            return new PendingResult<InitiateMatchResult>(new Answer(code, matchId, null));
        m.rematched = true;
        Participant me = me(m, client);
        ArrayList<Participant> seats = new ArrayList<Participant>();
        for (Participant p : m.getParticipants())
            seats.add(new Participant(p.getParticipantId(), p.getPlayer(), p.getDisplayName(),
                    p == me ? STATUS_JOINED : STATUS_NOT_INVITED_YET));
        return start(seats, 0, m.getData(), me.getParticipantId());
    }

    private PendingResult<InitiateMatchResult> start(ArrayList<Participant> seats, int autoMatchSlots,
            byte[] previousData, String myParticipantId) {
        TurnBasedMatch m = new TurnBasedMatch("m" + ++mMatchCount, seats, autoMatchSlots, previousData, myParticipantId);
        matches.put(m.getMatchId(), m);
        return new PendingResult<InitiateMatchResult>(new Answer(STATUS_OK, m.getMatchId(), null));
    }

    /** Stores the data and hands the turn on; participants not invited yet become invited. */
    public PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient client, String matchId, byte[] data,
            String pendingParticipantId) {
        TurnBasedMatch m = matches.get(matchId);
        int code = code(m, m != null && m.status == MATCH_STATUS_ACTIVE && m.turnStatus == MATCH_TURN_STATUS_MY_TURN);
        if (code == STATUS_OK) {
            m.data = data;
            for (Participant p : m.getParticipants())
                if (p.status == STATUS_NOT_INVITED_YET)
                    p.status = STATUS_INVITED;
            m.pendingParticipantId = pendingParticipantId;
            // no participant: the turn goes to an auto-match slot
            if (pendingParticipantId == null)
                m.status = MATCH_STATUS_AUTO_MATCHING;
            m.turnStatus = me(m, client).getParticipantId().equals(pendingParticipantId)
                    ? MATCH_TURN_STATUS_MY_TURN : MATCH_TURN_STATUS_THEIR_TURN;
        }
        return new PendingResult<UpdateMatchResult>(new Answer(code, matchId, null));
    }

    public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId, byte[] data,
            ParticipantResult[] results) {
        TurnBasedMatch m = matches.get(matchId);
        int code = code(m, m != null && (m.status == MATCH_STATUS_ACTIVE || m.status == MATCH_STATUS_COMPLETE));
        if (code == STATUS_OK) {
            if (data != null)
                m.data = data;
            m.results = results;
            m.status = MATCH_STATUS_COMPLETE;
            m.turnStatus = MATCH_TURN_STATUS_COMPLETE;
            m.pendingParticipantId = null;
            me(m, client).status = STATUS_FINISHED;
        }
        return new PendingResult<UpdateMatchResult>(new Answer(code, matchId, null));
    }

    public PendingResult<CancelMatchResult> cancelMatch(GoogleApiClient client, String matchId) {
        TurnBasedMatch m = matches.get(matchId);
        // auto-matching or active
        int code = code(m, m != null && m.status <= MATCH_STATUS_ACTIVE);
        if (code == STATUS_OK) {
            m.status = MATCH_STATUS_CANCELED;
            m.turnStatus = MATCH_TURN_STATUS_COMPLETE;
            m.pendingParticipantId = null;
        }
        return new PendingResult<CancelMatchResult>(new Answer(code, matchId, null));
    }

    public PendingResult<LeaveMatchResult> leaveMatch(GoogleApiClient client, String matchId) {
        return leave(client, matchId, false, null);
    }

    public PendingResult<LeaveMatchResult> leaveMatchDuringTurn(GoogleApiClient client, String matchId,
            String pendingParticipantId) {
        return leave(client, matchId, true, pendingParticipantId);
    }

    private PendingResult<LeaveMatchResult> leave(GoogleApiClient client, String matchId, boolean duringTurn,
            String pendingParticipantId) {
        TurnBasedMatch m = matches.get(matchId);
        int code = code(m, m != null && m.status <= MATCH_STATUS_ACTIVE
                && (m.turnStatus == MATCH_TURN_STATUS_MY_TURN) == duringTurn);
        if (code == STATUS_OK) {
            if (duringTurn)
                m.pendingParticipantId = pendingParticipantId;
            me(m, client).status = STATUS_LEFT;
            m.turnStatus = MATCH_TURN_STATUS_COMPLETE;
        }
        return new PendingResult<LeaveMatchResult>(new Answer(code, matchId, null));
    }

    /** The invitations for me (MATCH_TURN_STATUS_INVITED) and the matches where it is my turn. */
    public PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient client, int[] turnStatuses) {
        // Only the invited and my-turn statuses load anything and any other status is skipped,
        // while the library also loads their-turn and completed matches.
        ArrayList<Invitation> invitations = new ArrayList<Invitation>();
        ArrayList<TurnBasedMatch> myTurn = new ArrayList<TurnBasedMatch>();
        for (int s : turnStatuses) {
            if (s == MATCH_TURN_STATUS_INVITED)
                invitations.addAll(Games.Invitations.pending.values());
            if (s == MATCH_TURN_STATUS_MY_TURN)
                for (TurnBasedMatch m : matches.values())
                    if (m.turnStatus == MATCH_TURN_STATUS_MY_TURN)
                        myTurn.add(m);
        }
        return new PendingResult<LoadMatchesResult>(new Answer(STATUS_OK, null,
                new LoadMatchesResponse(new InvitationBuffer(invitations), new TurnBasedMatchBuffer(myTurn))));
    }

    private static int code(TurnBasedMatch m, boolean ok) {
        return m == null ? STATUS_MATCH_NOT_FOUND : ok ? STATUS_OK : STATUS_MATCH_ERROR_INVALID_MATCH_STATE;
    }

    /** This device's participant: the one whose player is signed in through the client. */
    private static Participant me(TurnBasedMatch m, GoogleApiClient client) {
        for (Participant p : m.getParticipants())
            if (p.getPlayer() != null && p.getPlayer().getPlayerId().equals(client.player.getPlayerId()))
                return p;
        return null;
    }
}
