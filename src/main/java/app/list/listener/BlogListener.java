/*
 * Optional callbacks for following and bookmarking a blog. Each default forwards to an empty
 * static body, so a listener may implement neither.
 */
package app.list.listener;

import com.linecorp.livedoornews.data.Blog;

import org.jetbrains.annotations.NotNull;

public interface BlogListener {
   default void onBlogFollowed(@NotNull Blog blog, boolean followed) { DefaultImpls.onBlogFollowed(this, blog, followed); }

   /**
    * Reports the new bookmark state together with the item's list position.
    */
   default void onBlogBookmarked(@NotNull Blog blog, boolean bookmarked, int position) { DefaultImpls.onBlogBookmarked(this, blog, bookmarked, position); }

   // Bodies of the interface's default methods.
   public static final class DefaultImpls {
      public static void onBlogFollowed(@NotNull BlogListener $this, @NotNull Blog blog, boolean followed) {
      }

      public static void onBlogBookmarked(@NotNull BlogListener $this, @NotNull Blog blog, boolean bookmarked, int position) {
      }
   }
}
