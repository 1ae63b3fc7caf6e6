// Stand-in for the Google Play services API client: it carries the player signed in through it
// (null while signed out).
package com.google.android.gms.common.api;

import com.google.android.gms.games.Player;

public class GoogleApiClient {
    public Player player;
}
