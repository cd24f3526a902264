// A plain stand-in for the FiveAd ad SDK's core (com.elvovia.ad), which can't be had here (no registry
// serves it). Only the members the app calls: the SDK is initialised once with the app's config and serves no ad.
package com.elvovia.ad;

/** The ad formats an app can ask the ad SDK for. */
public enum FiveAdFormat {
    CUSTOM_LAYOUT
}
