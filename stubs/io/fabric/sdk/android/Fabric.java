// Stand-in for the Fabric SDK (io.fabric.sdk.android), which no registry serves any more.
// Only the one member the app calls; it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    /** Does nothing: no kit is started and nothing is reported. */
    public static void with(Context context, Object... kits) {
    }
}
