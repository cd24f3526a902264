/*
 * Callback contract for list items showing articles and features: opening them in the app or in a
 * browser, bookmarking, favoriting, hiding, and sending article events. Five methods must be
 * implemented. The rest are default methods that forward to empty static bodies in DefaultImpls,
 * so an implementer that does not override them ignores the action. The $default helpers fill
 * omitted arguments chosen by a bit mask, one bit per parameter in declaration order starting at
 * bit 1 for the first. They then call the instance method, so any override receives the filled
 * values.
 */
package app.list.listener;

import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.Feature;
import com.linecorp.livedoornews.data.FeatureSeriesItem;
import com.linecorp.livedoornews.data.KeywordItem;
import com.linecorp.livedoornews.data.Vender;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FeatureArticleActions {
   /**
    * A no-op unless overridden; openArticle$default can fill every argument after position.
    */
   default void openArticle(@NotNull Article article, int position, boolean isScrollAfter, @Nullable Vender vender, @Nullable String screenName, int tabNo) { DefaultImpls.openArticle(this, article, position, isScrollAfter, vender, screenName, tabNo); }

   /**
    * debugType and keyword are required non-null here; only isScrollAfter gets a default, through
    * its helper.
    */
   default void openArticleFromKeyword(@NotNull Article article, int position, boolean isScrollAfter, @Nullable Vender vender, @NotNull String debugType, int tabNo, @NotNull KeywordItem keyword) { DefaultImpls.openArticleFromKeyword(this, article, position, isScrollAfter, vender, debugType, tabNo, keyword); }

   /**
    * Must be implemented; openFeature$default can fill vender, tabNo and screenName before calling
    * it.
    */
   void openFeature(@NotNull Feature feature, int position, @Nullable Vender vender, int tabNo, @Nullable String screenName);

   /**
    * Unlike bookmarkArticle, this is optional, and its default does nothing.
    */
   default void bookmarkFeature(@NotNull Feature feature, @Nullable Vender vender, int position, int tabNo) { DefaultImpls.bookmarkFeature(this, feature, vender, position, tabNo); }

   default void favoriteFeature(@NotNull Feature feature, @Nullable Vender vender, int position, int tabNo) { DefaultImpls.favoriteFeature(this, feature, vender, position, tabNo); }

   /**
    * position and action can both fall back to 0 through hideFeature$default.
    */
   default void hideFeature(@NotNull Feature feature, int position, int action) { DefaultImpls.hideFeature(this, feature, position, action); }

   /**
    * Must be implemented; bookmarkArticle$default can supply vender and tabNo, but position has no
    * default.
    */
   void bookmarkArticle(@NotNull Article article, @Nullable Vender vender, int position, int tabNo);

   void favoriteArticle(@NotNull Article article, @Nullable Vender vender, int position, int tabNo);

   /**
    * Must be implemented; hideArticle$default can default both position and action to 0.
    */
   void hideArticle(@NotNull Article article, int position, int action);

   /**
    * item is typed Object, so no particular item type is enforced at this level.
    */
   default void openInAppBrowser(@NotNull Object item, int position, boolean isScrollAfter, @Nullable Vender vender) { DefaultImpls.openInAppBrowser(this, item, position, isScrollAfter, vender); }

   /**
    * scene must be given, and no default-argument helper exists for this method.
    */
   default void openFeatureScene(@NotNull Feature feature, @Nullable Vender vender, @NotNull String scene, int position) { DefaultImpls.openFeatureScene(this, feature, vender, scene, position); }

   /**
    * Like openArticle with one more optional value, extra, which its helper can set to null.
    */
   default void openArticleWithExtra(@NotNull Article article, int position, boolean isScrollAfter, @Nullable Vender vender, @Nullable String screenName, int tabNo, @Nullable Object extra) { DefaultImpls.openArticleWithExtra(this, article, position, isScrollAfter, vender, screenName, tabNo, extra); }

   /**
    * There is no default-argument helper, so callers pass all six arguments.
    */
   default void openFeatureWithExtra(@NotNull Feature feature, int position, @Nullable Vender vender, int tabNo, @Nullable String screenName, @Nullable Object extra) { DefaultImpls.openFeatureWithExtra(this, feature, position, vender, tabNo, screenName, extra); }

   /**
    * Like openInAppBrowser plus an optional title, which its helper can set to null.
    */
   default void openInAppBrowserWithTitle(@NotNull Object item, int position, boolean isScrollAfter, @Nullable Vender vender, @Nullable Object title) { DefaultImpls.openInAppBrowserWithTitle(this, item, position, isScrollAfter, vender, title); }

   default void openFeatureSeries(@NotNull FeatureSeriesItem featureItem, int position) { DefaultImpls.openFeatureSeries(this, featureItem, position); }

   /**
    * Must be implemented and has no helper, so callers always pass all four arguments.
    */
   void sendArticleEvent(@NotNull Article article, @Nullable Vender vender, @NotNull String viewName, int position);

   /**
    * Takes no arguments; the default does nothing.
    */
   default void cancel() { DefaultImpls.cancel(this); }

   // Bodies of the interface's default methods and their default-argument bridges.
   public static final class DefaultImpls {
      public static void openArticle(@NotNull FeatureArticleActions $this, @NotNull Article article, int position, boolean isScrollAfter, @Nullable Vender vender, @Nullable String screenName, int tabNo) {
      }

      /**
       * Bits 4, 8, 16 and 32 mark isScrollAfter, vender, screenName and tabNo as omitted; article
       * and position are always supplied. For example, mask 12 makes isScrollAfter true and vender
       * null and keeps the passed screenName and tabNo.
       */
      public static void openArticle$default(FeatureArticleActions $this, Article article, int position, boolean isScrollAfter, Vender vender, String screenName, int tabNo, int mask, Object handler) {
         // A non-null handler is rejected before any argument is filled.
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: openArticle");
         } else {
            if ((mask & 4) != 0) {
               isScrollAfter = true;
            }

            if ((mask & 8) != 0) {
               vender = null;
            }

            if ((mask & 16) != 0) {
               screenName = null;
            }

            if ((mask & 32) != 0) {
               tabNo = 0;
            }

            // Calls through the interface, so an overriding implementation rather than the empty
            // default receives the call.
            $this.openArticle(article, position, isScrollAfter, vender, screenName, tabNo);
         }
      }

      public static void openArticleFromKeyword(@NotNull FeatureArticleActions $this, @NotNull Article it, int position, boolean isScrollAfter, @Nullable Vender vender, @NotNull String debugType, int tabNo, @NotNull KeywordItem keyword) {
      }

      /**
       * Only isScrollAfter can be defaulted, to true, by mask 4; vender, debugType, tabNo and
       * keyword pass through as given.
       */
      public static void openArticleFromKeyword$default(FeatureArticleActions $this, Article article, int position, boolean isScrollAfter, Vender vender, String debugType, int tabNo, KeywordItem keyword, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: openArticle");
         } else {
            if ((mask & 4) != 0) {
               isScrollAfter = true;
            }

            $this.openArticleFromKeyword(article, position, isScrollAfter, vender, debugType, tabNo, keyword);
         }
      }

      public static void openArticleWithExtra(@NotNull FeatureArticleActions $this, @NotNull Article article, int position, boolean isScrollAfter, @Nullable Vender vender, @Nullable String screenName, int tabNo, @Nullable Object extra) {
      }

      /**
       * Same bits as openArticle$default, plus extra on bit 64, written as the char '@', whose
       * code is 64. For example, mask 96 sends tabNo 0 and extra null.
       */
      public static void openArticleWithExtra$default(FeatureArticleActions $this, Article article, int position, boolean isScrollAfter, Vender vender, String screenName, int tabNo, Object extra, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: openArticle");
         } else {
            if ((mask & 4) != 0) {
               isScrollAfter = true;
            }

            if ((mask & 8) != 0) {
               vender = null;
            }

            if ((mask & 16) != 0) {
               screenName = null;
            }

            if ((mask & 32) != 0) {
               tabNo = 0;
            }

            // The char literal widens to int 64, so this tests the seventh bit, the one for extra.
            if ((mask & '@') != 0) {
               extra = null;
            }

            $this.openArticleWithExtra(article, position, isScrollAfter, vender, screenName, tabNo, extra);
         }
      }

      /**
       * Bits 4, 8 and 16 mark vender, tabNo and screenName; for example, mask 24 sends tabNo 0 and
       * screenName null with the given vender. position is always passed through.
       */
      public static void openFeature$default(FeatureArticleActions $this, Feature feature, int position, Vender vender, int tabNo, String screenName, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: openFeature");
         } else {
            if ((mask & 4) != 0) {
               vender = null;
            }

            if ((mask & 8) != 0) {
               tabNo = 0;
            }

            if ((mask & 16) != 0) {
               screenName = null;
            }

            $this.openFeature(feature, position, vender, tabNo, screenName);
         }
      }

      public static void bookmarkFeature(@NotNull FeatureArticleActions $this, @NotNull Feature feature, @Nullable Vender vender, int position, int tabNo) {
      }

      /**
       * Bit 2 defaults vender to null and bit 8 defaults tabNo to 0; bit 4 would be position,
       * which has no default, so mask 10 sets both defaults and keeps position.
       */
      public static void bookmarkFeature$default(FeatureArticleActions $this, Feature feature, Vender vender, int position, int tabNo, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: bookmarked");
         } else {
            if ((mask & 2) != 0) {
               vender = null;
            }

            if ((mask & 8) != 0) {
               tabNo = 0;
            }

            $this.bookmarkFeature(feature, vender, position, tabNo);
         }
      }

      public static void favoriteFeature(@NotNull FeatureArticleActions $this, @NotNull Feature feature, @Nullable Vender vender, int position, int tabNo) {
      }

      /**
       * Same bit layout as bookmarkFeature$default.
       */
      public static void favoriteFeature$default(FeatureArticleActions $this, Feature feature, Vender vender, int position, int tabNo, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: favorited");
         } else {
            if ((mask & 2) != 0) {
               vender = null;
            }

            if ((mask & 8) != 0) {
               tabNo = 0;
            }

            $this.favoriteFeature(feature, vender, position, tabNo);
         }
      }

      public static void hideFeature(@NotNull FeatureArticleActions $this, @NotNull Feature feature, int position, int action) {
      }

      /**
       * Bits 2 and 4 default position and action to 0, so mask 6 calls hideFeature(feature, 0, 0).
       */
      public static void hideFeature$default(FeatureArticleActions $this, Feature feature, int position, int action, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: notInterested");
         } else {
            if ((mask & 2) != 0) {
               position = 0;
            }

            if ((mask & 4) != 0) {
               action = 0;
            }

            $this.hideFeature(feature, position, action);
         }
      }

      /**
       * Same layout as bookmarkFeature$default, dispatching to the required bookmarkArticle.
       */
      public static void bookmarkArticle$default(FeatureArticleActions $this, Article article, Vender vender, int position, int tabNo, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: bookmarked");
         } else {
            if ((mask & 2) != 0) {
               vender = null;
            }

            if ((mask & 8) != 0) {
               tabNo = 0;
            }

            $this.bookmarkArticle(article, vender, position, tabNo);
         }
      }

      /**
       * Same layout again, dispatching to the required favoriteArticle.
       */
      public static void favoriteArticle$default(FeatureArticleActions $this, Article article, Vender vender, int position, int tabNo, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: favorited");
         } else {
            if ((mask & 2) != 0) {
               vender = null;
            }

            if ((mask & 8) != 0) {
               tabNo = 0;
            }

            $this.favoriteArticle(article, vender, position, tabNo);
         }
      }

      /**
       * Same as hideFeature$default but for articles; mask 2 alone keeps the passed action and
       * sends position 0.
       */
      public static void hideArticle$default(FeatureArticleActions $this, Article article, int position, int action, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: notInterested");
         } else {
            if ((mask & 2) != 0) {
               position = 0;
            }

            if ((mask & 4) != 0) {
               action = 0;
            }

            $this.hideArticle(article, position, action);
         }
      }

      public static void openInAppBrowser(@NotNull FeatureArticleActions $this, @NotNull Object item, int position, boolean isScrollAfter, @Nullable Vender vender) {
      }

      /**
       * Bit 4 sets isScrollAfter true and bit 8 sets vender null; mask 12 applies both.
       */
      public static void openInAppBrowser$default(FeatureArticleActions $this, Object item, int position, boolean isScrollAfter, Vender vender, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: openInAppBrowser");
         } else {
            if ((mask & 4) != 0) {
               isScrollAfter = true;
            }

            if ((mask & 8) != 0) {
               vender = null;
            }

            $this.openInAppBrowser(item, position, isScrollAfter, vender);
         }
      }

      public static void openFeatureScene(@NotNull FeatureArticleActions $this, @NotNull Feature feature, @Nullable Vender vender, @NotNull String scene, int position) {
      }

      public static void openInAppBrowserWithTitle(@NotNull FeatureArticleActions $this, @NotNull Object item, int position, boolean isScrollAfter, @Nullable Vender vender, @Nullable Object title) {
      }

      /**
       * Adds title on bit 16 to the layout of openInAppBrowser$default; for example, mask 16 keeps
       * isScrollAfter and vender and sends a null title.
       */
      public static void openInAppBrowserWithTitle$default(FeatureArticleActions $this, Object item, int position, boolean isScrollAfter, Vender vender, Object title, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: openInAppBrowser");
         } else {
            if ((mask & 4) != 0) {
               isScrollAfter = true;
            }

            if ((mask & 8) != 0) {
               vender = null;
            }

            if ((mask & 16) != 0) {
               title = null;
            }

            $this.openInAppBrowserWithTitle(item, position, isScrollAfter, vender, title);
         }
      }

      public static void openFeatureWithExtra(@NotNull FeatureArticleActions $this, @NotNull Feature feature, int position, @Nullable Vender vender, int tabNo, @Nullable String screenName, @Nullable Object extra) {
      }

      public static void openFeatureSeries(@NotNull FeatureArticleActions $this, @NotNull FeatureSeriesItem featureItem, int position) {
      }

      /**
       * An empty body, so cancel does nothing for implementers that do not override it.
       */
      public static void cancel(@NotNull FeatureArticleActions $this) {
      }
   }
}
