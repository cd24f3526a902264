/*
 * ErrorCodeException for an unrecognized enum value, with a message naming the ErrorCode and the
 * value that could not be mapped. The cause is always null.
 */
package com.elvovia.ad.internal.exception;

import com.elvovia.ad.internal.ErrorCode;

public class UnknownErrorCodeException extends ErrorCodeException {
    public UnknownErrorCodeException(ErrorCode ec, int unknownValue) {
        // %d requires ec.value to be an integral type. The int overload formats the unknown value
        // with %d, and the String overload formats it with %s.
        super(ec, String.format(
                "DetailedErrorCode name %s: DetailedErrorCode enum value: %d, unknown enum value %d"
                , ec.name(), ec.value, unknownValue), null);
    }
    public UnknownErrorCodeException(ErrorCode ec, String unknownValue) {
        super(ec, String.format(
                "DetailedErrorCode name %s: DetailedErrorCode enum value: %d, unknown enum value %s"
                , ec.name(), ec.value, unknownValue), null);
    }
}
