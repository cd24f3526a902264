// A plain stand-in for the Google Mobile Ads SDK, which can't be had here (the registry serves no
// version with this API). Only the members the app calls; it serves no ad: every load answers
// "no fill" through the SDK's own failure callback, posted on the main looper.
package com.google.android.gms.ads;

/** Why an ad load failed. */
public final class LoadAdError {
    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "LoadAdError(code=" + code + ", message=" + message + ", domain=" + domain + ")";
    }
}
