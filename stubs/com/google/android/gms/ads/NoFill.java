// A plain stand-in for the Google Mobile Ads SDK, which can't be had here (the registry serves no
// version with this API). Only the members the app calls; it serves no ad: every load answers
// "no fill" through the SDK's own failure callback, posted on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Answers a load with "no fill": the listener's onAdFailedToLoad, posted on the main looper. */
final class NoFill {
    private static final int ERROR_CODE_NO_FILL = 3;

    private NoFill() {
    }

    /** The listener is read when the post runs, so one set right after loadAd is told too. */
    static void post(final ListenerSource source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.listener();
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
                }
            }
        });
    }

    interface ListenerSource {
        AdListener listener();
    }
}
