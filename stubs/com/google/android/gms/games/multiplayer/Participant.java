// Stand-in for a participant of a Google Play Games match: its seat id, name, status and, when
// the server shows it, its player.
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

import com.google.android.gms.games.Player;

public class Participant {
    public static final int STATUS_NOT_INVITED_YET = 0;
    public static final int STATUS_INVITED = 1;
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_DECLINED = 3;
    public static final int STATUS_LEFT = 4;
    public static final int STATUS_FINISHED = 5;
    public static final int STATUS_UNRESPONSIVE = 6;

    private final String mParticipantId;
    private final Player mPlayer;
    private final String mDisplayName;

    /** Changed by the server as the match goes on. */
    public int status;

    public Participant(String participantId, Player player, String displayName, int status) {
        mParticipantId = participantId;
        mPlayer = player;
        mDisplayName = displayName;
        this.status = status;
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Uri getIconImageUri() {
        return mPlayer != null ? mPlayer.getIconImageUri() : null;
    }

    public int getStatus() {
        return status;
    }
}
