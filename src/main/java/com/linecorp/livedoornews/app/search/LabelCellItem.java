/*
 * Cell value carrying one required title string, with equality, hash and text form taken from that
 * title alone.
 */
package com.linecorp.livedoornews.app.search;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LabelCellItem implements CellItem {
    @NotNull
    private final String title;

    /**
     * checkNotNullParameter rejects null here, so the title field is never null and hashCode can
     * call it directly.
     */
    public LabelCellItem(@NotNull String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LabelCellItem)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, ((LabelCellItem) obj).title)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Same hash as the title string itself, e.g. "a" gives 97.
        return this.title.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        return "LabelCellItem(title=" + this.title + ")";
    }
}
