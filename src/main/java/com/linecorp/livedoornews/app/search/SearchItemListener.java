/*
 * Callback contract for taps on search-list rows: a suggestion, a search keyword or a category,
 * each reported with its list position. DefaultImpls carries the Kotlin bridge that fills in an
 * omitted isKeywordSearch argument.
 */
package com.linecorp.livedoornews.app.search;

import com.linecorp.livedoornews.data.Suggestions;

import org.jetbrains.annotations.NotNull;

public interface SearchItemListener {
    void onSuggestionTapped(@NotNull Suggestions suggestion, int position, boolean isNotAddSearchHistory);

    void onSearchItemTapped(@NotNull String keyword, int position, boolean isKeywordSearch);

    void onCategoryTapped(@NotNull String title, @NotNull String id, int position);

    final class DefaultImpls {
        // Handles calls that leave out isKeywordSearch (bit 4 of the mask), which then defaults to false.
        public static void onSearchItemTapped$default(SearchItemListener listener, String keyword, int position, boolean isKeywordSearch, int mask, Object handler) {
            // A non-null handler marks a super call with default arguments, which this bridge
            // cannot serve, so it throws instead of dispatching.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onSearchItemTapped");
            }
            listener.onSearchItemTapped(keyword, position, (mask & 4) != 0 ? false : isKeywordSearch);
        }
    }
}
