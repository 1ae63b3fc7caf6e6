// Stand-in for the Fyber SDK's currency requester: a watched video answers it.
package com.fyber.requesters;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester
{
    private final VirtualCurrencyCallback mCallback;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback)
    {
        mCallback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback)
    {
        return new VirtualCurrencyRequester(callback);
    }

    /**
     * Called by the video when it ends: the coins go to the session's user, so with no session
     * there is no one to give them to.
     */
    public void answer(double coins)
    {
        if(Fyber.getUserId() == null)
        {
            mCallback.onError(new VirtualCurrencyErrorResponse("No Fyber session: no user to give the coins to"));
        }
        else
        {
            mCallback.onSuccess(new VirtualCurrencyResponse(coins));
        }
    }
}
