/*
 * Home feed cell that wraps a KeywordsAndBlogsContent together with a uiType string. getData hands
 * the content to whatever renders the cell. Equality and hashing use both fields, so two cells
 * with equal content but different uiType are treated as distinct.
 */
package app.home.cell;

import com.linecorp.livedoornews.data.KeywordsAndBlogsContent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FollowKeywordsAndBlogsSummaryCellItem implements HomeCellItem {

    @NotNull
    private final KeywordsAndBlogsContent content;

    @NotNull
    private final String uiType;

    public FollowKeywordsAndBlogsSummaryCellItem(@NotNull KeywordsAndBlogsContent content, @NotNull String uiType) {
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(uiType, "uiType");
        this.content = content;
        this.uiType = uiType;
    }

    // Default-argument constructor: uiType falls back to "" when bit 2 is set
    public FollowKeywordsAndBlogsSummaryCellItem(KeywordsAndBlogsContent keywordsAndBlogsContent, String str, int defaultsMask, DefaultConstructorMarker marker) {
        // Mask bits other than 2 are ignored; with a mask of 0, str is passed through unchanged.
        this(keywordsAndBlogsContent, (defaultsMask & 2) != 0 ? "" : str);
    }

    @NotNull
    public final KeywordsAndBlogsContent getContent() {
        return this.content;
    }

    @Override
    @Nullable
    public Object getData() {
        // This returns the same object as getContent, typed as Object to fit HomeCellItem.
        return this.content;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FollowKeywordsAndBlogsSummaryCellItem)) {
            return false;
        }
        FollowKeywordsAndBlogsSummaryCellItem other = (FollowKeywordsAndBlogsSummaryCellItem) obj;
        if (!Intrinsics.areEqual(this.content, other.content)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.uiType, other.uiType)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The content hash is multiplied by 31 before adding the uiType hash. For example, a
        // content hash of 1 and an empty uiType (hash 0) give 31.
        return (this.content.hashCode() * 31) + this.uiType.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        return "FollowKeywordsAndBlogsSummaryCellItem(content=" + this.content + ", uiType=" + this.uiType + ')';
    }
}
