// Stand-in for the Chartboost SDK's load errors.
package com.chartboost.sdk.Model;

public final class CBError
{
    /**
     * Only SESSION_NOT_STARTED exists here; Chartboost defines many more load errors.
     */
    public enum CBImpressionError
    {
        SESSION_NOT_STARTED
    }
}
