/*
 * Pairs an add-or-delete kind with the article list it concerns. Both values are required and
 * fixed at construction, so subscribers read them only through the two getters.
 */
package app.event;

import com.linecorp.livedoornews.data.Articles;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ArticleListEvent {
    @NotNull
    private Articles article;
    @NotNull
    private Kind event;

    public enum Kind {
        ADD,
        DELETE
    }

    public ArticleListEvent(@NotNull Kind event, @NotNull Articles article) {
        // The Kotlin runtime checks throw before any field is assigned, so a half-built event is
        // never created.
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(article, "article");
        this.event = event;
        this.article = article;
    }

    @NotNull
    public final Articles getArticle() {
        return this.article;
    }

    @NotNull
    public final Kind getEvent() {
        return this.event;
    }
}
