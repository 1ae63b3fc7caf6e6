// Stand-in for the Fyber SDK's currency error answer.
package com.fyber.currency;

public class VirtualCurrencyErrorResponse
{
    private final String mErrorMessage;

    public VirtualCurrencyErrorResponse(String errorMessage)
    {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }
}
