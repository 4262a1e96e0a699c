// Stand-in for the Google Mobile Ads SDK: the banner is an empty container that shows no ad,
// measures to nothing under wrap_content and so never covers the game or takes its touches.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Empty here, whereas the SDK's loadAd fetches an ad and shows it in the banner.
     */
    public void loadAd(AdRequest adRequest)
    {
    }
}
