/*
 * Keeps one lazily made instance that owns a GameHelper and a list of clients. Backends attach to
 * get the helper, and because the helper is built with this instance as its listener, each of its
 * callbacks goes to every attached client in attach order.
 */
package com.hg.framework;

import com.google.games.GameHelper;

import java.util.ArrayList;

/**
 * Shares one {@link GameHelper} among the Google Play backends and passes each of its callbacks on
 * to every attached client.
 */
public class GooglePlayServicesWrapper implements GameHelper.GameHelperListener {

    private static GooglePlayServicesWrapper sInstance = null;

    private GameHelper mGameHelper = null;

    private final ArrayList<GameHelper.GameHelperListener> mClients =
            new ArrayList<GameHelper.GameHelperListener>();

    public static synchronized GooglePlayServicesWrapper getInstance() {
        if (sInstance == null)
            sInstance = new GooglePlayServicesWrapper();
        return sInstance;
    }

    /**
     * Keeps the client and returns the shared helper. The helper belongs to the game's current
     * activity, so it is made anew whenever no client holds it.
     */
    public GameHelper attachClient(GameHelper.GameHelperListener client) {
        // The helper is replaced only when the list is empty, so all clients attached together
        // share one helper; detaching the last client leaves the old helper in place until the
        // next attach.
        if (mClients.isEmpty())
            mGameHelper = new GameHelper(FrameworkWrapper.getActivity(), this);
        mClients.add(client);
        return mGameHelper;
    }

    public void detachClient(GameHelper.GameHelperListener client) {
        // ArrayList.remove drops only the first match, so a client attached twice stays attached
        // once and still gets callbacks.
        mClients.remove(client);
    }

    /* GameHelperListener implementation */

    @Override
    public void onSignInFailed() {
        for (GameHelper.GameHelperListener client : mClients)
            client.onSignInFailed();
    }

    @Override
    public void onSignInSucceeded(GameHelper helper) {
        for (GameHelper.GameHelperListener client : mClients)
            client.onSignInSucceeded(helper);
    }

    @Override
    public void onSignOut() {
        for (GameHelper.GameHelperListener client : mClients)
            client.onSignOut();
    }

    @Override
    public void onClosedUI() {
        for (GameHelper.GameHelperListener client : mClients)
            client.onClosedUI();
    }

    @Override
    public void onPlayServicesWillStop() {
        for (GameHelper.GameHelperListener client : mClients)
            client.onPlayServicesWillStop();
    }
}
