// A plain stand-in for the ADG ad SDK, which can't be had here (no registry serves it). Only the
// members the app calls; it serves no ad: start() answers "no ad" through the listener's
// onFailedToReceiveAd, posted on the main looper.
package com.socdm.d.adgeneration;

/** Told whether an ad was received. */
public abstract class ADGListener {
    public abstract void onReceiveAd();

    public void onReceiveAd(Object ad) {
    }

    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
    }
}
