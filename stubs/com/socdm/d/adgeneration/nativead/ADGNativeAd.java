// A plain stand-in for the ADG ad SDK, which can't be had here (no registry serves it). Only the
// members the app calls; it serves no ad: start() answers "no ad" through the listener's
// onFailedToReceiveAd, posted on the main looper.
package com.socdm.d.adgeneration.nativead;

/** A received native ad, as parts: title, sponsor, click link and main image. None is made here. */
public abstract class ADGNativeAd {
    public abstract Title getTitle();

    public abstract Data getSponsored();

    public abstract Link getLink();

    public abstract Image getMainImage();

    /** A text asset. */
    public interface Title {
        String getText();
    }

    /** A value asset. */
    public interface Data {
        String getValue();
    }

    /** The click link. */
    public interface Link {
        String getUrl();
    }

    /** An image asset. */
    public interface Image {
        String getUrl();
    }
}
