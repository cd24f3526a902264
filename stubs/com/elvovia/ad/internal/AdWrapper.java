// A plain stand-in for a part of the FiveAd ad SDK that can't be had here (no registry serves it):
// only the members that the SDK's internals kept in the project call.
package com.elvovia.ad.internal;

import com.elvovia.ad.internal.ad.AdData;

/** A response that carries an ad. */
public class AdWrapper {
    public final AdData ad;

    public AdWrapper(AdData ad) {
        this.ad = ad;
    }
}
