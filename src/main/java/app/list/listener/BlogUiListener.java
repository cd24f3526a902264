/*
 * Reports a selected blog, possibly null, and changes in loading state.
 */
package app.list.listener;

import com.linecorp.livedoornews.data.Blog;

import org.jetbrains.annotations.Nullable;

public interface BlogUiListener {
   void onBlogSelected(@Nullable Blog blog);

   void onLoadingChanged(boolean loading);
}
