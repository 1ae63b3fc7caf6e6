/*
 * MultiplayerManager's fire and create methods call these synchronously and drop them while no
 * listener is set. Every call carries the module identifier given to MultiplayerManager.create, so
 * one listener can tell several modules apart. Most events pair a success with a failure and name
 * a match, and the create calls let the game keep its own view of matches, participants and
 * avatars.
 */
package com.hg.framework;

import com.hg.framework.MultiplayerTypes.MultiplayerMatchStatus;

/**
 * The game's listener for the events of its multiplayer modules, set with
 * MultiplayerManager.setListener. The create... calls push matches, participants and avatars to
 * the game.
 */
public interface IMultiplayerListener
{
    public void onLoginSuccess(String moduleIdentifier, String playerIdentifier);
    public void onLoginFailure(String moduleIdentifier);
    public void onLogoutSuccess(String moduleIdentifier);
    public void onCloseUI(String moduleIdentifier);
    public void onInvitationReceived(String moduleIdentifier, String playerIdentifier);
    public void onInvitationRemoved(String moduleIdentifier, String invitationIdentifier);
    public void onMatchReceived(String moduleIdentifier, String matchIdentifier);
    public void onMatchRemoved(String moduleIdentifier, String matchIdentifier);
    public void onStartTurnbasedGameSuccess(String moduleIdentifier, String matchIdentifier);
    /**
     * The start and resume failures carry a boolean flag instead of a match identifier.
     */
    public void onStartTurnbasedGameFailure(String moduleIdentifier, boolean cancelled);
    public void onResumeMatchSuccess(String moduleIdentifier, String matchIdentifier);
    public void onResumeMatchFailure(String moduleIdentifier, boolean cancelled);
    public void onRequestRematchSuccess(String moduleIdentifier, String matchIdentifier);
    public void onRequestRematchFailure(String moduleIdentifier, String matchIdentifier);
    /**
     * Only a count arrives here; any match data itself comes through createTurnbasedMatch.
     */
    public void onRequestResumableMatchesSuccess(String moduleIdentifier, int matchCount);
    public void onRequestResumableMatchesFailure(String moduleIdentifier);
    public void onSendTurndataSuccess(String moduleIdentifier, String matchIdentifier);
    public void onSendTurndataFailure(String moduleIdentifier, String matchIdentifier);
    public void onFinishMatchSuccess(String moduleIdentifier, String matchIdentifier);
    public void onFinishMatchFailure(String moduleIdentifier, String matchIdentifier);
    public void onLeaveMatchSuccess(String moduleIdentifier, String matchIdentifier);
    public void onLeaveMatchFailure(String moduleIdentifier, String matchIdentifier);
    public void onCancelMatchSuccess(String moduleIdentifier, String matchIdentifier);
    public void onCancelMatchFailure(String moduleIdentifier, String matchIdentifier);
    /**
     * matchData arrives as bytes just as the backend passed them; ExampleGame's Listener reads
     * them as UTF-8 text and prints participantIdentifiers through Arrays.toString.
     */
    public void createTurnbasedMatch(String moduleIdentifier, String matchIdentifier, String[] participantIdentifiers, int activeParticipantIndex, MultiplayerMatchStatus matchStatus, byte[] matchData, boolean isRematch);
    public void createMultiplayerParticipant(String moduleIdentifier, String matchIdentifier, String playerIdentifier, String participantIdentifier, String playerName, String playerAvatar);
    /**
     * ExampleGame's Listener checks avatarData for null before it takes the length.
     */
    public void createAvatar(String moduleIdentifier, String playerIdentifier, byte[] avatarData);
}
