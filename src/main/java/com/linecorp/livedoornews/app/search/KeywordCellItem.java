/*
 * Cell value for a keyword entry with an optional title and an optional thumb; either may be null.
 * equals, hashCode and toString use both fields.
 */
package com.linecorp.livedoornews.app.search;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class KeywordCellItem implements CellItem {
    @Nullable
    private final String title;

    @Nullable
    private final String thumb;

    public KeywordCellItem(@Nullable String title, @Nullable String thumb) {
        this.title = title;
        this.thumb = thumb;
    }

    @Nullable
    public final String getThumb() {
        return this.thumb;
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KeywordCellItem)) {
            return false;
        }
        KeywordCellItem keywordCellItem = (KeywordCellItem) o;
        // Both comparisons use Intrinsics.areEqual, so null matches null, and a null never matches
        // a non-null string.
        if (!Intrinsics.areEqual(this.title, keywordCellItem.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.thumb, keywordCellItem.thumb)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.title;
        // Null fields count as 0: title null with thumb "a" gives 0 * 31 + 97 = 97, and both null
        // gives 0.
        return ((str != null ? str.hashCode() : 0) * 31) + (this.thumb != null ? this.thumb.hashCode() : 0);
    }

    @Override
    @NotNull
    public String toString() {
        return "KeywordCellItem(title=" + this.title + ", thumb=" + this.thumb + ")";
    }
}
