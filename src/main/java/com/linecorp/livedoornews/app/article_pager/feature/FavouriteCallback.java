/*
 * Sets the article's favourited flag from the stored favourites list that fetchStatus loads.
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

final class FavouriteCallback extends Lambda implements Function1 {
   final Article $article;
   final ArticlePagerFragment $fragment;

   @Override
   public Object invoke(Object favourites) {
      this.applyFavourite((List) favourites);
      return Unit.INSTANCE;
   }

   /**
    * An empty list clears the flag. In a non-empty list, a same-id entry sets the flag to true,
    * but only while the fragment still holds an article. An article missing from the list keeps
    * its flag, so a list of other articles does not clear a true flag.
    */
   public final void applyFavourite(@NotNull List<Articles> it) {
      if (!it.isEmpty()) {
         ArticlePagerFragment fragment = this.$fragment;
         Article article = this.$article;
         for (Articles articles : it) {
            if (ArticlePagerFragment.getArticle(fragment) != null) {
               Article listed = articles.getArticle();
               if (listed != null && listed.getId() == article.getId()) {
                  Status status = article.getStatus();
                  if (status != null) {
                     status.setFavourited(true);
                  }
               }
            }
         }
      } else {
         Status status = this.$article.getStatus();
         if (status != null) {
            status.setFavourited(false);
         }
      }
   }

   FavouriteCallback(Article article, ArticlePagerFragment fragment) {
      super(1);
      this.$article = article;
      this.$fragment = fragment;
   }
}
