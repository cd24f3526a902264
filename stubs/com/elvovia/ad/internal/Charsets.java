// A plain stand-in for a part of the FiveAd ad SDK that can't be had here (no registry serves it):
// only the members that the SDK's internals kept in the project call.
package com.elvovia.ad.internal;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charsets the SDK uses. */
public final class Charsets {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    private Charsets() {
    }
}
