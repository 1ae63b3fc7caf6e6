// Stand-in for the Google Play Games answer to a match load: invitations and my-turn matches.
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.multiplayer.InvitationBuffer;

public class LoadMatchesResponse {
    private final InvitationBuffer mInvitations;
    private final TurnBasedMatchBuffer mMyTurnMatches;

    LoadMatchesResponse(InvitationBuffer invitations, TurnBasedMatchBuffer myTurnMatches) {
        mInvitations = invitations;
        mMyTurnMatches = myTurnMatches;
    }

    public InvitationBuffer getInvitations() {
        return mInvitations;
    }

    public TurnBasedMatchBuffer getMyTurnMatches() {
        return mMyTurnMatches;
    }
}
