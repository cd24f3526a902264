// A plain stand-in for the Google Mobile Ads SDK, which can't be had here (the registry serves no
// version with this API). Only the members the app calls; it serves no ad: every load answers
// "no fill" through the SDK's own failure callback, posted on the main looper.
package com.google.android.gms.ads;

/** The media (image or video) of a native ad. */
public interface MediaContent {
}
