/*
 * Builds a multiplayer backend from its identifier, runs its init, and passes every backend event
 * and data push on to one static game listener. Backends call the fire methods for outcomes and
 * the create methods to push matches, participants and avatars. Each passes on the same arguments
 * at once on the calling thread, and does nothing while no listener is set. The listener must
 * therefore be set before create for anything raised during init to reach the game, and
 * ExampleGame's run sets it first.
 */
package com.hg.framework;

import com.hg.framework.MultiplayerTypes.MultiplayerMatchStatus;

import java.util.HashMap;

/**
 * Makes the multiplayer modules and hands their events, matches, participants and avatars to
 * the game's listener.
 */
public class MultiplayerManager
{

    /**
     * One listener serves all modules; the module identifier in each call lets it tell them apart.
     */
    private static IMultiplayerListener sListener;

    public static void setListener(IMultiplayerListener listener)
    {
        // Replaces any earlier listener; null makes every later event vanish without error.
        sListener = listener;
    }

    /**
     * Builds the backend that backendIdentifier names and initializes it; an unknown identifier
     * gives null.
     */
    public static MultiplayerBackend create(String moduleIdentifier, String backendIdentifier, HashMap<String, String> backendData)
    {
        MultiplayerBackend backend = null;
        // Only googleplay is known, and the match is case-sensitive; init runs inside the branch,
        // so a null return means nothing was made or initialised.
        if(backendIdentifier.equals("googleplay"))
        {
            backend = new MultiplayerBackendGooglePlay(moduleIdentifier, backendData);
            backend.init();
        }
        return backend;
    }

    public static void fireOnLoginSuccess(String moduleIdentifier, String playerIdentifier)
    {
        // Each method below checks the listener and then makes one direct call; none queues,
        // copies or reorders, so the game sees events in the order the backends fire them.
        if(sListener != null)
        {
            sListener.onLoginSuccess(moduleIdentifier, playerIdentifier);
        }
    }

    public static void fireOnLoginFailure(String moduleIdentifier)
    {
        if(sListener != null)
        {
            sListener.onLoginFailure(moduleIdentifier);
        }
    }

    public static void fireOnLogoutSuccess(String moduleIdentifier)
    {
        if(sListener != null)
        {
            sListener.onLogoutSuccess(moduleIdentifier);
        }
    }

    public static void fireOnCloseUI(String moduleIdentifier)
    {
        if(sListener != null)
        {
            sListener.onCloseUI(moduleIdentifier);
        }
    }

    public static void fireOnInvitationReceived(String moduleIdentifier, String playerIdentifier)
    {
        if(sListener != null)
        {
            sListener.onInvitationReceived(moduleIdentifier, playerIdentifier);
        }
    }

    public static void fireOnInvitationRemoved(String moduleIdentifier, String invitationIdentifier)
    {
        if(sListener != null)
        {
            sListener.onInvitationRemoved(moduleIdentifier, invitationIdentifier);
        }
    }

    public static void fireOnMatchReceived(String moduleIdentifier, String matchIdentifier)
    {
        if(sListener != null)
        {
            sListener.onMatchReceived(moduleIdentifier, matchIdentifier);
        }
    }

    public static void fireOnMatchRemoved(String moduleIdentifier, String matchIdentifier)
    {
        if(sListener != null)
        {
            sListener.onMatchRemoved(moduleIdentifier, matchIdentifier);
        }
    }

    /**
     * ExampleGame takes the match identifier from this event and expects it to be the last one
     * recorded once the picker result is handled.
     */
    public static void fireOnStartTurnbasedGameSuccess(String moduleIdentifier, String matchIdentifier)
    {
        if(sListener != null)
        {
            sListener.onStartTurnbasedGameSuccess(moduleIdentifier, matchIdentifier);
        }
    }

    /**
     * The failure carries only the cancelled flag, so the game learns no match identifier from it.
     */
    public static void fireOnStartTurnbasedGameFailure(String moduleIdentifier, boolean cancelled)
    {
        if(sListener != null)
        {
            sListener.onStartTurnbasedGameFailure(moduleIdentifier, cancelled);
        }
    }

    public static void fireOnResumeMatchSuccess(String moduleIdentifier, String matchIdentifier)
    {
        if(sListener != null)
        {
            sListener.onResumeMatchSuccess(moduleIdentifier, matchIdentifier);
        }
    }

    public static void fireOnResumeMatchFailure(String moduleIdentifier, boolean cancelled)
    {
        if(sListener != null)
        {
            sListener.onResumeMatchFailure(moduleIdentifier, cancelled);
        }
    }

