// Stand-in for the Fyber SDK's currency answer: the coins earned since the last answer.
package com.fyber.currency;

public class VirtualCurrencyResponse
{
    private final double mDeltaOfCoins;

    public VirtualCurrencyResponse(double deltaOfCoins)
    {
        mDeltaOfCoins = deltaOfCoins;
    }

    public double getDeltaOfCoins()
    {
        return mDeltaOfCoins;
    }
}
