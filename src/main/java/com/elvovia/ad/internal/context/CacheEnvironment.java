/*
 * Pairs the cache entry current at creation time with OMID app info.
 * AdContextFactory.createCacheEnvironment builds it, and the entry does not follow later
 * CacheStore updates.
 */
package com.elvovia.ad.internal.context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.elvovia.ad.internal.cache.CacheEntry;

public class CacheEnvironment {
    @NonNull public final CacheEntry entry;
    @NonNull public final OmidAppInfo environment;

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public CacheEnvironment(
            @NonNull CacheEntry entry,
            @NonNull OmidAppInfo environment) {
        this.entry = entry;
        this.environment = environment;
    }
}
