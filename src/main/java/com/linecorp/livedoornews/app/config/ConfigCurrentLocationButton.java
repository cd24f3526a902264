/*
 * Immutable settings row with the same text and ConfigAction fields as ConfigButton, both checked
 * for null in the constructor. equals tests for this exact class, so it never equals a
 * ConfigButton, even when the fields match.
 */
package com.linecorp.livedoornews.app.config;

public final class ConfigCurrentLocationButton  implements ConfigItem {

    @org.jetbrains.annotations.NotNull()
    private final String text;

    @org.jetbrains.annotations.NotNull()
    private final ConfigAction onClick;

    public ConfigCurrentLocationButton(@org.jetbrains.annotations.NotNull()
    String text, @org.jetbrains.annotations.NotNull()
    ConfigAction onClick) {
        super();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onClick, "onClick");
        this.text = text;
        this.onClick = onClick;
    }

    @org.jetbrains.annotations.NotNull()
    public final ConfigAction getOnClick() {
        return this.onClick;
    }

    @org.jetbrains.annotations.NotNull()
    public final java.lang.String getText() {
        return this.text;
    }

    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public java.lang.String toString() {
        return "ConfigCurrentLocationButton(text=" + this.text + ", onClick=" + this.onClick + ")";
    }

    @java.lang.Override()
    public int hashCode() {
        // Uses the same 31-based combination as ConfigButton, so equal text and action give equal
        // hashes across the two types, even though equals keeps them apart.
        return this.text.hashCode() * 31 + this.onClick.hashCode();
    }

    @java.lang.Override()
    public boolean equals(@org.jetbrains.annotations.Nullable()
    java.lang.Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConfigCurrentLocationButton)) {
            return false;
        }
        ConfigCurrentLocationButton button = (ConfigCurrentLocationButton) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.text, button.text)) {
            return false;
        }
        // Identity comparison is enough for enum constants.
        return this.onClick == button.onClick;
    }
}
