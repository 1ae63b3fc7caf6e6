// Stand-in for the Google Play Games entry points: the players, invitations and turn-based
// multiplayer of the in-memory Games server.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class Games {
    public static final PlayersApi Players = new PlayersApi();
    public static final InvitationsApi Invitations = new InvitationsApi();
    public static final TurnBasedMultiplayer TurnBasedMultiplayer = new TurnBasedMultiplayer();

    public static class PlayersApi {
        /** The players that the server shows to this device, by player id. */
        public final HashMap<String, Player> shown = new HashMap<String, Player>();

        public Player getCurrentPlayer(GoogleApiClient client) {
            return client.player;
        }

        public String getCurrentPlayerId(GoogleApiClient client) {
            return client.player.getPlayerId();
        }
    }

    public static class InvitationsApi {
        /** The invitations for this device's player, by invitation id. */
        public final LinkedHashMap<String, Invitation> pending = new LinkedHashMap<String, Invitation>();
        public OnInvitationReceivedListener listener;

        /**
         * The client is ignored, so one listener serves all clients.
         */
        public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener l) {
            listener = l;
        }

        public void unregisterInvitationListener(GoogleApiClient client) {
            listener = null;
        }

        /** Server side: an invitation for this device's player arrives. */
        public void receive(String invitationId, Invitation invitation) {
            pending.put(invitationId, invitation);
            if (listener != null)
                listener.onInvitationReceived(invitation);
        }

        /** Server side: an invitation is withdrawn. */
        public void remove(String invitationId) {
            pending.remove(invitationId);
            if (listener != null)
                listener.onInvitationRemoved(invitationId);
        }
    }
}
