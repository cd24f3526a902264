// A plain stand-in for the ADG ad SDK, which can't be had here (no registry serves it). Only the
// members the app calls; it serves no ad: start() answers "no ad" through the listener's
// onFailedToReceiveAd, posted on the main looper.
package com.socdm.d.adgeneration;

/** The SDK's constants. */
public final class ADGConsts {
    private ADGConsts() {
    }

    /** Why no ad was received. */
    public enum ADGErrorCode {
        NO_AD,
        NEED_CONNECTION,
        EXCEED_LIMIT
    }
}
