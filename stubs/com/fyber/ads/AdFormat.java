// Stand-in for the Fyber SDK's ad formats.
package com.fyber.ads;

/**
 * Only REWARDED_VIDEO exists here; Fyber also has formats such as INTERSTITIAL.
 */
public enum AdFormat
{
    REWARDED_VIDEO
}
