/*
 * Handles the raw body of the article request made by fetchDetail. An empty body removes the
 * article from history, shows the empty view and runs the fragment's delete step. Any other body
 * triggers the detailed content request, whose result DetailCallback applies. The bytes themselves
 * are checked only for length.
 */
package com.linecorp.livedoornews.app.article_pager.feature;

import com.linecorp.livedoornews.app.article_pager.ArticlePagerActivity;
import com.linecorp.livedoornews.app.main.MainActivity;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.ArticleDetailContentKt;
import com.linecorp.livedoornews.utils.ArticleStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import timber.log.Timber;

import org.jetbrains.annotations.NotNull;

final class ByteCallback extends Lambda implements Function1 {
   final Article $article;
   final ArticlePagerFragment $fragment;

   @Override
   public Object invoke(Object bytes) {
      this.onBytes((byte[]) bytes);
      return Unit.INSTANCE;
   }

   /**
    * Called only for a successful response; FetchCallback sends failures to ErrorCallback.
    */
   public final void onBytes(@NotNull byte[] item) {
      if (item.length == 0) {
         // An empty body means the article no longer exists
         Timber.d("ArticleActivity fetchDetail call success isEmpty");
         ArticleStore.INSTANCE.removeHistory(this.$article, this.$fragment.getPagerActivity());
         ArticlePagerFragment.showContentFor(this.$fragment);
         ArticlePagerFragment.deleteArticle(this.$fragment);
      } else {
         Timber.d("ArticleActivity fetchDetail call success");
         ArticlePagerActivity activity = this.$fragment.getPagerActivity();
         int id = this.$article.getId();
         // A missing topic category id is sent as 0.
         Integer topicCategoryId = this.$article.getTopicCategoryId();
         ArticleDetailContentKt.httpGet(activity, id, topicCategoryId != null ? topicCategoryId.intValue() : 0,
               MainActivity.Companion.getUserId(), 10, 3, new DetailCallback(this.$article, this.$fragment));
      }
   }

   ByteCallback(Article article, ArticlePagerFragment fragment) {
      super(1);
      this.$article = article;
      this.$fragment = fragment;
   }
}
