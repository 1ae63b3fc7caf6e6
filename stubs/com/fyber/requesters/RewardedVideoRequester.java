// Stand-in for the Fyber SDK's rewarded-video requester: with a started session it offers the
// stand-in's video.
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.VideoActivity;

public class RewardedVideoRequester
{
    private final RequestCallback mCallback;
    private VirtualCurrencyRequester mCurrencyRequester;

    private RewardedVideoRequester(RequestCallback callback)
    {
        mCallback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback)
    {
        return new RewardedVideoRequester(callback);
    }

    public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester currencyRequester)
    {
        mCurrencyRequester = currencyRequester;
        return this;
    }

    /**
     * The answer comes later on the main thread, as an answer from the network would.
     */
    public void request(final Context context)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if(Fyber.getUserId() == null)
                {
                    mCallback.onRequestError(new RequestError("The Fyber session is not started"));
                }
                else
                {
                    // Never answers onAdNotAvailable, unlike Fyber, whose requests can find no ad;
                    // tests reach that case only by calling the callback directly.
                    mCallback.onAdAvailable(VideoActivity.intent(context, mCurrencyRequester));
                }
            }
        });
    }
}
