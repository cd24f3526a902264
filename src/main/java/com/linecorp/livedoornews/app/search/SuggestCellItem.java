/*
 * Cell value that holds one non-null Suggestions object in a final field, and the constructor
 * rejects null. equals, hashCode and toString all defer to that object, so two cells are equal
 * exactly when their suggestions are.
 */
package com.linecorp.livedoornews.app.search;

import com.linecorp.livedoornews.data.Suggestions;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SuggestCellItem implements CellItem {
    @NotNull
    private final Suggestions suggestion;

    public SuggestCellItem(@NotNull Suggestions suggestion) {
        Intrinsics.checkNotNullParameter(suggestion, "suggestion");
        this.suggestion = suggestion;
    }

    @NotNull
    public final Suggestions getSuggestion() {
        return this.suggestion;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SuggestCellItem)) {
            return false;
        }
        // Delegates to Suggestions.equals through Intrinsics.areEqual; the field cannot be null
        // here because the constructor checks it.
        if (!Intrinsics.areEqual(this.suggestion, ((SuggestCellItem) obj).suggestion)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.suggestion.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        return "SuggestCellItem(suggestion=" + this.suggestion + ")";
    }
}
