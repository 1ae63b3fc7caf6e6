// Stand-in for the Google Play Games multiplayer extras' names.
package com.google.android.gms.games.multiplayer;

public interface Multiplayer {
    String EXTRA_TURN_BASED_MATCH = "turnbased_match";
    String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
    String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
}
