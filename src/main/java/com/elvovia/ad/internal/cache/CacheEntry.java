/*
 * Immutable pairing of an ad spec with an optional media config, which CacheStore swaps in as a
 * whole and records in its history.
 */
package com.elvovia.ad.internal.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdSpec;
import com.elvovia.ad.internal.media_config.MediaConfig;

public class CacheEntry {
    @NonNull public final AdSpec adSpec;
    /**
     * May be null; CacheStore notifies listeners only when a new entry carries a different,
     * non-null instance here.
     */
    @Nullable public final MediaConfig mediaConfig;
    public CacheEntry(
            @NonNull AdSpec adSpec,
            @Nullable MediaConfig mediaConfig,
            long cachedAt) {
        this.adSpec = adSpec;
        this.mediaConfig = mediaConfig;
    }
}
