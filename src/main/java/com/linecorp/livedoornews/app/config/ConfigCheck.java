/*
 * Immutable settings row that pairs a label with a checked status, the ConfigSwitch it holds as
 * onChange, and an optional blog id. The main constructor checks text and onChange for null;
 * blogId may be null, and the three-argument constructor leaves it null. Equality compares all
 * four fields, and hashing folds them in the same order.
 */
package com.linecorp.livedoornews.app.config;

public final class ConfigCheck  implements ConfigItem {

    @org.jetbrains.annotations.NotNull()
    private final String text;
    private final boolean status;

    @org.jetbrains.annotations.NotNull()
    private final ConfigSwitch onChange;

    @org.jetbrains.annotations.Nullable()
    private final Integer blogId;

    public ConfigCheck(@org.jetbrains.annotations.NotNull()
    String text, boolean status, @org.jetbrains.annotations.NotNull()
    ConfigSwitch onChange, @org.jetbrains.annotations.Nullable()
    Integer blogId) {
        super();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onChange, "onChange");
        this.text = text;
        this.status = status;
        this.onChange = onChange;
        this.blogId = blogId;
    }

    /** A row with no blog id. */
    public ConfigCheck(@org.jetbrains.annotations.NotNull() String text, boolean status, @org.jetbrains.annotations.NotNull() ConfigSwitch onChange) {
        this(text, status, onChange, null);
    }

    // Bit 3 of the mask selects the default blogId (null)
    public ConfigCheck(String text, boolean status, ConfigSwitch onChange, Integer blogId, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // For example, mask 8 with blogId 5 yields null, while mask 0 keeps 5; other mask bits
        // have no effect here.
        this(text, status, onChange, (mask & 8) != 0 ? null : blogId);
    }

    @org.jetbrains.annotations.Nullable()
    public final Integer getBlogId() {
        return this.blogId;
    }

    public final boolean getStatus() {
        return this.status;
    }

    @org.jetbrains.annotations.NotNull()
    public final ConfigSwitch getOnChange() {
        return this.onChange;
    }

    @org.jetbrains.annotations.NotNull()
    public final java.lang.String getText() {
        return this.text;
    }

    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public java.lang.String toString() {
        return "ConfigCheck(text=" + this.text + ", status=" + this.status + ", onChange=" + this.onChange + ", blogId=" + this.blogId + ")";
    }

    @java.lang.Override()
    public int hashCode() {
        // Folds the fields as ((text * 31 + status) * 31 + onChange) * 31 + blogId, where status
        // counts as 1 or 0 and a null blogId counts as 0, so with no blog id the last step adds
        // nothing.
        int result = this.text.hashCode() * 31;
        int statusHash = this.status ? 1 : 0;
        int combined = ((result + (statusHash != 0 ? 1 : statusHash)) * 31 + this.onChange.hashCode()) * 31;
        Integer blogId = this.blogId;
        return combined + (blogId == null ? 0 : blogId.hashCode());
    }

    @java.lang.Override()
    public boolean equals(@org.jetbrains.annotations.Nullable()
    java.lang.Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConfigCheck)) {
            return false;
        }
        ConfigCheck check = (ConfigCheck) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.text, check.text)) {
            return false;
        }
        if (this.status != check.status) {
            return false;
        }
        // Delegates to the switch's own equals; for the switch classes in this package that
        // compares type and current state, so two checks holding distinct switch objects of the
        // same class and state still match.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.onChange, check.onChange)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.blogId, check.blogId)) {
            return false;
        }
        return true;
    }
}
