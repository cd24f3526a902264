// A plain stand-in for a part of the FiveAd ad SDK that can't be had here (no registry serves it):
// only the members that the SDK's internals kept in the project call.
package com.elvovia.ad.internal.util;

/** The time, in milliseconds since the epoch. */
public class Clock {
    public long now() {
        return System.currentTimeMillis();
    }
}
