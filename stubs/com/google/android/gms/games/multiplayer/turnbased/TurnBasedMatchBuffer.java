// Stand-in for a Google Play Games buffer of loaded matches.
package com.google.android.gms.games.multiplayer.turnbased;

import java.util.ArrayList;

/**
 * Each get wraps anew; close clears the list.
 */
public class TurnBasedMatchBuffer {
    private final ArrayList<TurnBasedMatch> mMatches;
    boolean closed;

    TurnBasedMatchBuffer(ArrayList<TurnBasedMatch> matches) {
        mMatches = matches;
    }

    public int getCount() {
        return mMatches.size();
    }

    public TurnBasedMatch get(int i) {
        return new TurnBasedMatch(mMatches.get(i), this);
    }

    public void close() {
        mMatches.clear();
        closed = true;
    }
}
