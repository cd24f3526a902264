/*
 * Builds per-request objects from shared dependencies: a request context with a generated id, a
 * session that fixes the current cache entry and the ads it yields, and a cache environment.
 * createRequestContext comes first, and its result is passed to createSession. Ids and timestamps
 * depend only on the injected Clock and Random.
 */
package com.elvovia.ad.internal.context;

import androidx.annotation.NonNull;

import com.elvovia.ad.FiveAdConfig;
import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.internal.AdItem;
import com.elvovia.ad.internal.AdSource;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.cache.CacheStore;
import com.elvovia.ad.internal.omid.OmidManager;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.util.Clock;

import java.util.List;
import java.util.Random;

public class AdContextFactory {
    @NonNull public final FiveAdConfig config;
    @NonNull public final AdSource adSource;
    @NonNull public final AdStorage storage;
    @NonNull public final CacheStore cacheStore;
    @NonNull public final OmidManager omidManager;
    @NonNull public final Random random;
    @NonNull public final Clock clock;
    public AdContextFactory(
            @NonNull FiveAdConfig config,
            @NonNull CacheStore cacheStore,
            @NonNull AdStorage storage,
            @NonNull AdSource adSource,
            @NonNull OmidManager omidManager,
            @NonNull Random random,
            @NonNull Clock clock) {
        this.config = config;
        this.cacheStore = cacheStore;
        this.storage = storage;
        this.adSource = adSource;
        this.omidManager = omidManager;
        this.random = random;
        this.clock = clock;
    }
    @NonNull
    public CacheEnvironment createCacheEnvironment() {
        return new CacheEnvironment(
                cacheStore.getEntry(), new OmidAppInfo(
                        omidManager.getVersion(), omidManager.getPartner(), "Linecorp1"));
    }
    @NonNull
    public AdRequestContext createRequestContext(
            @NonNull String slotId, @NonNull FiveAdFormat format, boolean testFlag) {
        long now = clock.now();
        int randNum = random.nextInt();
        // Example: appId a1, slotId s2, now 5000 and nextInt -42 give a1-s2-5000--42. nextInt can
        // be negative, which yields a double hyphen.
        String requestId = "" + config.appId + "-" + slotId + "-" + now + "-" + randNum;
        return new AdRequestContext(requestId, config.appId, slotId, format, testFlag);
    }
    @NonNull
    public AdSession createSession(@NonNull AdRequestContext request) {
        long now = clock.now();
        // The entry is read once, so the ads and the session refer to the same snapshot even if
        // updateEntry replaces the entry meanwhile. The value of now is likewise shared by
        // getAdItems and createdAt.
        CacheEntry entry = cacheStore.getEntry();
        List<AdItem> ads = entry.adSpec.getAdItems(request, storage, adSource, now);
        return new AdSession(request, entry, ads, new OmidAppInfo(
                omidManager.getVersion(), omidManager.getPartner(), "Linecorp1"), now);
    }
}
