// A plain stand-in for the FiveAd ad SDK's core (com.elvovia.ad), which can't be had here (no registry
// serves it). Only the members the app calls: the SDK is initialised once with the app's config and serves no ad.
package com.elvovia.ad;

import java.util.EnumSet;

/** The app id of the ad SDK, the formats it should serve and whether ads are test ads. */
public class FiveAdConfig {
    public final String appId;
    public EnumSet<FiveAdFormat> formats = EnumSet.noneOf(FiveAdFormat.class);
    public boolean isTest = false;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
