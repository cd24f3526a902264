/*
 * Immutable event carrying a single delete action for subscribers of the event bus; the articles
 * passed to the second constructor are only checked for null, and the event exposes just the
 * action.
 */
package app.event;

import com.linecorp.livedoornews.data.Articles;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ArticleDeleteEvent {
    @NotNull
    private Action event;

    public enum Action {
        DELETE_ARTICLE
    }

    public ArticleDeleteEvent(@NotNull Action event) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.event = event;
    }

    public ArticleDeleteEvent(@NotNull Action event, @NotNull Articles articles) {
        this(event);
        Intrinsics.checkNotNullParameter(articles, "articles");
    }

    @NotNull
    public final Action getEvent() {
        return event;
    }
}
