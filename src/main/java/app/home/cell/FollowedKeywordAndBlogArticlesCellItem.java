/*
 * Home feed cell wrapping a single KeywordAndBlogArticles. getData exposes that content, and
 * equals, hashCode and toString all derive from it alone.
 */
package app.home.cell;

import com.linecorp.livedoornews.data.KeywordAndBlogArticles;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FollowedKeywordAndBlogArticlesCellItem implements HomeCellItem {

    @NotNull
    private final KeywordAndBlogArticles content;

    public FollowedKeywordAndBlogArticlesCellItem(@NotNull KeywordAndBlogArticles content) {
        Intrinsics.checkNotNullParameter(content, "content");
        this.content = content;
    }

    @NotNull
    public final KeywordAndBlogArticles getContent() {
        return this.content;
    }

    @Override
    @Nullable
    public Object getData() {
        return this.content;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FollowedKeywordAndBlogArticlesCellItem)) {
            return false;
        }
        FollowedKeywordAndBlogArticlesCellItem other = (FollowedKeywordAndBlogArticlesCellItem) obj;
        // Equality rests entirely on the content's own equals, so two cells built from equal
        // content compare equal.
        if (!Intrinsics.areEqual(this.content, other.content)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // This reuses the content hash, which keeps it consistent with equals.
        return this.content.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        return "FollowedKeywordAndBlogArticlesCellItem(content=" + this.content + ')';
    }
}
