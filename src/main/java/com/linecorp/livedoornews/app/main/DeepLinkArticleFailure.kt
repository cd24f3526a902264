/*
 * Failure callback for a deep-link article fetch: logs the error and shows the news-detail error
 * message in a snackbar anchored to the first child of MainActivity's content view. If that view
 * is not a ViewGroup or has no child, only the log remains.
 */
package com.linecorp.livedoornews.app.main

import timber.log.Timber
import android.view.View
import android.view.ViewGroup
import com.github.kittinunf.fuel.core.FuelError
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources

internal class DeepLinkArticleFailure(
    private val activity: MainActivity
) : (FuelError) -> Unit {

    override fun invoke(error: FuelError) {
        Timber.d("data deepLink httpGetArticle failure")
        error.printStackTrace()
        (activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.let { content ->
            content.getChildAt(0)?.let { rootView ->
                app.ui.feedback.SnackbarUtil.show(
                    activity,
                    rootView,
                    AppResources.getString(R.string.error_fail_get_news_detail)
                )
            }
        }
    }
}
