/*
 * Cell value that holds one non-null Blogs object in a final field, and the constructor rejects
 * null. equals, hashCode and toString all defer to that Blogs instance, so cell equality is
 * exactly Blogs equality.
 */
package com.linecorp.livedoornews.app.search;

import com.linecorp.livedoornews.data.Blogs;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PopularBlogCellItem implements CellItem {
    @NotNull
    private final Blogs blogs;

    public PopularBlogCellItem(@NotNull Blogs blogs) {
        Intrinsics.checkNotNullParameter(blogs, "blogs");
        this.blogs = blogs;
    }

    @NotNull
    public final Blogs getBlogs() {
        return this.blogs;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PopularBlogCellItem)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.blogs, ((PopularBlogCellItem) obj).blogs)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // No null check is needed here because the constructor guarantees that blogs is set.
        return this.blogs.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        return "PopularBlogCellItem(blogs=" + this.blogs + ")";
    }
}
