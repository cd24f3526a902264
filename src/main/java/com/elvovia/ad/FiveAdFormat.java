package com.elvovia.ad;

/** The ad formats an app can ask the ad SDK for. */
public enum FiveAdFormat {
    CUSTOM_LAYOUT
}
