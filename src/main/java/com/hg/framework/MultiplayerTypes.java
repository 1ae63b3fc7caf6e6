/*
 * Groups the three enums as nested types, so callers can import them one at a time. The first
 * constant of each is a none or unknown value, and GooglePlayTest gets PARTICIPANT_STATUS_UNKNOWN
 * back for an unknown match or participant.
 */
package com.hg.framework;

/**
 * The match results, match states and participant states that multiplayer modules share with
 * the game.
 */
public class MultiplayerTypes
{
    public enum MultiplayerMatchResult
    {
        MATCH_RESULT_NONE,
        MATCH_RESULT_WIN,
        MATCH_RESULT_LOSS,
        MATCH_RESULT_TIE
    }

    /**
     * GooglePlayTest sees matches take MY_TURN, THEIR_TURN, COMPLETE and CANCELED.
     */
    public enum MultiplayerMatchStatus
    {
        MATCH_STATUS_UNKNOWN,
        MATCH_STATUS_MY_TURN,
        MATCH_STATUS_THEIR_TURN,
        MATCH_STATUS_CANCELED,
        MATCH_STATUS_COMPLETE,
        MATCH_STATUS_EXPIRED
    }

    public enum MultiplayerParticipantState
    {
        PARTICIPANT_STATUS_UNKNOWN,
        PARTICIPANT_STATUS_NOT_INVITED_YET,
        PARTICIPANT_STATUS_INVITED,
        PARTICIPANT_STATUS_JOINED,
        PARTICIPANT_STATUS_DECLINED,
        PARTICIPANT_STATUS_LEFT,
        PARTICIPANT_STATUS_FINISHED,
        PARTICIPANT_STATUS_UNRESPONSIVE
    }
}
