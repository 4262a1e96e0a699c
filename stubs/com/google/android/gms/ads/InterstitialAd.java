// Stand-in for the Google Mobile Ads SDK: nothing is fetched or shown. A load makes an ad ready
// at once and show() uses it up, so callers see both the loaded and the not-loaded case.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private boolean loaded = false;

    public InterstitialAd(Context context)
    {
    }

    /**
     * The unit ID is ignored here, whereas the SDK needs one set before loadAd.
     */
    public void setAdUnitId(String adUnitId)
    {
    }

    public void loadAd(AdRequest adRequest)
    {
        loaded = true;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        loaded = false;
    }
}
