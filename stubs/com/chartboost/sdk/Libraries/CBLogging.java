// Stand-in for the Chartboost SDK's logging levels.
package com.chartboost.sdk.Libraries;

public final class CBLogging
{
    /**
     * Only INTEGRATION exists here; Chartboost also defines NONE and ALL.
     */
    public enum Level
    {
        INTEGRATION
    }
}
