package com.linecorp.livedoornews.app.search.keywords

import android.view.View
import android.view.ViewGroup
import com.github.kittinunf.fuel.core.FuelError
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import app.ui.feedback.SnackbarUtil

class ContentsErrorHandler(activity: SearchKeywordsActivity) :
    (FuelError) -> Unit {
    private val activity: SearchKeywordsActivity = activity;


    override fun invoke(error: FuelError) {
        // Cleared first so another load can start after a failure.
        activity.isLoading = false
        error.printStackTrace()
        val view = activity.findViewById<View>(
            android.R.id.content
        )
        val vg: ViewGroup? = view as? ViewGroup
        val child = vg?.getChildAt(0)

        // No snackbar unless the content root is a ViewGroup with a child.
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
