// A plain stand-in for a part of the FiveAd ad SDK that can't be had here (no registry serves it):
// only the members that the SDK's internals kept in the project call.
package com.elvovia.ad.internal;

/** An error: its code and a message taken from its cause. */
public class ErrorInfo {
    public final ErrorCode errorCode;
    public final String message;

    public ErrorInfo(ErrorCode errorCode, Throwable cause) {
        this.errorCode = errorCode;
        this.message = cause == null ? null : cause.toString();
    }
}
