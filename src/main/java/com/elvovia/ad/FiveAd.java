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

    public static synchronized FiveAdConfig getConfig() {
        return config;
    }
}
