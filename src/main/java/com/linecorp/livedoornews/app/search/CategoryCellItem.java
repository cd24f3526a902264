/*
 * Cell value for a category entry that carries a non-null title and a non-null id. The constructor
 * rejects null for either, and equals, hashCode and toString all use both fields.
 */
package com.linecorp.livedoornews.app.search;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CategoryCellItem implements CellItem {
    @NotNull
    private final String id;
    @NotNull
    private final String title;

    /**
     * Arguments come title first and id second, the reverse of the field order; swapping them
     * builds an item that compares unequal unless the two strings match.
     */
    public CategoryCellItem(@NotNull String title, @NotNull String id) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(id, "id");
        this.title = title;
        this.id = id;
    }

    @NotNull
    public final String getId() {
        return this.id;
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
        if (!(obj instanceof CategoryCellItem)) {
            return false;
        }
        CategoryCellItem categoryCellItem = (CategoryCellItem) obj;
        if (!Intrinsics.areEqual(this.title, categoryCellItem.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.id, categoryCellItem.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines title then id: for title "a" and id "b" this gives 97 * 31 + 98 = 3105.
        return (this.title.hashCode() * 31) + this.id.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        return "CategoryCellItem(title=" + this.title + ", id=" + this.id + ")";
    }
}
