// Stand-in for a Google Play Games turn-based match: the in-memory server's own record of it, which
// the server changes as the match goes on; it is parcelled by its id.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;

import java.util.ArrayList;

public class TurnBasedMatch implements Parcelable {
    public static final int MATCH_STATUS_AUTO_MATCHING = 0;
    public static final int MATCH_STATUS_ACTIVE = 1;
    public static final int MATCH_STATUS_COMPLETE = 2;
    public static final int MATCH_STATUS_EXPIRED = 3;
    public static final int MATCH_STATUS_CANCELED = 4;

    public static final int MATCH_TURN_STATUS_INVITED = 0;
    public static final int MATCH_TURN_STATUS_MY_TURN = 1;
    public static final int MATCH_TURN_STATUS_THEIR_TURN = 2;
    public static final int MATCH_TURN_STATUS_COMPLETE = 3;

    private final String mMatchId;
    private final ArrayList<Participant> mParticipants;
    private final int mAutoMatchSlots;
    private final byte[] mPreviousData;

    int status = MATCH_STATUS_ACTIVE;
    /** The turn status as this device's player sees it. */
    int turnStatus = MATCH_TURN_STATUS_MY_TURN;
    String pendingParticipantId;
    byte[] data;
    ParticipantResult[] results;
    boolean rematched;
    /** Server state: the variant that the match's config gave. */
    public int variant;

    TurnBasedMatch(String matchId, ArrayList<Participant> participants, int autoMatchSlots,
            byte[] previousData, String pendingParticipantId) {
        mMatchId = matchId;
        mParticipants = participants;
        mAutoMatchSlots = autoMatchSlots;
        mPreviousData = previousData;
        this.pendingParticipantId = pendingParticipantId;
    }

    public String getMatchId() {
        return mMatchId;
    }

    public ArrayList<Participant> getParticipants() {
        return mParticipants;
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (Participant p : mParticipants)
            ids.add(p.getParticipantId());
        return ids;
    }

    public Participant getParticipant(String participantId) {
        for (Participant p : mParticipants)
            if (p.getParticipantId().equals(participantId))
                return p;
        return null;
    }

    public String getPendingParticipantId() {
        return pendingParticipantId;
    }

    public int getStatus() {
        return status;
    }

    public int getTurnStatus() {
        return turnStatus;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getPreviousMatchData() {
        return mPreviousData;
    }

    public int getAvailableAutoMatchSlots() {
        return mAutoMatchSlots;
    }

    public boolean canRematch() {
        return status == MATCH_STATUS_COMPLETE && !rematched;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mMatchId);
    }
}
