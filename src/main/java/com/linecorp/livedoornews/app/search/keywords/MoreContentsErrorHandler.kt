/*
 * Handles a failed request for the next page of search results. It clears the activity's loading
 * flag and redraws the list without the paging footer. It then shows an error snackbar and hides
 * the loading view.
 */
package com.linecorp.livedoornews.app.search.keywords

import android.view.View
import android.view.ViewGroup
import app.article.outline.ArticleOutlineAdapter
import com.github.kittinunf.fuel.core.FuelError
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import app.ui.feedback.SnackbarUtil

class MoreContentsErrorHandler(activity: SearchKeywordsActivity) :
    (FuelError) -> Unit {
    private val activity: SearchKeywordsActivity = activity;


    override fun invoke(error: FuelError) {
        activity.isLoading = false
        // The paging footer goes too, so a retry adds a fresh one.
        activity.items.removeAll { it is ArticleOutlineAdapter.LoadingItem }
        activity.adapter.setItems(activity.items)
        error.printStackTrace()
        val view = activity.findViewById<View>(
            android.R.id.content
        )
        // The snackbar is anchored to the first child of the content frame. If the cast or the
        // lookup gives null, no message appears, but the loading view is still hidden.
        val vg: ViewGroup? = view as? ViewGroup
        val child = vg?.getChildAt(0)

        if (child != null) {
            SnackbarUtil.show(
                activity,
                child,
                AppResources.getString(R.string.error_fail_get_search_result)
            )
        }

        activity.ui.loadingView.visibility = View.GONE
    }
}
