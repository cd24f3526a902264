// A plain stand-in for the FiveAd ad SDK's core (com.elvovia.ad), which can't be had here (no registry
// serves it). Only the members the app calls: the SDK is initialised once with the app's config and serves no ad.
package com.elvovia.ad;

import android.content.Context;

/** Entry point of the ad SDK: it is initialised once per process with the app's config. */
public final class FiveAd {
    private static FiveAdConfig config;

    private FiveAd() {
    }

    public static synchronized boolean isInitialized() {
        return config != null;
    }

    public static synchronized void initialize(Context context, FiveAdConfig config) {
        if (FiveAd.config == null) {
            FiveAd.config = config;
        }
    }
}
