/*
 * Failure callback for the search contents request. It prints the error. It then shows the items
 * already collected, or, when the keyword request returned nothing, switches the screen to the
 * not-found message.
 */
package com.linecorp.livedoornews.app.search.keywords

import android.view.View
import com.github.kittinunf.fuel.core.FuelError
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import kotlin.jvm.internal.Ref

internal class ContentsErrorHandler(
    private val keywordsLoaded: Ref.BooleanRef,
    private val activity: SearchKeywordsActivity
) : (FuelError) -> Unit {
   override fun invoke(error: FuelError) {
       error.printStackTrace()
       // KeywordItemsHandler sets this to true when keywords arrive, so there are keyword items to
       // show.
       if (keywordsLoaded.element) {
           activity.adapter.setItems(activity.items)
       } else {
           activity.ui.notFoundTextView.text = AppResources.getString(R.string.error_nothing_search)
           activity.ui.notFoundLayout.visibility = View.VISIBLE
           activity.ui.loadingView.visibility = View.GONE
           activity.isLoading = false
           activity.onSearchError(AppResources.getString(R.string.error_nothing_search))
       }
    }
}
