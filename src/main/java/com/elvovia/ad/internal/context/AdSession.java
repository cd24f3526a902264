/*
 * Immutable record of one ad request's outcome, built by AdContextFactory.createSession: the
 * request, the cache entry snapshot the ads were selected from, the selected ads, OMID app info,
 * and the clock time used for selection.
 */
package com.elvovia.ad.internal.context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.elvovia.ad.internal.AdItem;
import com.elvovia.ad.internal.cache.CacheEntry;

import java.util.List;

public class AdSession {
    @NonNull public final AdRequestContext request;
    @NonNull public final CacheEntry entry;
    @NonNull public final List<AdItem> ads;
    @NonNull public final OmidAppInfo environment;
    /**
     * This is the same value that was passed as now to AdSpec.getAdItems when the ads were chosen.
     */
    public final long createdAt;

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public AdSession(
            @NonNull AdRequestContext request,
            @NonNull CacheEntry entry,
            @NonNull List<AdItem> ads,
            @NonNull OmidAppInfo environment,
            long createdAt) {
        this.request = request;
        this.entry = entry;
        this.ads = ads;
        this.environment = environment;
        this.createdAt = createdAt;
    }
}
