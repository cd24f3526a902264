/*
 * Keeps one article's bookmark flag in step with a list of saved entries. An instance wraps the
 * article. When it is called as a one-argument Kotlin function with that list, it copies the
 * bookmark state of each entry whose article has the same id onto the wrapped article's status. An
 * empty list clears the flag.
 */
package com.linecorp.livedoornews.app.story.digest;

import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.Articles;
import com.linecorp.livedoornews.data.Status;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class BookmarkArticleCallback extends Lambda implements Function1 {
    final Article article;

    BookmarkArticleCallback(Article article) {
        super(1);
        this.article = article;
    }

    public final void syncBookmarks(@NotNull List<Articles> articles) {
        if (!articles.isEmpty()) {
            Article target = this.article;
            Iterator<Articles> iterator = articles.iterator();

            while (iterator.hasNext()) {
                Articles item = iterator.next();
                Article article = item.getArticle();

                // Entries without an article are skipped, and with duplicate ids the last match
                // wins. A non-empty list with no matching id leaves the flag as it was.
                if ((article != null ? article.getId() == target.getId() : false)) {
                    Status targetStatus = target.getStatus();
                    if (targetStatus != null) {
                        Status itemStatus = item.getArticle().getStatus();
                        Status status = targetStatus;
                        // A matching entry whose article has no status counts as not bookmarked.
                        boolean bookmarked = itemStatus != null ? itemStatus.isBookmarked() : false;
                        status.setBookmarked(bookmarked);
                    }
                }
            }
        } else {
            Status status = this.article.getStatus();
            if (status != null) {
                status.setBookmarked(false);
            }
        }
    }

    /**
     * The caller passes the list as a plain Object; it is cast to a List without a check, and the
     * result is always Unit.
     */
    @Override
    public Object invoke(Object value) {
        this.syncBookmarks((List) value);
        return Unit.INSTANCE;
    }
}
