/*
 * Ties an HttpRequest, held strongly, to an ad and its AdWrapper, held weakly; getAd and isAlive
 * report what has not yet been collected.
 */
package com.elvovia.ad.internal.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdWrapper;
import com.elvovia.ad.internal.ad.AdData;

import java.lang.ref.WeakReference;

public class WeakAdHolder {
    // If the contents aren't referenced elsewhere, they can be garbage-collected.
    public final WeakReference<AdData> adRef;
    public final WeakReference<AdWrapper> responseRef;
    @NonNull public final HttpRequest request;
    public WeakAdHolder(@Nullable AdData ad, @Nullable AdWrapper response, @NonNull HttpRequest request) {
        this.adRef = new WeakReference<>(ad);
        this.responseRef = new WeakReference<>(response);
        this.request = request;
    }
    @Nullable
    public AdData getAd() {
        // The wrapper takes precedence: while it is reachable, its ad field is returned even if
        // null, and adRef is consulted only after the wrapper is collected.
        AdWrapper aw = responseRef.get();
        return aw != null ? aw.ad : this.adRef.get();
    }
    public boolean isAlive() {
        // Passing null for both ad and response in the constructor makes this false from the
        // start.
        return adRef.get() != null || responseRef.get() != null;
    }
}
