/*
 * Receives the body of the in-app article lookup that handleUrl started. When the body is
 * non-empty, it requests the detailed content for the same id, and ArticleDetailCallback then
 * routes that content to a screen.
 */
package com.linecorp.livedoornews.app.article_pager.feature;

import com.linecorp.livedoornews.app.main.MainActivity;
import com.linecorp.livedoornews.data.ArticleDetailContentKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class BodyCallback extends Lambda implements Function1 {
   final ArticlePagerFragment $fragment;
   final String $articleId;

   @Override
   public Object invoke(Object bytes) {
      this.onContentBytes((byte[]) bytes);
      return Unit.INSTANCE;
   }

   public final void onContentBytes(@NotNull byte[] it) {
      if (it.length != 0) {
         // The id text goes through Integer.parseInt, which throws NumberFormatException unless
         // the text is an optional sign followed by digits. The category argument here is 0.
         ArticleDetailContentKt.httpGet(this.$fragment.getPagerActivity(), Integer.parseInt(this.$articleId), 0,
               MainActivity.Companion.getUserId(), 10, 3, new ArticleDetailCallback(this.$fragment, this.$articleId));
      }
   }

   BodyCallback(ArticlePagerFragment fragment, String articleId) {
      super(1);
      this.$fragment = fragment;
      this.$articleId = articleId;
   }
}
