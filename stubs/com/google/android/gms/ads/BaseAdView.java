// A plain stand-in for the Google Mobile Ads SDK, which can't be had here (the registry serves no
// version with this API). Only the members the app calls; it serves no ad: every load answers
// "no fill" through the SDK's own failure callback, posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A view that shows a banner ad of one ad unit; it stays empty, as no ad is ever served. */
public class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;

    public BaseAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        NoFill.post(new NoFill.ListenerSource() {
            @Override
            public AdListener listener() {
                return adListener;
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
