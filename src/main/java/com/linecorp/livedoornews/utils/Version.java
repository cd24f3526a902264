/*
 * Parses dotted numeric version strings and orders them part by part as integers. The constructor
 * rejects any string that is not digits with at least one dot, then splits it on the dots.
 * compareTo pads the shorter list with zeros, and equals and hashCode follow the same rule, so
 * "1.2" and "1.2.0" are equal.
 */
package com.linecorp.livedoornews.utils;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Version implements Comparable<Version>{
    private @NotNull List<String> parts;

    public Version(@NotNull String version) {
        Intrinsics.checkNotNullParameter(version, "version");
        // Regex.matches needs the whole string to fit: "1.2" and "10.0.3" pass, while "1", "1."
        // and "v1.2" fail.
        if (!new Regex("[0-9]+(\\.[0-9]+)+").matches(version)) {
            // Thrown unchecked through sneakyThrow, so the constructor declares no exception.
            throw sneakyThrow(new IllegalAccessException("Invalid version format"));
        }

        parts = new Regex("\\.").split(version, 0);
    }

    @Override
    public int compareTo(@NotNull Version other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // For example, "1.10" against "1.9" compares 10 with 9 and returns 1; parts too large for
        // an int make parseInt throw NumberFormatException.
        int _max = Math.max(parts.size(), other.parts.size());
        for (int i = 0; i < _max; i++) {
            int thisPart = i < parts.size() ? Integer.parseInt(parts.get(i)) : 0;
            int _thatPart = i < other.parts.size() ? Integer.parseInt(other.parts.get(i)) : 0;
            if (thisPart < _thatPart) {
                return -1;
            } else if (thisPart > _thatPart) {
                return 1;
            }
        }
        return 0;
    }
    @Override
    public boolean equals(@Nullable Object o) {
        boolean flag = true;
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Objects of any other class are unequal; a Version is equal only when compareTo gives 0.
        if (!Intrinsics.areEqual(Version.class.getName(),o.getClass().getName())) {
            flag = false;
        } else if (compareTo((Version) o) != 0) {
            flag = false;
        }
        return flag;
    }

    @Override
    public int hashCode(){
        // Ignore trailing zero parts and leading zeros, matching compareTo.
        int end = parts.size();
        while (end > 0 && parts.get(end - 1).matches("0+")) {
            end--;
        }
        int h = 1;
        for (int i = 0; i < end; i++) {
            // The lookahead keeps the last digit, so "007" hashes as "7" and "0" stays "0"; for
            // example, "1.02.0" and "1.2" get the same hash.
            h = 31 * h + parts.get(i).replaceFirst("^0+(?=.)", "").hashCode();
        }
        return h;
    }

    // Throws the checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original exception is thrown as is; the RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
