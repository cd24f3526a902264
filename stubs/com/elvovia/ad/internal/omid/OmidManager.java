// A plain stand-in for a part of the FiveAd ad SDK that can't be had here (no registry serves it):
// only the members that the SDK's internals kept in the project call.
package com.elvovia.ad.internal.omid;

/** Holds the ad measurement (OMID) library's version and partner; here there is no library. */
public class OmidManager {
    private final OmidPartner partner;

    public OmidManager(OmidPartner partner) {
        this.partner = partner;
    }

    public String getVersion() {
        return null;
    }

    public OmidPartner getPartner() {
        return partner;
    }
}
