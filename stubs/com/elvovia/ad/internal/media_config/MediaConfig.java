// A plain stand-in for a part of the FiveAd ad SDK that can't be had here (no registry serves it):
// only the members that the SDK's internals kept in the project call.
package com.elvovia.ad.internal.media_config;

/** The app's ad settings, as the ad server sent them. */
public class MediaConfig {
}
