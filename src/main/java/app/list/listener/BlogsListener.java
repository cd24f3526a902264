/*
 * Optional callbacks for picking a Blogs entry at a list position and for a searched keyword. Both
 * defaults are empty, so either may be left unimplemented.
 */
package app.list.listener;

import com.linecorp.livedoornews.data.Blogs;

import org.jetbrains.annotations.NotNull;

public interface BlogsListener {
   default void onBlogsItemSelected(@NotNull Blogs item, int position) { DefaultImpls.onBlogsItemSelected(this, item, position); }

   default void onKeywordSearched(@NotNull String keyword) { DefaultImpls.onKeywordSearched(this, keyword); }

   // Bodies of the interface's default methods.
   public static final class DefaultImpls {
      public static void onBlogsItemSelected(@NotNull BlogsListener $this, @NotNull Blogs item, int position) {
      }

      public static void onKeywordSearched(@NotNull BlogsListener $this, @NotNull String keyword) {
      }
   }
}
