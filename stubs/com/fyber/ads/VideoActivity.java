// Stand-in for the Fyber SDK's video player: it plays nothing, earns the session's user
// coinsPerVideo, answers the request's currency requester and finishes with RESULT_OK.
package com.fyber.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fyber.requesters.VirtualCurrencyRequester;

import java.util.ArrayList;

public class VideoActivity extends Activity
{
    private static final String EXTRA_REQUEST = "request";

    /** The coins one watched video earns; the game's example sets it. */
    public static double coinsPerVideo;

    /** The currency requester of each request, by the index the video's Intent carries. */
    private static final ArrayList<VirtualCurrencyRequester> sCurrencyRequesters = new ArrayList<VirtualCurrencyRequester>();

    public static Intent intent(Context context, VirtualCurrencyRequester currencyRequester)
    {
        sCurrencyRequesters.add(currencyRequester);
        return new Intent(context, VideoActivity.class).putExtra(EXTRA_REQUEST, sCurrencyRequesters.size() - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        VirtualCurrencyRequester currencyRequester = sCurrencyRequesters.get(getIntent().getIntExtra(EXTRA_REQUEST, 0));
        if(currencyRequester != null)
        {
            currencyRequester.answer(coinsPerVideo);
        }
        setResult(RESULT_OK);
        finish();
    }
}