    /**
     * A rematch success and a rematch failure both name the match, unlike the start and resume
     * failures.
     */
    public static void fireOnRequestRematchSuccess(String moduleIdentifier, String matchIdentifier)
    {
        if(sListener != null)
        {
            sListener.onRequestRematchSuccess(moduleIdentifier, matchIdentifier);
        }
    }

    public static void fireOnRequestRematchFailure(String moduleIdentifier, String matchIdentifier)
    {
        if(sListener != null)
        {
            sListener.onRequestRematchFailure(moduleIdentifier, matchIdentifier);
        }
    }

    /**
     * Only a count is passed; the matches themselves can reach the game only through
     * createTurnbasedMatch, the one call here that carries match data.
     */
    public static void fireOnRequestResumableMatchesSuccess(String moduleIdentifier, int matchCount)
    {
        if(sListener != null)
        {
            sListener.onRequestResumableMatchesSuccess(moduleIdentifier, matchCount);
        }
    }

    public static void fireOnRequestResumableMatchesFailure(String moduleIdentifier)
    {
        if(sListener != null)
        {
            sListener.onRequestResumableMatchesFailure(moduleIdentifier);
        }
    }

    /**
     * Success and failure for send, finish, leave and cancel all carry the match identifier, so
     * the game can tie either outcome to its match.
     */
    public static void fireOnSendTurndataSuccess(String moduleIdentifier, String matchIdentifier)
    {
        if(sListener != null)
        {
            sListener.onSendTurndataSuccess(moduleIdentifier, matchIdentifier);
        }
    }

    public static void fireOnSendTurndataFailure(String moduleIdentifier, String matchIdentifier)
    {
        if(sListener != null)
        {
            sListener.onSendTurndataFailure(moduleIdentifier, matchIdentifier);
        }
    }

    public static void fireOnFinishMatchSuccess(String moduleIdentifier, String matchIdentifier)
    {
        if(sListener != null)
        {
            sListener.onFinishMatchSuccess(moduleIdentifier, matchIdentifier);
        }
    }

    public static void fireOnFinishMatchFailure(String moduleIdentifier, String matchIdentifier)
    {
        if(sListener != null)
        {
            sListener.onFinishMatchFailure(moduleIdentifier, matchIdentifier);
        }
    }

    public static void fireOnLeaveMatchSuccess(String moduleIdentifier, String matchIdentifier)
    {
        if(sListener != null)
        {
            sListener.onLeaveMatchSuccess(moduleIdentifier, matchIdentifier);
        }
    }

    public static void fireOnLeaveMatchFailure(String moduleIdentifier, String matchIdentifier)
    {
        if(sListener != null)
        {
            sListener.onLeaveMatchFailure(moduleIdentifier, matchIdentifier);
        }
    }

    public static void fireOnCancelMatchSuccess(String moduleIdentifier, String matchIdentifier)
    {
        if(sListener != null)
        {
            sListener.onCancelMatchSuccess(moduleIdentifier, matchIdentifier);
        }
    }

    public static void fireOnCancelMatchFailure(String moduleIdentifier, String matchIdentifier)
    {
        if(sListener != null)
        {
            sListener.onCancelMatchFailure(moduleIdentifier, matchIdentifier);
        }
    }

    public static void createTurnbasedMatch(String moduleIdentifier, String matchIdentifier, String[] participantIdentifiers, int activeParticipantIndex, MultiplayerMatchStatus matchStatus, byte[] matchData, boolean isRematch)
    {
        if(sListener != null)
        {
            // matchData and participantIdentifiers go on as the same references, so a listener
            // that keeps them sees any later change the backend makes to those arrays.
            sListener.createTurnbasedMatch(moduleIdentifier, matchIdentifier, participantIdentifiers, activeParticipantIndex, matchStatus, matchData, isRematch);
        }
    }

    public static void createMultiplayerParticipant(String moduleIdentifier, String matchIdentifier, String playerIdentifier, String participantIdentifier, String playerName, String playerAvatar)
    {
        if(sListener != null)
        {
            // playerAvatar is passed as a string here; image bytes come separately through
            // createAvatar.
            sListener.createMultiplayerParticipant(moduleIdentifier, matchIdentifier, playerIdentifier, participantIdentifier, playerName, playerAvatar);
        }
    }

    public static void createAvatar(String moduleIdentifier, String playerIdentifier, byte[] avatarData)
    {
        if(sListener != null)
        {
            // ExampleGame's Listener keeps this array and records its length, or null when no data
            // came.
            sListener.createAvatar(moduleIdentifier, playerIdentifier, avatarData);
        }
    }
}
