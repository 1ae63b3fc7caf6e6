/*
 * Static pass-through to Fyber: create starts the SDK with the Activity that FrameworkWrapper
 * returns, and dispose ends it. Neither method keeps any state of its own.
 */
package com.hg.framework;

import com.fyber.Fyber;

/**
 * Owns the application's Fyber SDK session, which the Sponsorpay backend's requests need.
 */
public class SponsorpayManager
{

    /**
     * Starts the session for the game's Activity, as the given user.
     */
    public static void create(final String applicationId, final String securityToken, final String userId)
    {
        Fyber.start(FrameworkWrapper.getActivity(), applicationId, securityToken, userId);
    }

    /**
     * Ends the session; requests made after it fail.
     */
    public static void dispose()
    {
        Fyber.end();
    }
}
