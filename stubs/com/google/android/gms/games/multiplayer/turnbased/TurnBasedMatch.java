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
    /** A match read from a buffer reads the server's record only while its buffer is open. */
    private TurnBasedMatch mRecord = this;
    private TurnBasedMatchBuffer mBuffer;

    TurnBasedMatch(String matchId, ArrayList<Participant> participants, int autoMatchSlots,
            byte[] previousData, String pendingParticipantId) {
        mMatchId = matchId;
        mParticipants = participants;
        mAutoMatchSlots = autoMatchSlots;
        mPreviousData = previousData;
        this.pendingParticipantId = pendingParticipantId;
    }

    TurnBasedMatch(TurnBasedMatch record, TurnBasedMatchBuffer buffer) {
        this(record.mMatchId, record.mParticipants, record.mAutoMatchSlots, record.mPreviousData, null);
        mRecord = record;
        mBuffer = buffer;
    }

    private TurnBasedMatch record() {
        if (mBuffer != null && mBuffer.closed)
            throw new IllegalStateException("Match read after its buffer was closed");
        return mRecord;
    }

    /** The match as it stands outside any buffer. */
    public TurnBasedMatch freeze() {
        return record();
    }

    public String getMatchId() {
        return record().mMatchId;
    }

    public ArrayList<Participant> getParticipants() {
        return record().mParticipants;
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (Participant p : mParticipants)
            ids.add(p.getParticipantId());
        return ids;
    }

    public Participant getParticipant(String participantId) {
        for (Participant p : getParticipants())
            if (p.getParticipantId().equals(participantId))
                return p;
        return null;
    }

    public String getPendingParticipantId() {
        return record().pendingParticipantId;
    }

    public int getStatus() {
        return record().status;
    }

    public int getTurnStatus() {
        return record().turnStatus;
    }

    public byte[] getData() {
        return record().data;
    }

    public byte[] getPreviousMatchData() {
        return record().mPreviousData;
    }

    public int getAvailableAutoMatchSlots() {
        return record().mAutoMatchSlots;
    }

    public boolean canRematch() {
        return record().status == MATCH_STATUS_COMPLETE && !record().rematched;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the match id is written here, while the library's match parcels all of its state.
        out.writeString(getMatchId());
    }
}
