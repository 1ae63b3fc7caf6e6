/*
 * Holds one participant's id, match outcome and rank. The fields are set once in the constructor
 * and only read back through the getters. In GooglePlayTest the winner gets rank 1 and the loser
 * rank 2.
 */
package com.hg.framework;

import com.hg.framework.MultiplayerTypes.MultiplayerMatchResult;

/**
 * The result of one participant, which the game hands to finishTurnBasedGame.
 */
public class MultiplayerParticipantResult
{
    private final String mParticipantId;
    private final MultiplayerMatchResult mResult;
    private final int mRank;

    public MultiplayerParticipantResult(String participantId, MultiplayerMatchResult result, int rank)
    {
        mParticipantId = participantId;
        mResult = result;
        mRank = rank;
    }

    public String getParticipantId()
    {
        return mParticipantId;
    }

    public MultiplayerMatchResult getResult()
    {
        return mResult;
    }

    public int getRank()
    {
        return mRank;
    }
}
