// A plain stand-in for the ADG ad SDK, which can't be had here (no registry serves it). Only the
// members the app calls; it serves no ad: start() answers "no ad" through the listener's
// onFailedToReceiveAd, posted on the main looper.
package com.socdm.d.adgeneration.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/** The information icon of a native ad. */
public class ADGInformationIconView extends FrameLayout {
    public ADGInformationIconView(Context context, ADGNativeAd nativeAd) {
        super(context);
    }
}
