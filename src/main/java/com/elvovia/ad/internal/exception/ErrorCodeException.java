/*
 * Checked exception carrying an ErrorCode along with an optional message and cause.
 */
package com.elvovia.ad.internal.exception;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ErrorCode;

// Use this exception class to classify an error.
public class ErrorCodeException extends Exception {
    public final ErrorCode errorCode;
    public ErrorCodeException(ErrorCode errorCode, @Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // Appends the code and then the cause's text directly after the standard text, with no
        // separator between them.
        return super.toString() + errorCode.toString() + (getCause() == null ? "" : getCause().toString());
    }
}
