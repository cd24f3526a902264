// A plain stand-in for the Google Mobile Ads SDK, which can't be had here (the registry serves no
// version with this API). Only the members the app calls; it serves no ad: every load answers
// "no fill" through the SDK's own failure callback, posted on the main looper.
package com.google.android.gms.ads;

/** The size of a banner ad, in dp. FLUID takes the width of its container. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize FLUID = new AdSize(-3, -4);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
