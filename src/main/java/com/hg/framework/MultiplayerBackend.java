/*
 * The void calls report their outcome through MultiplayerManager's fire methods, as ExampleGame
 * shows when it reads the start result from the listener. canRematch, getParticipantStatus and
 * getPendingMatch answer directly.
 */
package com.hg.framework;

import com.hg.framework.MultiplayerTypes.MultiplayerParticipantState;

import java.util.ArrayList;

/**
 * A multiplayer module, made by MultiplayerManager.create.
 */
public interface MultiplayerBackend
{
    public void init();
    public void dispose();
    public void login();
    public void logout();
    public void startTurnBasedGame(boolean allowAutoMatch, int minOpponents, int maxOpponents, long exclusiveMask, int variantMask);
    public void checkGames();
    public void requestResumableMatches();
    public void sendTurnData(String matchId, String participantId, byte[] data);
    /**
     * In ExampleGame's use, resultList holds one MultiplayerParticipantResult for each
     * participant.
     */
    public void finishTurnBasedGame(String matchId, byte[] data, ArrayList<MultiplayerParticipantResult> resultList);
    public void leaveTurnBasedGame(String matchId);
    public void cancelTurnBasedGame(String matchId);
    public void requestAvatar(String playerIdentifier, String imageUrl, boolean loadFallbackAvatar);
    public boolean canRematch(String matchIdentifier);
    public void requestRematch(String matchIdentifier);
    public MultiplayerParticipantState getParticipantStatus(String matchId, String participantId);
    public String getPendingMatch();
}
