/*
 * Cell value that holds one non-null KeywordItems in a final field, and the constructor rejects
 * null. Equality, hashing and the text form all pass straight through to that object, so two cells
 * match exactly when their KeywordItems do.
 */
package com.linecorp.livedoornews.app.search;

import com.linecorp.livedoornews.data.KeywordItems;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlexKeywordsCellItem implements CellItem {
    @NotNull
    private final KeywordItems keywords;

    public FlexKeywordsCellItem(@NotNull KeywordItems keywords) {
        Intrinsics.checkNotNullParameter(keywords, "keywords");
        this.keywords = keywords;
    }

    @NotNull
    public final KeywordItems getKeywords() {
        return this.keywords;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FlexKeywordsCellItem)) {
            return false;
        }
        // Equality goes only as deep as KeywordItems.equals, which decides whether two cells with
        // the same keywords compare equal.
        if (!Intrinsics.areEqual(this.keywords, ((FlexKeywordsCellItem) obj).keywords)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.keywords.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        return "FlexKeywordsCellItem(keywords=" + this.keywords + ")";
    }
}
