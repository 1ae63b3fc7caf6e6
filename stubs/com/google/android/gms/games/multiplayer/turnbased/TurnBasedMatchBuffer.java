// Stand-in for a Google Play Games buffer of loaded matches.
package com.google.android.gms.games.multiplayer.turnbased;

import java.util.ArrayList;

public class TurnBasedMatchBuffer {
    private final ArrayList<TurnBasedMatch> mMatches;

    TurnBasedMatchBuffer(ArrayList<TurnBasedMatch> matches) {
        mMatches = matches;
    }

    public int getCount() {
        return mMatches.size();
    }

    public TurnBasedMatch get(int i) {
        return mMatches.get(i);
    }

    public void close() {
        mMatches.clear();
    }
}
