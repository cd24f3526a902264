/*
 * Carries a scroll command with an optional article payload. Only the kind is required; the
 * article may be null and is stored as given.
 */
package app.event;

import com.linecorp.livedoornews.data.ArticlesNew;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScrollEvent {
    @NotNull
    private Kind event;
    @Nullable
    private ArticlesNew article;

    public enum Kind {
        SCROLL_TO_TOP,
        SCROLL_TO_UNDER_TOP,
        SET_OPTION_STATUS
    }

    public ScrollEvent(@NotNull Kind event, @Nullable ArticlesNew articles) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.event = event;
        this.article = articles;
    }

    // Default-argument bridge: bit 2 of the mask makes the article null.
    public ScrollEvent(Kind kind, ArticlesNew articlesNew, int mask, DefaultConstructorMarker marker) {
        // Example: a mask of 2 gives 2 & 2 = 2, which is non-zero, so null replaces the article; a
        // mask of 0 keeps it. The kind always passes through and is still null-checked.
        this(kind, (mask & 2) != 0 ? null : articlesNew);
    }

    @Nullable
    public final ArticlesNew getArticle() {
        return this.article;
    }

    @NotNull
    public final Kind getEvent() {
        return this.event;
    }
}
