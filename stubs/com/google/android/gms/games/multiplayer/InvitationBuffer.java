// Stand-in for a Google Play Games buffer of loaded invitations.
package com.google.android.gms.games.multiplayer;

import java.util.ArrayList;

public class InvitationBuffer {
    private final ArrayList<Invitation> mInvitations;

    public InvitationBuffer(ArrayList<Invitation> invitations) {
        mInvitations = invitations;
    }

    public int getCount() {
        return mInvitations.size();
    }

    public void close() {
        mInvitations.clear();
    }
}
