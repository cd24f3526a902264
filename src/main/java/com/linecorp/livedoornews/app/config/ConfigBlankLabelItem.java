/*
 * Immutable settings row that carries only a non-null text. Equality and hashing depend on that
 * text alone, so two labels with the same string are equal and share String's hash.
 */
package com.linecorp.livedoornews.app.config;

public final class ConfigBlankLabelItem  implements ConfigItem {

    @org.jetbrains.annotations.NotNull()
    private final String text;

    public ConfigBlankLabelItem(@org.jetbrains.annotations.NotNull()
    String text) {
        super();
        // A null text fails here with an exception naming the parameter, so getText, hashCode and
        // equals never see null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
    }

    @org.jetbrains.annotations.NotNull()
    public final String getText() {
        return this.text;
    }

    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public java.lang.String toString() {
        return "ConfigBlankLabel(text=" + this.text + ")";
    }

    @java.lang.Override()
    public int hashCode() {
        return this.text.hashCode();
    }

    @java.lang.Override()
    public boolean equals(@org.jetbrains.annotations.Nullable()
    java.lang.Object p0) {
        if (this == p0) {
            return true;
        }
        if (!(p0 instanceof ConfigBlankLabelItem)) {
            return false;
        }
        ConfigBlankLabelItem item = (ConfigBlankLabelItem) p0;
        // areEqual falls back to String.equals, so matching is case-sensitive; for example, "A"
        // and "a" differ.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.text, item.text)) {
            return false;
        }
        return true;
    }
}
