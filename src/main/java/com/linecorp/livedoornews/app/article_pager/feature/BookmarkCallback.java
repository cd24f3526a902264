/*
 * Updates the article's bookmarked flag from the stored bookmark list that fetchStatus loads.
 */
package com.linecorp.livedoornews.app.article_pager.feature;

import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.Articles;
import com.linecorp.livedoornews.data.Status;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class BookmarkCallback extends Lambda implements Function1 {
   final Article $article;

   @Override
   public Object invoke(Object bookmarks) {
      this.applyBookmark((List) bookmarks);
      return Unit.INSTANCE;
   }

   /**
    * An empty list clears the flag. Otherwise each entry with the same id copies its own
    * bookmarked value, using false when that entry has no status. An article missing from a
    * non-empty list keeps its current flag, and a null status on the article is left alone.
    */
   public final void applyBookmark(@NotNull List<Articles> it) {
      if (!it.isEmpty()) {
         Article article = this.$article;
         for (Articles articles : it) {
            Article listed = articles.getArticle();
            if (listed != null && listed.getId() == article.getId()) {
               Status status = article.getStatus();
               if (status != null) {
                  Status listedStatus = articles.getArticle().getStatus();
                  status.setBookmarked(listedStatus != null ? listedStatus.isBookmarked() : false);
               }
            }
         }
      } else {
         Status status = this.$article.getStatus();
         if (status != null) {
            status.setBookmarked(false);
         }
      }
   }

   BookmarkCallback(Article article) {
      super(1);
      this.$article = article;
   }
}
