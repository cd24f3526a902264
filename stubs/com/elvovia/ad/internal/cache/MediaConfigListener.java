// A plain stand-in for a part of the FiveAd ad SDK that can't be had here (no registry serves it):
// only the members that the SDK's internals kept in the project call.
package com.elvovia.ad.internal.cache;

import com.elvovia.ad.internal.media_config.MediaConfig;

/** Told when a new media config arrives in the cache. */
public interface MediaConfigListener {
    void onMediaConfigChanged(MediaConfig mediaConfig);
}
