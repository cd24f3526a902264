/*
 * Handles the detail response for an article link tapped inside the web view and opens the
 * matching screen. BodyCallback creates it after the first lookup returns a non-empty body.
 * onArticleDetail syncs the content's status flag, then chooses a screen from the vender code. The
 * key_feature resource string fetches the feature detail and passes it to FeatureDetailCallback.
 * The code "special" opens FeatureActivity directly, and any other code, including a missing
 * vender, opens ArticleActivity. Both direct launches go through the fragment's
 * startActivityForResult, so their results return to the page.
 */
package com.linecorp.livedoornews.app.article_pager.feature;

import android.content.Intent;

import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.github.kittinunf.result.Result;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.article.ArticleActivity;
import com.linecorp.livedoornews.app.feature.FeatureActivity;
import com.linecorp.livedoornews.app.main.MainActivity;
import com.linecorp.livedoornews.data.ArticleDetailContent;
import com.linecorp.livedoornews.data.ArticleDetailContentKt;
import com.linecorp.livedoornews.data.ArticleUnder;
import com.linecorp.livedoornews.data.Vender;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.ArticleIntents;
import com.linecorp.livedoornews.utils.ArticleUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the fragment and the article id as text taken from the url. The id is parsed only on the
 * feature branch, where Integer.parseInt throws NumberFormatException unless the text is an
 * optional sign followed by digits.
 */
final class ArticleDetailCallback extends Lambda implements Function3 {
   final ArticlePagerFragment $fragment;
   final String $articleId;

   @Override
   public Object invoke(Object request, Object response, Object result) {
      // Casts the three Fuel callback arguments to their types and returns Unit, because Function3
      // must return an Object.
      this.onArticleDetail((Request) request, (Response) response, (Result) result);
      return Unit.INSTANCE;
   }

   public final void onArticleDetail(@NotNull Request request, @NotNull Response response,
         @NotNull Result<ArticleDetailContent, FuelError> result) {
      // Nothing happens when the result holds no value, or when the fragment has detached before
      // the response arrives.
      ArticleDetailContent content = result.component1();
      if (content != null && this.$fragment.isAdded()) {
         ArticlePagerFragment fragment = this.$fragment;
         String id = this.$articleId;
         ArticleUtils.instance.syncStatusFlg(content);
         Vender vender = content.getArticleUnder().getVender();
         // A null vender gives a null code, which does not equal the resource string. The same
         // holds for "special" below, so content with no vender falls through to the
         // ArticleActivity branch.
         if (Intrinsics.areEqual(vender != null ? vender.getCode() : null,
               AppResources.INSTANCE.getString(R.string.key_feature))) {
            ArticleDetailContentKt.httpGetFeature(fragment.getPagerActivity(), Integer.parseInt(id),
                  MainActivity.Companion.getUserId(), new FeatureDetailCallback(fragment));
         } else {
            Vender featureVender = content.getArticleUnder().getVender();
            if (Intrinsics.areEqual(featureVender != null ? featureVender.getCode() : null, "special")) {
               Intent intent = new Intent(fragment.getPagerActivity(), FeatureActivity.class);
               // The feature and vender come from the same content, the fragment's page position
               // goes along as an extra, and the last argument is passed as null.
               ArticleIntents.INSTANCE.putFeatureExtras(intent,
                     content.getArticleUnder().getFeature(), content.getArticleUnder().getVender(),
                     ArticlePagerFragment.getPosition(fragment), null);
               fragment.startActivityForResult(intent, 9998);
            } else {
               // The nested article is converted to an Article before being put in the extras,
               // together with the fragment's referrer and position.
               ArticleUnder article = content.getArticleUnder().getArticle();
               Vender articleVender = content.getArticleUnder().getVender();
               Intent intent = new Intent(fragment.getPagerActivity(), ArticleActivity.class);
               ArticleIntents.INSTANCE.putArticleExtras(intent,
                     ArticleUtils.instance.toArticle(article), articleVender, ArticlePagerFragment.getReferrer(fragment),
                     ArticlePagerFragment.getPosition(fragment), null);
               fragment.startActivityForResult(intent, 9998);
            }
         }
      }
   }

   ArticleDetailCallback(ArticlePagerFragment fragment, String articleId) {
      super(3);
      this.$fragment = fragment;
      this.$articleId = articleId;
   }
}
