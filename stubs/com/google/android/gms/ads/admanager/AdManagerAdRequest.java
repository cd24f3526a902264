// A plain stand-in for the Google Mobile Ads SDK, which can't be had here (the registry serves no
// version with this API). Only the members the app calls; it serves no ad: every load answers
// "no fill" through the SDK's own failure callback, posted on the main looper.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

/** A request for an Ad Manager ad. */
public final class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest() {
    }

    /** Builds a request. */
    public static final class Builder {
        public Builder() {
        }

        /** Extras for a mediation adapter; kept nowhere, as no ad is served. */
        public Builder addCustomEventExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
