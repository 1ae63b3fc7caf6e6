// Stand-in for the Fyber SDK's session (no registry serves the SDK): it keeps the started
// application and user; there is no ad service behind it.
package com.fyber;

import android.app.Activity;

public final class Fyber
{
    private static Activity sActivity;
    private static String sAppId;
    private static String sSecurityToken;
    private static String sUserId;

    public static void start(Activity activity, String appId, String securityToken, String userId)
    {
        sActivity = activity;
        sAppId = appId;
        sSecurityToken = securityToken;
        sUserId = userId;
    }

    public static void end()
    {
        sActivity = null;
        sAppId = null;
        sSecurityToken = null;
        sUserId = null;
    }

    /**
     * The user of the running session, or null when no session runs.
     */
    public static String getUserId()
    {
        return sUserId;
    }
}
