// Stand-in for a Google Play Games invitation: who sent it.
package com.google.android.gms.games.multiplayer;

public class Invitation {
    private final Participant mInviter;

    public Invitation(Participant inviter) {
        mInviter = inviter;
    }

    public Participant getInviter() {
        return mInviter;
    }
}
