/*
 * Callbacks for a blog list item being moved or removed. Both default to no-ops through the empty
 * static bodies in DefaultImpls, so implementers override only what they need.
 */
package app.list.listener;

import com.linecorp.livedoornews.data.BlogItemData;

import org.jetbrains.annotations.NotNull;

public interface BlogItemListener {
   /**
    * animate must be given here; only the helper below supplies a default for it.
    */
   default void onBlogItemMoved(@NotNull BlogItemData blog, int position, boolean animate) { DefaultImpls.onBlogItemMoved(this, blog, position, animate); }

   default void onItemRemoved(int position) { DefaultImpls.onItemRemoved(this, position); }

   // Bodies of the interface's default methods and their default-argument bridges.
   public static final class DefaultImpls {
      public static void onItemRemoved(@NotNull BlogItemListener $this, int position) {
      }

      public static void onBlogItemMoved(@NotNull BlogItemListener $this, @NotNull BlogItemData blog, int position, boolean animate) {
      }

      /**
       * Bit 4 marks animate as omitted and makes it true; blog and position are always passed. For
       * example, mask 4 calls onBlogItemMoved(blog, position, true) on the instance. A non-null
       * handler throws instead.
       */
      public static void onBlogItemMoved$default(BlogItemListener $this, BlogItemData blog, int position, boolean animate, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: blogListMove");
         } else {
            if ((mask & 4) != 0) {
               animate = true;
            }

            $this.onBlogItemMoved(blog, position, animate);
         }
      }
   }
}
