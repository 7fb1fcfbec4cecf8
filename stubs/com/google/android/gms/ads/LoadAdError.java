// Stand-in for Google Mobile Ads (an ad service that can't be had here): only the members the app calls.
package com.google.android.gms.ads;

/** The error given when an ad could not be loaded. */
public class LoadAdError extends AdError
{
    public LoadAdError(int code, String message, String domain)
    {
        super(code, message, domain);
    }
}
