/*
 * Immutable pair of two non-null strings, text and str, used as a ConfigItem; the constructor
 * throws on null for either. Items with equal strings compare equal and share a hash.
 */
package com.linecorp.livedoornews.app.config;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LabelItem implements ConfigItem {
    @NotNull
    private final String text;
    @NotNull
    private final String str;

    public LabelItem(@NotNull final String text, @NotNull final String str) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(str, "str");
        this.text = text;
        this.str = str;
    }

    @NotNull
    public final String getStr() {
        return str;
    }

    @NotNull
    public final String getText() {
        return text;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LabelItem)) {
            return false;
        }
        final LabelItem otherLabel = (LabelItem) o;
        if (!Intrinsics.areEqual(text, otherLabel.text)) {
            return false;
        }
        if (!Intrinsics.areEqual(str, otherLabel.str)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = text.hashCode();
        // Folds the two string hashes with multiplier 31: a text hash of 10 and a str hash of 3
        // give 10*31+3 = 313. The order matters, so swapping the strings usually changes the
        // result.
        result = result * 31 + str.hashCode();
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "ConfigLabel(text=" + text + ", " + "str=" + str + ")";
    }
}
