/*
 * Splits the result of the request made by fetchDetail: a success passes the body to ByteCallback,
 * and a failure passes the error to ErrorCallback.
 */
package com.linecorp.livedoornews.app.article_pager.feature;

import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.github.kittinunf.result.Result;
import com.github.kittinunf.result.ResultKt;
import com.linecorp.livedoornews.data.Article;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class FetchCallback extends Lambda implements Function3 {
   final Article $article;
   final ArticlePagerFragment $fragment;

   @Override
   public Object invoke(Object request, Object response, Object result) {
      this.onFetchResult((Request) request, (Response) response, (Result) result);
      return Unit.INSTANCE;
   }

   public final void onFetchResult(@NotNull Request request, @NotNull Response response,
         @NotNull Result<byte[], FuelError> result) {
      // The Result success and failure helpers each run their function only for the matching case,
      // so exactly one of the two callbacks runs per response.
      ResultKt.success(result, new ByteCallback(this.$article, this.$fragment));
      ResultKt.failure(result, new ErrorCallback(this.$fragment));
   }

   FetchCallback(Article article, ArticlePagerFragment fragment) {
      super(3);
      this.$article = article;
      this.$fragment = fragment;
   }
}
