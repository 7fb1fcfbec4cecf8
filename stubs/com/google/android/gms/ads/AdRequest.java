// Stand-in for Google Mobile Ads (an ad service that can't be had here): only the members the app calls.
package com.google.android.gms.ads;

/** A request for an ad. The stand-in carries no targeting data. */
public class AdRequest
{
    private AdRequest() { }

    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
