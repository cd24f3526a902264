/*
 * Immutable value holding the OMID version, partner and app name that AdContextFactory attaches to
 * sessions and cache environments.
 */
package com.elvovia.ad.internal.context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.omid.OmidPartner;

public class OmidAppInfo {
    /**
     * Stored exactly as passed from OmidManager.getVersion, with no default substituted when it is
     * null.
     */
    @Nullable public final String version;
    @NonNull public final OmidPartner partner;
    @NonNull public final String appName;
    public OmidAppInfo(
            @Nullable String version,
            @NonNull OmidPartner partner,
            @NonNull String appName) {
        this.version = version;
        this.partner = partner;
        this.appName = appName;
    }
}
