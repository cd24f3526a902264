// A plain stand-in for a part of the FiveAd ad SDK that can't be had here (no registry serves it):
// only the members that the SDK's internals kept in the project call.
package com.elvovia.ad.internal;

/** The SDK's error codes, each with its number. */
public enum ErrorCode {
    HTTP_URL_CONNECTION_GET_RESPONSE_CODE(1),
    NET_UTIL_BYTE_ARRAY_OUTPUT_STREAM_FLUSH_EXCEPTION(2),
    NET_UTIL_REDIRECT_URL_IS_MALFORMED(3),
    // Used by the stand-in's connector only.
    HTTP_URL_CONNECTION_CREATE_EXCEPTION(4),
    HTTP_URL_CONNECTION_OPEN_EXCEPTION(5),
    HTTP_URL_CONNECTION_READ_EXCEPTION(6);

    public final int value;

    ErrorCode(int value) {
        this.value = value;
    }
}
