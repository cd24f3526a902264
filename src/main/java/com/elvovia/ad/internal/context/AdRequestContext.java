/*
 * Carries one ad request's identity and flags, and lazily derives a hash of the device id and
 * request id under its own lock.
 */
package com.elvovia.ad.internal.context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.internal.DeviceInfo;
import com.elvovia.ad.internal.HashUtil;

public class AdRequestContext {
    @NonNull public final Object lock = new Object();
    // <appId>-<slotId>-<timestamp>-<random>
    @NonNull public final String requestId;
    @NonNull public final String appId;
    @NonNull public final String slotId;
    @NonNull public final FiveAdFormat format;
    // テスト広告要求であるかどうかを示す。
    public final boolean testFlag;
    @Nullable public String hash = null;
    public boolean hashComputed = false;
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public AdRequestContext(@NonNull String requestId,
                            @NonNull String appId,
                            @NonNull String slotId,
                            @NonNull FiveAdFormat format,
                            boolean testFlag) {
        this.requestId = requestId;
        this.appId = appId;
        this.slotId = slotId;
        this.format = format;
        this.testFlag = testFlag;
    }

    /**
     * The first call fixes the hash, and later calls return it even when given a different
     * DeviceInfo. The fallback keeps this.hash non-null once set, so HashUtil runs at most once
     * per instance.
     */
    public String computeHash(DeviceInfo deviceInfo) {
        synchronized (lock) {
            if (this.hash == null) {
                String hash = HashUtil.hash(deviceInfo.id + "-" + requestId);
                // Fall back to a fixed value when hashing fails
                this.hash = (hash == null) ? "00000000000000000000000000000000000000000000000" : hash;
            }
        }
        return this.hash;
    }
}
