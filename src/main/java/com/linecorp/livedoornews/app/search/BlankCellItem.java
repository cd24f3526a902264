/*
 * Search-list cell value that holds only an optional title. Equality, hash and text form all rest
 * on that title. The no-argument constructor goes through the Kotlin default-argument constructor
 * with mask 1, which leaves the title null.
 */
package com.linecorp.livedoornews.app.search;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlankCellItem implements CellItem {
    @Nullable
    private final String title;

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BlankCellItem)) {
            return false;
        }
        BlankCellItem blankCellItem = (BlankCellItem) o;
        // Titles are compared with Intrinsics.areEqual, so two null titles count as equal.
        if (!Intrinsics.areEqual(this.title, blankCellItem.title)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null title hashes to 0, so BlankCellItem() and new BlankCellItem(null) agree in both
        // equals and hashCode.
        String str = this.title;
        if (str != null) {
            return str.hashCode();
        }
        return 0;
    }

    @Override
    @NotNull
    public String toString() {
        return "BlankCellItem(title=" + this.title + ")";
    }

    public BlankCellItem(@Nullable String title) {
        this.title = title;
    }

    // Kotlin default-argument constructor: bit 1 of the mask means title was omitted.
    public BlankCellItem(String str, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : str);
    }

    public BlankCellItem() {
        this(null, 1, null);
    }
}
