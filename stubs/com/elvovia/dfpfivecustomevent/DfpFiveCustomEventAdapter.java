// A plain stand-in for the FiveAd mediation adapter of the Google Mobile Ads SDK, which can't be
// had here (no registry serves it). The app names it only as the target of custom-event extras.
package com.elvovia.dfpfivecustomevent;

/** The mediation adapter that custom-event extras are addressed to. */
public final class DfpFiveCustomEventAdapter {
    private DfpFiveCustomEventAdapter() {
    }
}
