// Stand-in for the Google Mobile Ads SDK: an ad service is not rebuilt here. Only the members
// that MainActivity calls exist; a request carries nothing and fetches nothing.
package com.google.android.gms.ads;

public class AdRequest
{
    private AdRequest()
    {
    }

    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
