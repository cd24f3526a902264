// A plain stand-in for a part of the FiveAd ad SDK that can't be had here (no registry serves it):
// only the members that the SDK's internals kept in the project call.
package com.elvovia.ad.internal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hashes strings. */
public final class HashUtil {
    private HashUtil() {
    }

    /** The SHA-256 of the UTF-8 bytes, as lower-case hex; null when it can't be computed. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
