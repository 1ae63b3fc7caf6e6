// Stand-in for the Google Play Games sign-in helper: signs the device's player in and out of the
// in-memory Games stand-in and gives the match that the activity was opened with.
package com.google.games;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

public class GameHelper {
    /** The player signed in to Google Play Games on this device (null: none); the example chooses it. */
    public static Player devicePlayer;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded(GameHelper helper);

        void onSignOut();

        void onClosedUI();

        void onPlayServicesWillStop();
    }

    private final Activity mActivity;
    private final GameHelperListener mListener;
    private final GoogleApiClient mApiClient = new GoogleApiClient();

    public GameHelper(Activity activity, GameHelperListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * Answers at once from devicePlayer with no connection attempt, while the real helper connects
     * to Google Play services and calls the listener only when that connection ends.
     */
    public void beginUserInitiatedSignIn() {
        mApiClient.player = devicePlayer;
        if (devicePlayer != null)
            mListener.onSignInSucceeded(this);
        else
            mListener.onSignInFailed();
    }

    public void signOut() {
        mApiClient.player = null;
    }

    public boolean isSignedIn() {
        return mApiClient.player != null;
    }

    public GoogleApiClient getApiClient() {
        return mApiClient;
    }

    /** A Games screen answered with resultCode: RESULT_SIGN_OUT signs out. */
    public void checkForSignOut(int resultCode) {
        if (resultCode == GamesActivityResultCodes.RESULT_SIGN_OUT) {
            signOut();
            mListener.onSignOut();
        }
    }

    public TurnBasedMatch getTurnBasedMatch() {
        return mActivity.getIntent().getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);
    }
}
