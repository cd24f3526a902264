/*
 * Opens FeatureActivity once the feature detail that ArticleDetailCallback requested arrives,
 * passing the feature as an extra keyed by the key_feature resource string. An error is only
 * printed.
 */
package com.linecorp.livedoornews.app.article_pager.feature;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.github.kittinunf.result.Result;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.feature.FeatureActivity;
import com.linecorp.livedoornews.data.FeatureDetail;
import com.linecorp.livedoornews.utils.AppResources;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class FeatureDetailCallback extends Lambda implements Function3 {
   final ArticlePagerFragment $fragment;

   @Override
   public Object invoke(Object request, Object response, Object result) {
      this.onFeatureDetail((Request) request, (Response) response, (Result) result);
      return Unit.INSTANCE;
   }

   public final void onFeatureDetail(@NotNull Request request, @NotNull Response response,
         @NotNull Result<FeatureDetail, FuelError> result) {
      // component1 is the value and component2 the error; a successful result fills only the
      // first, a failed one only the second.
      FeatureDetail detail = result.component1();
      FuelError error = result.component2();
      if (detail != null) {
         Fragment fragment = this.$fragment;
         Pair[] params = new Pair[]{TuplesKt.to(AppResources.INSTANCE.getString(R.string.key_feature), detail.getFeature())};
         // The fragment may have detached before the response arrives.
         FragmentActivity activity = fragment.getActivity();
         if (activity != null) {
            // Starts the activity from the host activity rather than the fragment, so unlike the
            // special-feature path in ArticleDetailCallback no result returns to the page.
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, FeatureActivity.class, params);
         }
      }

      if (error != null) {
         error.printStackTrace();
      }
   }

   FeatureDetailCallback(ArticlePagerFragment fragment) {
      super(3);
      this.$fragment = fragment;
   }
}
