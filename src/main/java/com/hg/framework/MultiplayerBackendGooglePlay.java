/*
 * Bridges the framework's multiplayer calls to Google Play Games turn-based matches, invitations
 * and player avatars, and reports every outcome back through MultiplayerManager events. Sign-in
 * goes through a GameHelper obtained in init, and most operations first check isAuthorized, firing
 * the matching failure event when it does not hold. Matches from the opponent picker, the inbox,
 * load requests, rematches and update listeners are cached in knownMatches, and createNativeMatch
 * pushes each one to the native side together with its participants. sendTurnData,
 * finishTurnBasedGame, leaveTurnBasedGame, canRematch and getParticipantStatus then look matches
 * up in that cache by id. Participant identifiers that carry the match id as a prefix are stripped
 * back to the raw participant id before being passed to the Play Games API.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchBuffer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.CancelMatchResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.InitiateMatchResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LeaveMatchResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchesResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult;
import com.google.games.GameHelper;
import com.hg.framework.MultiplayerTypes.MultiplayerMatchResult;
import com.hg.framework.MultiplayerTypes.MultiplayerMatchStatus;
import com.hg.framework.MultiplayerTypes.MultiplayerParticipantState;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * {@link MultiplayerBackend} implementation for Google Play Games Services. This
 * class handles all actions from native calls that are related to multiplayer
 * games and forwards events back to {@link MultiplayerManager}.
 */
