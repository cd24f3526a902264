/*
 * Immutable ConfigItem wrapping one required text string; the constructor throws if it is null.
 * Equality and hash depend only on that string, so two headers with the same text are
 * interchangeable in sets and maps.
 */
package com.linecorp.livedoornews.app.config;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NotificationHeaderLabel implements ConfigItem {
    @NotNull
    private final String text;

    public NotificationHeaderLabel(@NotNull final String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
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
        if (!(o instanceof NotificationHeaderLabel)) {
            return false;
        }
        final NotificationHeaderLabel otherHeaderLabel = (NotificationHeaderLabel) o;
        if (!Intrinsics.areEqual(text, otherHeaderLabel.text)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Returns the text's own hash unchanged, which stays consistent with equals comparing just
        // that text.
        int result = text.hashCode();
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "ConfigNotificationHeaderLabel(text=" + text + ")";
    }
}
