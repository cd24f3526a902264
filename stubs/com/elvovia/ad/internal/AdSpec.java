// A plain stand-in for a part of the FiveAd ad SDK that can't be had here (no registry serves it):
// only the members that the SDK's internals kept in the project call.
package com.elvovia.ad.internal;

import com.elvovia.ad.internal.context.AdRequestContext;
import com.elvovia.ad.internal.storage.AdStorage;

import java.util.Collections;
import java.util.List;

/** The ads on offer, as last fetched. This one offers none. */
public class AdSpec {
    public List<AdItem> getAdItems(AdRequestContext request, AdStorage storage, AdSource adSource, long now) {
        return Collections.emptyList();
    }
}
