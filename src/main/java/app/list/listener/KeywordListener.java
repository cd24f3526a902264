/*
 * Optional callbacks for a keyword's notification toggle, follow toggle and move action. All three
 * defaults are empty bodies in DefaultImpls. onClickMoveKeyword$default lets callers omit type.
 */
package app.list.listener;

import com.linecorp.livedoornews.data.Keyword;

import org.jetbrains.annotations.NotNull;

public interface KeywordListener {
   /**
    * enabled carries the new notification state for the keyword.
    */
   default void onKeywordNotifyChanged(@NotNull Keyword keyword, boolean enabled) { DefaultImpls.onKeywordNotifyChanged(this, keyword, enabled); }

   default void onKeywordFollowChanged(@NotNull Keyword keyword, boolean followed, int position) { DefaultImpls.onKeywordFollowChanged(this, keyword, followed, position); }

   /**
    * type is required here; only the helper below supplies "noFollow".
    */
   default void onClickMoveKeyword(@NotNull Keyword keyword, int position, @NotNull String type) { DefaultImpls.onClickMoveKeyword(this, keyword, position, type); }

   // Bodies of the interface's default methods and their default-argument bridges.
   public static final class DefaultImpls {
      public static void onKeywordNotifyChanged(@NotNull KeywordListener $this, @NotNull Keyword keyword, boolean enabled) {
      }

      public static void onKeywordFollowChanged(@NotNull KeywordListener $this, @NotNull Keyword keyword, boolean followed, int position) {
      }

      public static void onClickMoveKeyword(@NotNull KeywordListener $this, @NotNull Keyword keyword, int position, @NotNull String type) {
      }

      /**
       * Bit 4 marks type as omitted and substitutes "noFollow"; keyword and position are always
       * passed. For example, mask 4 calls onClickMoveKeyword(keyword, position, "noFollow") on the
       * instance, so an override sees that value.
       */
      public static void onClickMoveKeyword$default(KeywordListener $this, Keyword keyword, int position, String type, int mask, Object handler) {
         // A non-null handler aborts with UnsupportedOperationException before type is filled.
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onClickMoveKeyword");
         } else {
            if ((mask & 4) != 0) {
               type = "noFollow";
            }

            $this.onClickMoveKeyword(keyword, position, type);
         }
      }
   }
}
