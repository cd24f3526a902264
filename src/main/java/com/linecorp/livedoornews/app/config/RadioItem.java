/*
 * Immutable ConfigItem that carries a single non-null key string, rejected at construction if
 * null; there is no setter, so the key is fixed for the item's lifetime.
 */
package com.linecorp.livedoornews.app.config;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RadioItem implements ConfigItem {
    @NotNull
    private final String key;

    public RadioItem(@NotNull final String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @NotNull
    public final String getKey() {
        return key;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RadioItem)) {
            return false;
        }
        final RadioItem otherRadio = (RadioItem) o;
        // Two radio items are equal exactly when their keys match by value, and hashCode returns
        // the key's hash, so the pair stays consistent.
        if (!Intrinsics.areEqual(key, otherRadio.key)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = key.hashCode();
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "ConfigRadio(key=" + key + ")";
    }
}