public class MultiplayerBackendGooglePlay implements GameHelper.GameHelperListener,
        IActivityResultListener, MultiplayerBackend {

    /**
     * Backend data key for the debug-log switch; the constructor reads it with a default of false,
     * so logging stays off unless the key is set.
     */
    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS =
            "googleplay.debug.logs";

    /**
     * Tag used by every Log.i call in this class.
     */
    public static final String LOG_TAG = "MultiplayerBackend-GooglePlay";

    public static String MATCH_VARIANT = "internal_match_variant";

    /**
     * Set in init from the shared GooglePlayServicesWrapper; stays null before init, and
     * isAuthorized treats null as not signed in.
     */
    private GameHelper mGameHelper = null;

    /**
     * Request code for the opponent picker activity; onActivityResult compares the incoming
     * requestCode against it to route the result.
     */
    private int activityResultSelectPlayers = 0;

    /**
     * Request code for the match inbox activity, compared in onActivityResult in the same way.
     */
    private int activityResultCheckGames = 0;

    /** Bitmasks for auto-matches are stored until the plugin returns. */
    private Vector<Long> pendingBitmask = new Vector<Long>();

    /**
     * Match variants for auto-matches are stored until the plugin returns.
     */
    private Vector<Integer> pendingVariant = new Vector<Integer>();

    /** Whether the event listeners are already added. */
    public boolean listenersRegistered = false;

    /** A collection of all known turn based matches. */
    private HashMap<String, TurnBasedMatch> knownMatches = 
            new HashMap<String, TurnBasedMatch>();

    /**
     * Keeps references to the image listeners so they don't get garbage collected
     * before their callbacks are called.
     */
    private ArrayList<Object> listeners = new ArrayList<Object>();

    /**
     * Identifier passed as the first argument of every MultiplayerManager call, so native code can
     * tell which backend an event came from.
     */
    private final String mModuleIdentifier;
    private final boolean mEnableDebugLogs;

    /**
     * Created once on the first successful sign-in and registered with the API client; dispose
     * unregisters it by client.
     */
    private OnInvitationReceivedListener invitationListener;
    /**
     * Created on the first successful sign-in; it caches received matches and forwards removals.
     */
    private OnTurnBasedMatchUpdateReceivedListener matchUpdateListener;

    /**
     * Reads only the debug-log flag from backendData; no Play Games client exists until init runs.
     */
    public MultiplayerBackendGooglePlay(String moduleIdentifier, 
            HashMap<String, String> backendData) {
        mModuleIdentifier = moduleIdentifier;
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(
                BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
    }

    /* MultiplayerBackend implementation */

    @Override
    public void init() {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): init()");
        // Two listener registrations give two request codes. onActivityResult relies on them to
        // tell picker results from inbox results, because this object receives both.
        activityResultSelectPlayers = PluginRegistry.registerActivityResultListener(this);
        activityResultCheckGames = PluginRegistry.registerActivityResultListener(this);

        // The helper is shared through the wrapper, so sign-in state and the API client come from
        // it rather than being owned here.
        mGameHelper = GooglePlayServicesWrapper.getInstance().attachClient(this);
    }

    @Override
    public void dispose() {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): dispose()");
        // Unregistering needs a connected client, so it runs only while signed in; detaching and
        // dropping the request codes happen in every case.
        if (isAuthorized()) {
            Games.Invitations.unregisterInvitationListener(mGameHelper.getApiClient());
            Games.TurnBasedMultiplayer.unregisterMatchUpdateListener(mGameHelper.getApiClient());
        }
        GooglePlayServicesWrapper.getInstance().detachClient(this);
        PluginRegistry.unregisterActivityResultListener(activityResultSelectPlayers);
        PluginRegistry.unregisterActivityResultListener(activityResultCheckGames);
    }

    @Override
    public void login() {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): login()");

        // With no helper (init not called), login fails at once rather than waiting for a callback
        // that would never come.
        if (mGameHelper != null) {
            mGameHelper.beginUserInitiatedSignIn();
        } else {
            MultiplayerManager.fireOnLoginFailure(mModuleIdentifier);
        }
    }

    @Override
    public void onSignInFailed() {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): onSignInFailed()");
        // Any failed sign-in, user-initiated or automatic, reaches native code as a login failure.
        MultiplayerManager.fireOnLoginFailure(mModuleIdentifier);
    }

    @Override
    public void onPlayServicesWillStop() {
        // nothing to do
    }

    @Override
    public void onSignOut() {
        MultiplayerManager.fireOnLogoutSuccess(mModuleIdentifier);
    }

    @Override
    public void onClosedUI() {
        MultiplayerManager.fireOnCloseUI(mModuleIdentifier);
    }

    @Override
    public void onSignInSucceeded(GameHelper helper) {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): onSignInSucceeded()");
        // The listeners and the current player are read only when the helper's client is present
        // and signed in; otherwise the final line reports a login failure.
        if (isAuthorized()) {
            // The flag stops repeated sign-ins from registering a second pair of listeners on the
            // client.
            if (!listenersRegistered) {
                matchUpdateListener = new OnTurnBasedMatchUpdateReceivedListener() {
                    @Override
                    public void onTurnBasedMatchRemoved(String matchId) {
                        if (mEnableDebugLogs)
                            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): onTurnBasedMatchRemoved(" + matchId + ")");
                        MultiplayerManager.fireOnMatchRemoved(mModuleIdentifier, matchId);
                    }

                    @Override
                    public void onTurnBasedMatchReceived(TurnBasedMatch match) {
                        if (mEnableDebugLogs)
                            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): onTurnBasedMatchReceived(" + match + ")");
                        // A received match is cached before it is pushed, so later sendTurnData or
                        // finish calls for this id can find it.
                        if (match != null) {
                            knownMatches.put(match.getMatchId(), match);
                            createNativeMatch(match, false);
                            MultiplayerManager.fireOnMatchReceived(mModuleIdentifier, match.getMatchId());
                        }
                    }
                };
                Games.TurnBasedMultiplayer.registerMatchUpdateListener(helper.getApiClient(), matchUpdateListener);

                invitationListener = new OnInvitationReceivedListener() {
                    @Override
                    public void onInvitationRemoved(String invitationId) {
                        if (mEnableDebugLogs)
                            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): onInvitationRemoved(" + invitationId + ")");
                        MultiplayerManager.fireOnInvitationRemoved(mModuleIdentifier, invitationId);
                    }

                    @Override
                    public void onInvitationReceived(Invitation invitation) {
                        if (mEnableDebugLogs)
                            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): onInvitationReceived(" + invitation + ")");
                        // Only invitations with an inviter produce an event; createNativePlayer is
                        // given no match, so a pseudo player's identifier here is the bare
                        // participant id.
                        if (invitation.getInviter() != null) {
                            String playerIdentifier = createNativePlayer(invitation.getInviter(), null);
                            if (playerIdentifier != null) // get rid of possible NPEs
                                MultiplayerManager.fireOnInvitationReceived(mModuleIdentifier, playerIdentifier);
                        }
                    }
                };
                Games.Invitations.registerInvitationListener(helper.getApiClient(), invitationListener);

                listenersRegistered = true;
            }

            // The local player is registered with empty participant and match ids; login success
            // is reported only if the client can return that player.
            Player p = Games.Players.getCurrentPlayer(helper.getApiClient());
            if (p != null) {
                createNativePlayer(p, "", "");
                MultiplayerManager.fireOnLoginSuccess(mModuleIdentifier, p.getPlayerId());
                return;
            }
        }
        MultiplayerManager.fireOnLoginFailure(mModuleIdentifier);
    }

    @Override
    public void logout() {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): logout()");

        // The logout success event fires even when no helper exists, so native code always sees
        // the logout complete.
        if (mGameHelper != null) {
            mGameHelper.signOut();
        }
        MultiplayerManager.fireOnLogoutSuccess(mModuleIdentifier);
    }

    @Override
    public void startTurnBasedGame(boolean allowAutoMatch,
                                   int minOpponents, int maxOpponents, 
                                   long exclusiveMask, int variantMask) {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): startTurnBasedGame()");
        // Not being signed in is reported as a non-cancel failure (false), the same flag used when
        // the picker returns no data.
        if (isAuthorized()) {
            // store the bitmask for the activity
            pendingBitmask.add(exclusiveMask);

            // A variant mask of 0 is queued as -1, the value the library uses for the default
            // variant. The value is passed to setVariant once the picker returns.
            if (variantMask == 0)
                pendingVariant.add(-1);
            else
                pendingVariant.add(variantMask);

            // The mask and variant were queued before launching, so onActivityResult takes them
            // from the front of the queues in launch order; for example, two calls with masks 4
            // then 8 give the first returning picker mask 4.
            Intent intent = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(
                    mGameHelper.getApiClient(), minOpponents, maxOpponents, allowAutoMatch);
            getActivity().startActivityForResult(intent, activityResultSelectPlayers);
        } else {
            MultiplayerManager.fireOnStartTurnbasedGameFailure(mModuleIdentifier, false);
        }
    }

    @Override
    public void checkGames() {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): checkGames()");
        // When not signed in nothing is launched and no event is fired.
        if (isAuthorized()) {
            Intent intent = Games.TurnBasedMultiplayer.getInboxIntent(mGameHelper.getApiClient());
            FrameworkWrapper.getActivity().startActivityForResult(intent, activityResultCheckGames);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
        // A picker that returns without a match drops what its startTurnBasedGame queued.
        if (requestCode == activityResultSelectPlayers && (resultCode != Activity.RESULT_OK || data == null)
                && pendingBitmask.size() > 0) {
            // Both queues are popped together so mask and variant entries stay paired for the next
            // picker result.
            pendingBitmask.remove(0);
            pendingVariant.remove(0);
        }
        // A sign-out result from any Games activity goes to the helper first and skips match
        // handling, even when it came from the picker or inbox.
        if (resultCode == GamesActivityResultCodes.RESULT_SIGN_OUT) {
            mGameHelper.checkForSignOut(resultCode);

        } else if (requestCode == activityResultSelectPlayers) {
            // opponent selection result
            if (resultCode != Activity.RESULT_OK) {
                // A non-OK result counts as the user backing out, reported with the flag set to
                // true; a missing data intent is reported with false.
                MultiplayerManager.fireOnStartTurnbasedGameFailure(mModuleIdentifier, true);
            } else if (data == null) {
                MultiplayerManager.fireOnStartTurnbasedGameFailure(mModuleIdentifier, false);
            } else {
                // get the invitee list
                final ArrayList<String> invitees = data
                        .getStringArrayListExtra("players");

                // An auto-match minimum of 0 (the default when the extra is absent) means the user
                // picked no random opponents, so no auto-match criteria are built below.
                final int minAutoMatchPlayers = data.getIntExtra(
                        Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);

                final int maxAutoMatchPlayers = data.getIntExtra(
                        Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

                long exclusiveMask;
                // Empty queues fall back to mask 0 and the default variant, so a picker result
                // without a queued request still creates a match.
                if (pendingBitmask.size() == 0) {
                    exclusiveMask = 0;
                } else {
                    exclusiveMask = pendingBitmask.remove(0);
                }

                int variant;
                if (pendingVariant.size() == 0) {
                    variant = -1;
                } else {
                    variant = pendingVariant.remove(0);
                }

                final Bundle autoMatchCriteria;

                // For example, a picker result asking for 1 to 2 random opponents with queued mask
                // 4 gives criteria (1, 2, 4); a result with no auto-match players leaves the
                // criteria null.
                if (minAutoMatchPlayers > 0) {
                    // Turn on the random match option.
                    autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                            minAutoMatchPlayers, maxAutoMatchPlayers,
                            exclusiveMask);
                } else {
                    autoMatchCriteria = null;
                }

                // build the turn based match config
                TurnBasedMatchConfig tbmc = TurnBasedMatchConfig.builder()
                        .addInvitedPlayers(invitees)
                        .setAutoMatchCriteria(autoMatchCriteria)
                        .setVariant(variant)
                        .build();

                // create the match on Google's backend
                PendingResult<InitiateMatchResult> result = Games.TurnBasedMultiplayer
                        .createMatch(mGameHelper.getApiClient(), tbmc);

                // The match is created asynchronously; success or failure reaches native code only
                // from this callback.
                result.setResultCallback(new ResultCallback<InitiateMatchResult>() {

                    @Override
                    public void onResult(InitiateMatchResult result) {
                        int statusCode = result.getStatus().getStatusCode();
                        TurnBasedMatch match = result.getMatch();
                        if (mEnableDebugLogs)
                            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): onTurnBasedMatchInitiated(" + statusCode + ", " + match + ")");

                        // Both a non-null match and STATUS_OK are required; the match is cached
                        // and pushed before the success event so native code can already read it.
                        if (match != null && statusCode == GamesStatusCodes.STATUS_OK) {
                            knownMatches.put(match.getMatchId(), match);

                            createNativeMatch(match, false);
                            MultiplayerManager.fireOnStartTurnbasedGameSuccess(mModuleIdentifier, match.getMatchId());
                        } else {
                            MultiplayerManager.fireOnStartTurnbasedGameFailure(mModuleIdentifier, false);
                        }
                    }
                });
            }
        } else if (requestCode == activityResultCheckGames) {
            // Inbox results follow the same pattern: non-OK means the user left the inbox (true),
            // missing data is a plain failure (false).
            if (resultCode != Activity.RESULT_OK) {
                MultiplayerManager.fireOnResumeMatchFailure(mModuleIdentifier, true);
            } else if (data == null) {
                MultiplayerManager.fireOnResumeMatchFailure(mModuleIdentifier, false);
            } else {
                // The selected match comes as a parcelable extra of the result intent.
                TurnBasedMatch match = data.getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);

                if (match != null) {
                    // update our match store
                    knownMatches.put(match.getMatchId(), match);

                    // If the status maps to UNKNOWN, the match is cached but nothing is pushed and
                    // no event fires.
                    MultiplayerMatchStatus status = mapMatchStatus(match.getStatus(), match.getTurnStatus());
                    if (status != MultiplayerMatchStatus.MATCH_STATUS_UNKNOWN) {
                        // Expired matches are always resumed with their current data, skipping the
                        // rematch check.
                        if (status == MultiplayerMatchStatus.MATCH_STATUS_EXPIRED) {
                            createNativeMatch(match, false);
                            MultiplayerManager.fireOnResumeMatchSuccess(mModuleIdentifier, match.getMatchId());
                        } else {
                            // No current data but previous data means a rematch that nobody has
                            // played yet, so the previous match data is pushed and a rematch
                            // success is reported.
                            if (match.getData() == null && match.getPreviousMatchData() != null) {
                                createNativeMatch(match, true);
                                MultiplayerManager.fireOnRequestRematchSuccess(mModuleIdentifier, match.getMatchId());
                            } else {
                                createNativeMatch(match, false);
                                MultiplayerManager.fireOnResumeMatchSuccess(mModuleIdentifier, match.getMatchId());
                            }
                        }
                    }
                } else {
                    MultiplayerManager.fireOnResumeMatchFailure(mModuleIdentifier, false);
                }
            }
        }
    }

    @Override
    public void requestResumableMatches() {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): requestTurnbasedMatches()");
        if (isAuthorized()) {
            // Only matches where it is the local player's turn or where the player is invited are
            // requested; matches waiting on opponents are not loaded here.
            PendingResult<LoadMatchesResult> result = Games.TurnBasedMultiplayer
                    .loadMatchesByStatus(mGameHelper.getApiClient(), new int[] {
                            TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN,
                            TurnBasedMatch.MATCH_TURN_STATUS_INVITED,
                    });

            result.setResultCallback(new ResultCallback<LoadMatchesResult>() {
                @Override
                public void onResult(LoadMatchesResult result) {
                    int statusCode = result.getStatus().getStatusCode();
                    LoadMatchesResponse response = result.getMatches();
                    if (mEnableDebugLogs)
                        Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): onTurnBasedMatchesLoaded(" + statusCode + ", " + response + ")");
                    // On failure no match is touched and only the failure event fires.
                    if (statusCode != GamesStatusCodes.STATUS_OK) {
                        MultiplayerManager.fireOnRequestResumableMatchesFailure(mModuleIdentifier);
                        listeners.remove(this);
                    } else {
                        // The count reported to native code adds invitations and my-turn matches,
                        // but only the my-turn matches are pushed. For example, 2 invitations and
                        // 3 my-turn matches report 5 and push 3.
                        int bufferCount = 0;
                        // Invitation entries are only counted; the buffer is closed straight away
                        // because nothing else reads it.
                        InvitationBuffer invites = response.getInvitations();
                        bufferCount += invites.getCount();

                        // close the invitation buffer
                        invites.close();

                        // Matches in the buffer are only readable until buffer.close() below, so
                        // the push to native code must happen inside this loop.
                        TurnBasedMatchBuffer buffer = response.getMyTurnMatches();
                        bufferCount += buffer.getCount();

                        // The count is read once; a null entry is skipped but still included in
                        // bufferCount.
                        int n = buffer.getCount();
                        for (int i = 0; i < n; i++) {
                            TurnBasedMatch match = buffer.get(i);
                            if (match != null) {
                                if (mEnableDebugLogs) {
                                    Log.i(LOG_TAG, " - got match " + i + ":");
                                    Log.i(LOG_TAG, "   - match.id: " + match.getMatchId());
                                    for (Participant pp : match.getParticipants()) {
                                        Log.i(LOG_TAG, "   - match.participant.id: " + pp.getParticipantId());
                                        Log.i(LOG_TAG, "   - match.participant.status: " + pp.getStatus());
                                    }
                                }

                                // update our match store; the frozen match outlives the buffer
                                knownMatches.put(match.getMatchId(), match.freeze());

                                // push the match to the native part
                                createNativeMatch(match, false);
                            }
                        }

                        // close the buffer
                        buffer.close();

                        // After the loaded matches, any match the helper holds is also cached and
                        // pushed before the success event fires.
                        getPendingMatch();

                        MultiplayerManager.fireOnRequestResumableMatchesSuccess(mModuleIdentifier, bufferCount);
                    }
                }
            });
        } else {
            MultiplayerManager.fireOnRequestResumableMatchesFailure(mModuleIdentifier);
        }
    }

    @Override
    public void sendTurnData(final String matchId, String participantId, byte[] data) {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): sendTurnData(" + matchId + ", " + participantId + ", " + data.length + ")");
        if (isAuthorized()) {
            // Turns can be sent only for matches already in the cache; an unknown id fails without
            // contacting the service.
            TurnBasedMatch match = knownMatches.get(matchId);
            if (match != null) {
                // An inactive match is handed to finishTurnBasedGame with no data and no results
                // instead of sending a turn.
                if (match.getStatus() == TurnBasedMatch.MATCH_STATUS_ACTIVE) {
                    // An empty participant id asks getNextParticipant to choose who moves next; a
                    // given id has its match-id prefix stripped, for example match "M1" and id
                    // "M1p_2" give "p_2".
                    if (participantId == null || participantId.length() == 0) {
                        participantId = getNextParticipant(matchId);
                    } else {
                        participantId = participantId.replace(matchId, "");
                    }

                    // Exceptions thrown while starting the request become a send failure instead
                    // of propagating to the caller.
                    try {
                        PendingResult<UpdateMatchResult> result = Games.TurnBasedMultiplayer
                                .takeTurn(mGameHelper.getApiClient(), matchId, data, participantId);

                        result.setResultCallback(new ResultCallback<UpdateMatchResult>() {
                            @Override
                            public void onResult(UpdateMatchResult result) {
                                int statusCode = result.getStatus().getStatusCode();
                                TurnBasedMatch match = result.getMatch();

                                if (mEnableDebugLogs)
                                    Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): onTurnBasedMatchUpdated(" + statusCode + ", " + match + ")");

                                // A deferred network error is treated like success: the turn is
                                // queued by the library, so native code gets the success event.
                                if (statusCode == GamesStatusCodes.STATUS_OK ||
                                        statusCode == GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_DEFERRED) {
                                    if (match != null)
                                        createNativeMatch(match, false);
                                    MultiplayerManager.fireOnSendTurndataSuccess(mModuleIdentifier, matchId);
                                } else {
                                    MultiplayerManager.fireOnSendTurndataFailure(mModuleIdentifier, matchId);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // The failure event carries the caller's match id, which may be null when
                        // this path is reached.
                        MultiplayerManager.fireOnSendTurndataFailure(mModuleIdentifier, matchId);
                    }
                } else {
                    // the game has finished (this is a failsafe condition here)
                    finishTurnBasedGame(matchId, null, null);
                }
            } else {
                MultiplayerManager.fireOnSendTurndataFailure(mModuleIdentifier, matchId);
            }
        } else {
            MultiplayerManager.fireOnSendTurndataFailure(mModuleIdentifier, matchId);
        }
    }

    @Override
    public void finishTurnBasedGame(final String matchId, byte[] data, ArrayList<MultiplayerParticipantResult> resultList) {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): finishTurnBasedGame(" + mModuleIdentifier + ", " + matchId + ")");
        // A null or empty match id fails immediately; a known id that is not in the cache fires no
        // event at all.
        if (isAuthorized() && matchId != null && matchId.length() > 0) {
            TurnBasedMatch match = knownMatches.get(matchId);
            if (match != null) {
                ParticipantResult[] results = null;

                // Results are built only while the match is still active; for a finished match
                // both data and results end up null.
                if (match.getStatus() == TurnBasedMatch.MATCH_STATUS_ACTIVE) {
                    // the game is not officially finished yet
                    if (resultList != null) {
                        // Each framework result is converted with its match-id prefix stripped
                        // from the participant id, keeping the caller's rank.
                        results = new ParticipantResult[resultList.size()];
                        for (int i = 0; i < resultList.size(); i++) {
                            MultiplayerParticipantResult result = resultList.get(i);
                            String participantId = result.getParticipantId().replace(matchId, "");
                            results[i] = new ParticipantResult(
                                    participantId,
                                    mapParticipantResult(result.getResult()),
                                    result.getRank());
                        }
                    }
                } else {
                    // the game has finished (this is a failsafe condition here)
                    data = null;
                }

                // see if we can finish the game proper or if it needs to be canceled
                int activePlayers = 0;
                // Participants still waiting for an auto-match slot do not count. For example, a
                // creator whose only opponent slot is still unfilled gives 1, so the match is
                // canceled instead of finished.
                for (Participant p : match.getParticipants()) {
                    if (p.getStatus() != Participant.STATUS_NOT_INVITED_YET)
                        activePlayers++;
                }

                if (activePlayers > 1) {
                    // finishMatch needs at least two real participants; the updated match is
                    // pushed before the finish success event.
                    PendingResult<UpdateMatchResult> result = Games.TurnBasedMultiplayer.finishMatch(mGameHelper.getApiClient(), matchId, data, results);
                    result.setResultCallback(new ResultCallback<UpdateMatchResult>() {
                        @Override
                        public void onResult(UpdateMatchResult result) {
                            int statusCode = result.getStatus().getStatusCode();
                            TurnBasedMatch match = result.getMatch();
                            if (mEnableDebugLogs)
                                Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): onTurnBasedMatchUpdated(" + statusCode + ", " + match + ")");
                            if (statusCode == GamesStatusCodes.STATUS_OK) {
                                if (match != null)
                                    createNativeMatch(match, false);
                                MultiplayerManager.fireOnFinishMatchSuccess(mModuleIdentifier, matchId);
                            } else {
                                MultiplayerManager.fireOnFinishMatchFailure(mModuleIdentifier, matchId);
                            }
                        }
                    });
                } else {
                    // Cancellation is also reported through the finish success and failure events,
                    // so the caller does not need to know which path was taken.
                    PendingResult<CancelMatchResult> result = Games.TurnBasedMultiplayer.cancelMatch(mGameHelper.getApiClient(), matchId);
                    result.setResultCallback(new ResultCallback<CancelMatchResult>() {
                        @Override
                        public void onResult(CancelMatchResult result) {
                            int statusCode = result.getStatus().getStatusCode();
                            String match = result.getMatchId();
                            if (mEnableDebugLogs)
                                Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): onTurnBasedMatchUpdated(" + statusCode + ", " + match + ")");
                            if (statusCode == GamesStatusCodes.STATUS_OK) {
                                MultiplayerManager.fireOnFinishMatchSuccess(mModuleIdentifier, matchId);
                            } else {
                                MultiplayerManager.fireOnFinishMatchFailure(mModuleIdentifier, matchId);
                            }
                        }
                    });
                }
            }
        } else {
            MultiplayerManager.fireOnFinishMatchFailure(mModuleIdentifier, matchId);
        }
    }

    @Override
    public void leaveTurnBasedGame(final String matchId) {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): leaveTurnBasedGame(" + mModuleIdentifier + ", " + matchId + ")");
        // A null or empty match id fails without a request; an id missing from the cache is still
        // sent to the service.
        if (isAuthorized() && matchId != null && matchId.length() > 0) {
            TurnBasedMatch match = knownMatches.get(matchId);

            PendingResult<LeaveMatchResult> result = null;
            // A player leaving during their own turn must hand the turn to someone, so the next
            // participant from getNextParticipant is passed; in every other case, including an
            // uncached match, a plain leave is used.
            if (match != null &&
                    match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
                result = Games.TurnBasedMultiplayer.leaveMatchDuringTurn(
                        mGameHelper.getApiClient(), matchId, getNextParticipant(matchId));
            } else {
                result = Games.TurnBasedMultiplayer.leaveMatch(mGameHelper.getApiClient(), matchId);
            }

            // The left match is not removed from knownMatches; only the event reflects the
            // outcome.
            result.setResultCallback(new ResultCallback<LeaveMatchResult>() {
                @Override
                public void onResult(LeaveMatchResult result) {
                    int statusCode = result.getStatus().getStatusCode();
                    TurnBasedMatch match = result.getMatch();
                    if (mEnableDebugLogs)
                        Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): onTurnBasedMatchLeft(" + statusCode + ", " + match + ")");
                    if (statusCode == GamesStatusCodes.STATUS_OK) {
                        MultiplayerManager.fireOnLeaveMatchSuccess(mModuleIdentifier, matchId);
                    } else {
                        MultiplayerManager.fireOnLeaveMatchFailure(mModuleIdentifier, matchId);
                    }
                }
            });
        } else {
            MultiplayerManager.fireOnLeaveMatchFailure(mModuleIdentifier, matchId);
        }
    }

    @Override
    public void cancelTurnBasedGame(final String matchId) {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): cancelTurnBasedGame(" + mModuleIdentifier + ", " + matchId + ")");
        // Cancellation does not consult knownMatches, so any id the service accepts can be
        // canceled.
        if (isAuthorized() && matchId != null && matchId.length() > 0) {
            PendingResult<CancelMatchResult> result = Games.TurnBasedMultiplayer.cancelMatch(mGameHelper.getApiClient(), matchId);
            result.setResultCallback(new ResultCallback<CancelMatchResult>() {
                @Override
                public void onResult(CancelMatchResult result) {
                    int statusCode = result.getStatus().getStatusCode();
                    String match = result.getMatchId();
                    if (mEnableDebugLogs)
                        Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): onTurnBasedMatchCanceled(" + statusCode + ", " + match + ")");
                    if (statusCode == GamesStatusCodes.STATUS_OK) {
                        MultiplayerManager.fireOnCancelMatchSuccess(mModuleIdentifier, matchId);
                    } else {
                        MultiplayerManager.fireOnCancelMatchFailure(mModuleIdentifier, matchId);
                    }
                }
            });
        } else {
            MultiplayerManager.fireOnCancelMatchFailure(mModuleIdentifier, matchId);
        }
    }

    @Override
    public void requestAvatar(final String playerIdentifier, final String imageUrl, final boolean loadFallbackAvatar) {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): requestAvatar(" + playerIdentifier + "," + imageUrl + ")");
        final Activity activity = FrameworkWrapper.getActivity();
        // The image request is built and started on the UI thread, and the listener is kept in the
        // listeners list until its callback runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ImageManager.OnImageLoadedListener listener = new LoadAvatarListener(mModuleIdentifier, playerIdentifier, loadFallbackAvatar);
                listeners.add(listener);
                // The URL string is parsed as given; the result or its absence reaches native code
                // through LoadAvatarListener.
                ImageManager.create(activity).loadImage(
                        listener,
                        Uri.parse(imageUrl));
            }
        });
    }

    @Override
    public boolean canRematch(final String matchIdentifier) {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): canRematch(" + matchIdentifier + ")");
        // Unknown match ids return false instead of asking the service.
        TurnBasedMatch match = knownMatches.get(matchIdentifier);
        return match != null ? match.canRematch() : false;
    }

    @Override
    public void requestRematch(final String matchIdentifier) {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): requestRematch(" + matchIdentifier + ")");
        if (isAuthorized()) {
            // The rematch is requested by the caller's id; on success the new match id is cached
            // and reported, on failure the original id is reported.
            PendingResult<InitiateMatchResult> result = Games.TurnBasedMultiplayer.rematch(mGameHelper.getApiClient(), matchIdentifier);
            result.setResultCallback(new ResultCallback<InitiateMatchResult>() {
                @Override
                public void onResult(InitiateMatchResult result) {
                    int statusCode = result.getStatus().getStatusCode();
                    TurnBasedMatch match = result.getMatch();
                    if (mEnableDebugLogs)
                        Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): onTurnBasedMatchInitiated(" + statusCode + ", " + match + ")");
                    if (match != null && statusCode == GamesStatusCodes.STATUS_OK) {
                        knownMatches.put(match.getMatchId(), match);

                        // A fresh rematch has no data of its own yet, so the previous match data
                        // is pushed.
                        createNativeMatch(match, true);
                        MultiplayerManager.fireOnRequestRematchSuccess(mModuleIdentifier, match.getMatchId());
                    } else {
                        MultiplayerManager.fireOnRequestRematchFailure(mModuleIdentifier, matchIdentifier);
                    }
                }
            });
        } else {
            MultiplayerManager.fireOnRequestRematchFailure(mModuleIdentifier, matchIdentifier);
        }
    }

    @Override
    public MultiplayerParticipantState getParticipantStatus(String matchId, String participantId) {
        TurnBasedMatch match = knownMatches.get(matchId);
        if (match != null) {
            // The participant id may carry the match-id prefix from a pseudo player, so it is
            // stripped before the lookup; an unknown match or participant yields UNKNOWN.
            Participant p = match.getParticipant(participantId.replace(matchId, ""));
            if (p != null) {
                return mapParticipantStatus(p.getStatus());
            }
        }
        return MultiplayerParticipantState.PARTICIPANT_STATUS_UNKNOWN;
    }

    @Override
    public String getPendingMatch() {
        if (isAuthorized()) {
            // The helper may hold a match handed to it outside these calls; it is cached and
            // pushed, and its id is returned, or null when there is none or when not signed in.
            TurnBasedMatch m = mGameHelper.getTurnBasedMatch();
            if (m != null) {
                // update our match store
                knownMatches.put(m.getMatchId(), m);

                // push the match to the native part
                createNativeMatch(
                        m,
                        m.getData() == null && m.getPreviousMatchData() != null);    // a rematch nobody has played yet

                // The id returned here is the same key used in knownMatches, so later calls can
                // find the match.
                return m.getMatchId();
            }
        }
        return null;
    }

    /**
     * Holds one avatar request's target and fallback setting until ImageManager reports back, then
     * turns the image into PNG bytes for native code.
     */
    private class LoadAvatarListener implements ImageManager.OnImageLoadedListener {
        private String moduleIdentifier;
        private String playerIdentifier;
        /**
         * When true, a placeholder image sent instead of the requested one is still delivered as
         * the avatar.
         */
        private boolean loadFallbackAvatar;

        public LoadAvatarListener(String moduleId, String playerId, boolean loadFallbackAvatar) {
            this.moduleIdentifier = moduleId;
            this.playerIdentifier = playerId;
            this.loadFallbackAvatar = loadFallbackAvatar;
        }

        /**
         * Every call ends with exactly one createAvatar call, with bytes or null, so native code
         * is never left waiting.
         */
        @Override
        public void onImageLoaded(Uri url, Drawable drawable, boolean isRequestedDrawable) {
            if (mEnableDebugLogs)
                Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + moduleIdentifier + "): onImageLoaded(" + url + ", " + drawable + ", " + isRequestedDrawable + ")");

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // The drawable is cast to BitmapDrawable; a null drawable stays null and takes the
            // null-avatar path.
            BitmapDrawable bitmap = (BitmapDrawable)drawable;

            // Bytes are sent only if there is a bitmap, it is the requested image or fallbacks are
            // allowed, and PNG compression succeeds.
            if (bitmap != null && (isRequestedDrawable || loadFallbackAvatar) &&
                    bitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, bout)) {    // PNG ignores the quality parameter
                MultiplayerManager.createAvatar(moduleIdentifier, playerIdentifier, bout.toByteArray());
            } else {
                // Null bytes tell native code that no avatar image is available for this player.
                MultiplayerManager.createAvatar(moduleIdentifier, playerIdentifier, null);
            }

            // remove this listener
            listeners.remove(this);
        }
    }

    /* helpers */

    private Activity getActivity() {
        // Same activity source as checkGames and requestAvatar use directly.
        return FrameworkWrapper.getActivity();
    }

    /**
     * Picks the participant after the local player in the match's participant order. It returns
     * null when the match is not cached, the local player is not found, or the local player is
     * last and auto-match slots are still open.
     */
    private String getNextParticipant(String matchId) {
        String nextParticipantId = null;
        TurnBasedMatch match = knownMatches.get(matchId);
        if (match != null) {
            // Index order from this list defines the turn order used to pick the next player.
            ArrayList<String> participantIds = match.getParticipantIds();

            String myParticipantId = null;
            // The local participant is found by comparing each participant's player id to the
            // signed-in player's id; participants without a Player are skipped.
            for (Participant p : match.getParticipants()) {
                if (p.getPlayer() != null && p.getPlayer().getPlayerId().equals(
                        Games.Players.getCurrentPlayerId(mGameHelper.getApiClient()))) {
                    myParticipantId = p.getParticipantId();
                    break;
                }
            }

            // Stays -1 if the local participant is not found, which leads to a null result.
            int desiredIndex = -1;
            // The index after the local player's position is stored; for ids [p_1, p_2, p_3] with
            // the local player p_2 the result is index 2, giving p_3.
            for (int i = 0; i < participantIds.size(); i++) {
                if (participantIds.get(i).equals(myParticipantId)) {
                    desiredIndex = i + 1;
                }
            }

            // Past the end wraps to the first participant only when no auto-match slots remain;
            // for example, the local player p_3 of three with no open slots gives p_1.
            if (desiredIndex >= participantIds.size()) {
                if (match.getAvailableAutoMatchSlots() == 0) {
                    desiredIndex = 0;
                } else {
                    desiredIndex = -1;
                }
            }

            if (desiredIndex != -1) {
                nextParticipantId = participantIds.get(desiredIndex);
            }
        }
        return nextParticipantId;
    }

    /**
     * Converts the framework's result to the Play Games constant; anything other than win, loss or
     * tie becomes MATCH_RESULT_NONE.
     */
    private int mapParticipantResult(MultiplayerMatchResult frameworkResult) {
        int i = ParticipantResult.MATCH_RESULT_NONE;
        switch (frameworkResult) {
        case MATCH_RESULT_WIN:
            i = ParticipantResult.MATCH_RESULT_WIN;
            break;
        case MATCH_RESULT_LOSS:
            i = ParticipantResult.MATCH_RESULT_LOSS;
            break;
        case MATCH_RESULT_TIE:
            i = ParticipantResult.MATCH_RESULT_TIE;
            break;
        default:
            break;
        }
        return i;
    }

    /**
     * One-to-one mapping of Play Games participant status codes; any other code becomes
     * PARTICIPANT_STATUS_UNKNOWN.
     */
    private MultiplayerParticipantState mapParticipantStatus(int status) {
        MultiplayerParticipantState state;
        switch (status) {
        case Participant.STATUS_NOT_INVITED_YET:
            state = MultiplayerParticipantState.PARTICIPANT_STATUS_NOT_INVITED_YET;
            break;
        case Participant.STATUS_INVITED:
            state = MultiplayerParticipantState.PARTICIPANT_STATUS_INVITED;
            break;
        case Participant.STATUS_JOINED:
            state = MultiplayerParticipantState.PARTICIPANT_STATUS_JOINED;
            break;
        case Participant.STATUS_DECLINED:
            state = MultiplayerParticipantState.PARTICIPANT_STATUS_DECLINED;
            break;
        case Participant.STATUS_LEFT:
            state = MultiplayerParticipantState.PARTICIPANT_STATUS_LEFT;
            break;
        case Participant.STATUS_FINISHED:
            state = MultiplayerParticipantState.PARTICIPANT_STATUS_FINISHED;
            break;
        case Participant.STATUS_UNRESPONSIVE:
            state = MultiplayerParticipantState.PARTICIPANT_STATUS_UNRESPONSIVE;
            break;
        default:
            state = MultiplayerParticipantState.PARTICIPANT_STATUS_UNKNOWN;
            break;
        }
        return state;
    }

    /**
     * Merges match status and turn status into one framework status; an active match whose turn
     * status is neither my-turn nor their-turn falls through to UNKNOWN.
     */
    private MultiplayerMatchStatus mapMatchStatus(int matchStatus, int turnStatus) {
        if (matchStatus == TurnBasedMatch.MATCH_STATUS_ACTIVE) {
            if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
                return MultiplayerMatchStatus.MATCH_STATUS_MY_TURN;
            } else if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN) {
                return MultiplayerMatchStatus.MATCH_STATUS_THEIR_TURN;
            }
        } else if (matchStatus == TurnBasedMatch.MATCH_STATUS_CANCELED) {
            return MultiplayerMatchStatus.MATCH_STATUS_CANCELED;
        } else if (matchStatus == TurnBasedMatch.MATCH_STATUS_COMPLETE) {
            // A completed match still waiting on the local player's turn is reported as my turn
            // rather than complete.
            if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
                // the remaining participants must acknowledge results
                return MultiplayerMatchStatus.MATCH_STATUS_MY_TURN;
            } else {
                return MultiplayerMatchStatus.MATCH_STATUS_COMPLETE;
            }
        } else if (matchStatus == TurnBasedMatch.MATCH_STATUS_EXPIRED) {
            return MultiplayerMatchStatus.MATCH_STATUS_EXPIRED;
        } else if (matchStatus == TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING) {
            // A match still looking for auto-match opponents is shown as waiting on others.
            return MultiplayerMatchStatus.MATCH_STATUS_THEIR_TURN;
        }
        return MultiplayerMatchStatus.MATCH_STATUS_UNKNOWN;
    }

    /**
     * Creates the match in the native backend from a {@link TurnBasedMatch}.
     */
    private void createNativeMatch(TurnBasedMatch match, boolean usePrevData) {
        if (mEnableDebugLogs)
            Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): createNativeMatch(" + match.getMatchId() + ", " + usePrevData + ")");

        // Every participant is registered as a native player before the match itself is created,
        // so the match can refer to them by participant id.
        ArrayList<Participant> participantList = match.getParticipants();
        // Compared by participant id to find whose turn it is; may be null.
        String pendingParticipant = match.getPendingParticipantId();

        String[] participants = new String[participantList.size()];
        // Stays 0 if no participant matches the pending id; for example, pending id p_3 among
        // [p_1, p_2, p_3] gives index 2, while a null pending id leaves index 0.
        int activePlayerIndex = 0;
        for (int i = 0, n = participantList.size(); i < n; i++) {
            Participant p = participantList.get(i);

            // create the player in the native backend
            createNativePlayer(p, match);

            // collect the participant ids
            participants[i] = p.getParticipantId();

            // keep track of the active participant
            if (p.getParticipantId().equals(pendingParticipant))
                activePlayerIndex = i;
        }

        // convert match status
        MultiplayerMatchStatus gameState = mapMatchStatus(match.getStatus(), match.getTurnStatus());

        // create the match in the native backend
        MultiplayerManager.createTurnbasedMatch(mModuleIdentifier, match.getMatchId(), participants,
                activePlayerIndex, gameState,
                usePrevData ? match.getPreviousMatchData() : match.getData(), usePrevData);
    }

    /**
     * Creates a new match participant in a native backend.
     *
     * @return the native player identifier or null
     */
    private String createNativePlayer(Player player, String participantIdentifier, String matchId) {
        // With no Player the method creates nothing and returns null, which makes the Participant
        // overload fall back to a pseudo player.
        if (player != null) {
            String playerId = player.getPlayerId();
            String playerName = player.getDisplayName();
            // Players without an icon get an empty avatar URL rather than null.
            String playerAvatar = "";
            if (player.getIconImageUri() != null)
                playerAvatar = player.getIconImageUri().toString();

            if (mEnableDebugLogs)
                Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): createNativePlayer(" + playerId + ", " + participantIdentifier + ") - playerName: '" + playerName + "'");

            // create the player
            MultiplayerManager.createMultiplayerParticipant(mModuleIdentifier, matchId,
                    playerId, participantIdentifier, playerName, playerAvatar);

            // The Play Games player id is the native player identifier for real players.
            return playerId;
        }
        return null;
    }

    /**
     * Registers a participant as a native player, using its Player when available and otherwise a
     * pseudo player.
     */
    private String createNativePlayer(Participant participant, TurnBasedMatch match) {
        if (participant != null) {
            // Without a match the id stays empty, so pseudo players created from invitations have
            // no prefix.
            String matchId = "";
            if (match != null)
                matchId = match.getMatchId();

            // The participant id and match id are forwarded so the native player is linked to its
            // seat in this match.
            String playerIdentifier = createNativePlayer(
                    participant.getPlayer(), participant.getParticipantId(), matchId);

            if (mEnableDebugLogs)
                Log.i(LOG_TAG, "MultiplayerBackendGooglePlay(" + mModuleIdentifier + "): createNativePlayer(" + participant.getParticipantId() + ", " + matchId + ") - playerIdentifier: '" + playerIdentifier + "'");

            // A participant without a Player, such as an unnamed auto-match opponent, gets a
            // pseudo identifier built from the match id and participant id; for example match "M1"
            // and participant "p_2" give "M1p_2". Other methods strip the "M1" prefix again.
            if (playerIdentifier == null) {
                // create a pseudo player based on the participant object that
                // is component of the multiplayer match

                playerIdentifier = matchId + participant.getParticipantId();
                // Name and icon come from the participant itself, since there is no Player object
                // to read them from.
                String playerName = participant.getDisplayName();
                String playerAvatar = "";
                if (participant.getIconImageUri() != null)
                    playerAvatar = participant.getIconImageUri().toString();

                if (mEnableDebugLogs) {
                    Log.i(LOG_TAG, " - playerIdentifier: '" + playerIdentifier + "'");
                    Log.i(LOG_TAG, " - playerName: '" + playerName + "'");
                }

                // create the pseudo player
                MultiplayerManager.createMultiplayerParticipant(mModuleIdentifier, matchId,
                        playerIdentifier, participant.getParticipantId(), playerName, playerAvatar);
            }

            return playerIdentifier;
        }
        return null;
    }

    private boolean isAuthorized() {
        // All three checks are needed: a missing helper before init, a missing client, or a client
        // that is not signed in all count as unauthorized.
        return mGameHelper != null && mGameHelper.getApiClient() != null && mGameHelper.isSignedIn();
    }
}
