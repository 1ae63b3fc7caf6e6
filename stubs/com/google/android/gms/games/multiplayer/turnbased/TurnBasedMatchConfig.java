// Stand-in for the Google Play Games new-match settings: invited players, auto-match criteria,
// variant.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;

public class TurnBasedMatchConfig {
    final ArrayList<String> invitedPlayerIds = new ArrayList<String>();
    Bundle autoMatchCriteria;
    /**
     * Stays 0 without setVariant, while the library's builder defaults to
     * TurnBasedMatch.MATCH_VARIANT_DEFAULT, which is -1.
     */
    int variant;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final TurnBasedMatchConfig mConfig = new TurnBasedMatchConfig();

        public Builder addInvitedPlayers(ArrayList<String> playerIds) {
            mConfig.invitedPlayerIds.addAll(playerIds);
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            mConfig.autoMatchCriteria = criteria;
            return this;
        }

        public Builder setVariant(int variant) {
            mConfig.variant = variant;
            return this;
        }

        public TurnBasedMatchConfig build() {
            return mConfig;
        }
    }
}
