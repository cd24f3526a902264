/*
 * Reports a follow change with a blog attached, a keyword attached, or neither when built from the
 * kind alone. Each two-argument constructor first runs the one-argument one to set the kind, then
 * requires and stores its own payload. The other payload stays null, so at most one of getBlog and
 * getKeyword returns non-null.
 */
package app.event;

import com.linecorp.livedoornews.data.Blog;
import com.linecorp.livedoornews.data.Keyword;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FollowEvent {
    @Nullable
    private Blog blog;
    @NotNull
    private Kind event;
    @Nullable
    private Keyword keyword;

    public enum Kind {
        CHANGED_FOLLOW,
        CHANGED_FOLLOW_LIST
    }

    /**
     * Used on its own, this leaves both blog and keyword null.
     */
    public FollowEvent(@NotNull Kind event) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.event = event;
    }

    public FollowEvent(@NotNull Kind event, @NotNull Blog blog) {
        this(event);
        Intrinsics.checkNotNullParameter(blog, "blog");
        this.blog = blog;
    }

    public FollowEvent(@NotNull Kind event, @NotNull Keyword keyword) {
        this(event);
        Intrinsics.checkNotNullParameter(keyword, "keyword");
        this.keyword = keyword;
    }

    @Nullable
    public final Blog getBlog() {
        return this.blog;
    }

    @NotNull
    public final Kind getEvent() {
        return this.event;
    }

    @Nullable
    public final Keyword getKeyword() {
        return this.keyword;
    }
}
