// A plain stand-in for a part of the FiveAd ad SDK that can't be had here (no registry serves it):
// only the members that the SDK's internals kept in the project call.
package com.elvovia.ad.internal.util;

import com.elvovia.ad.internal.ErrorInfo;

/** A value, or the error that kept it from being made. */
public final class Result<T> {
    public final boolean isSuccess;
    public final T value;
    public final ErrorInfo error;

    private Result(boolean isSuccess, T value, ErrorInfo error) {
        this.isSuccess = isSuccess;
        this.value = value;
        this.error = error;
    }

    public static <T> Result<T> success(T value) {
        return new Result<>(true, value, null);
    }

    public static <T> Result<T> failure(ErrorInfo error) {
        return new Result<>(false, null, error);
    }
}
