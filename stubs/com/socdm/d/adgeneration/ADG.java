// A plain stand-in for the ADG ad SDK, which can't be had here (no registry serves it). Only the
// members the app calls; it serves no ad: start() answers "no ad" through the listener's
// onFailedToReceiveAd, posted on the main looper.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** An ad slot of one location id; it stays empty, as no ad is ever served. */
public class ADG extends FrameLayout {
    private String locationId;
    private AdFrameSize adFrameSize;
    private boolean usePartsResponse;
    private boolean informationIconViewDefault = true;
    private ADGListener listener;

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setAdFrameSize(AdFrameSize adFrameSize) {
        this.adFrameSize = adFrameSize;
    }

    public void setUsePartsResponse(boolean usePartsResponse) {
        this.usePartsResponse = usePartsResponse;
    }

    public void setInformationIconViewDefault(boolean informationIconViewDefault) {
        this.informationIconViewDefault = informationIconViewDefault;
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    /** Asks for an ad; the listener is read when the answer is posted. */
    public void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ADGListener current = listener;
                if (current != null) {
                    current.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
                }
            }
        });
    }

    /** The frame size of an ad; FREE takes the size set on it. */
    public enum AdFrameSize {
        FREE;

        private int width;
        private int height;

        public AdFrameSize setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
    }
}
