/*
 * Reports a read-state change, optionally carrying a blog item or a keyword item. Each payload
 * constructor sets the kind through the one-argument constructor before checking and storing its
 * own item. So at most one of getBlog and getKeyword is non-null, and both are null when only the
 * kind is given.
 */
package app.event;

import com.linecorp.livedoornews.data.BlogItemData;
import com.linecorp.livedoornews.data.KeywordItemData;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReadEvent {
    @Nullable
    private BlogItemData blog;
    @NotNull
    private Kind event;
    @Nullable
    private KeywordItemData keyword;

    public enum Kind {
        CHANGE_READ
    }

    public ReadEvent(@NotNull Kind event) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.event = event;
    }

    public ReadEvent(@NotNull Kind event, @NotNull BlogItemData blog) {
        this(event);
        Intrinsics.checkNotNullParameter(blog, "blog");
        this.blog = blog;
    }

    public ReadEvent(@NotNull Kind event, @NotNull KeywordItemData keyword) {
        // Because this(event) runs first, a null kind is rejected before the keyword check.
        this(event);
        Intrinsics.checkNotNullParameter(keyword, "keyword");
        this.keyword = keyword;
    }

    @Nullable
    public final BlogItemData getBlog() {
        return this.blog;
    }

    @NotNull
    public final Kind getEvent() {
        return this.event;
    }

    @Nullable
    public final KeywordItemData getKeyword() {
        return this.keyword;
    }
}
