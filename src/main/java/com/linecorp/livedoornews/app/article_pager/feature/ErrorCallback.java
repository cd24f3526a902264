/*
 * Reports a failed article request from fetchDetail by printing the error's stack trace and
 * showing a snackbar with the news-detail failure message on the page's coordinator layout.
 */
package com.linecorp.livedoornews.app.article_pager.feature;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ui.feedback.SnackbarUtil;

import com.github.kittinunf.fuel.core.FuelError;
import com.linecorp.livedoornews.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ErrorCallback extends Lambda implements Function1 {
   final ArticlePagerFragment $fragment;

   @Override
   public Object invoke(Object error) {
      this.onFetchError((FuelError) error);
      return Unit.INSTANCE;
   }

   /**
    * Needs the fragment's UI to exist, because the snackbar is anchored to its coordinator layout.
    */
   public final void onFetchError(@NotNull FuelError err) {
      err.printStackTrace();
      SnackbarUtil snackbar = SnackbarUtil.INSTANCE;
      CoordinatorLayout layout = ArticlePagerFragment.getUi(this.$fragment).getCoordinatorLayout();
      String message = this.$fragment.getPagerActivity().getString(R.string.error_fail_get_news_detail);
      snackbar.showSnackbar(layout, message);
   }

   ErrorCallback(ArticlePagerFragment fragment) {
      super(1);
      this.$fragment = fragment;
   }
}
