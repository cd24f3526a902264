/*
 * Handles the keyword-suggestion response and then loads search contents for the same keyword. A
 * success goes to KeywordItemsHandler and a failure to KeywordItemsErrorHandler.
 * KeywordItemsHandler gets a BooleanRef flag that the contents callbacks also read. A request to
 * the contents endpoint follows. On success the activity fetches the first page, and on failure
 * the flag decides between redrawing the current items and showing an error.
 */
package com.linecorp.livedoornews.app.search.keywords

import android.view.View
import android.view.ViewGroup
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.data.KeywordItems
import com.linecorp.livedoornews.data.httpGet
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.AppResources
import app.http.HttpRequests
import app.ui.feedback.SnackbarUtil
import kotlin.jvm.internal.Ref

class SearchRequestHandler(keyword: String, activity: SearchKeywordsActivity) :
    (Request, Response, Result<KeywordItems, FuelError>) -> Unit {
    private val activity: SearchKeywordsActivity = activity;
    private val keyword: String = keyword;

    override fun invoke(
        request: Request,
        response: Response,
        result: Result<KeywordItems, FuelError>
    ) {
        // A Ref.BooleanRef is a mutable box that starts false. It lets the suggestion handler and
        // the later contents callbacks share one value.
        var isSuggestionsValid = Ref.BooleanRef()
        result.success(KeywordItemsHandler(isSuggestionsValid, activity))
        result.failure(KeywordItemsErrorHandler)
        val contentsRequest = HttpRequests.get(
            "${ApiConfig.apiBaseUrl}/contents",
            listOf("user_id" to MainActivity.userId, "keywords" to keyword)
        )
        contentsRequest.header(ApiConfig.appTokens)
        // The string body of this request is not read here. Success only starts activity.httpGet
        // at offset 0 with a ContentsResultHandler holding the same flag.
        contentsRequest.responseString { _, _, result ->
            result.success {
                val contentsResultHandler = ContentsResultHandler(activity, isSuggestionsValid)
                activity.httpGet(
                    MainActivity.userId,
                    keyword,
                    0,
                    contentsResultHandler
                )
            }
            result.failure {
                // When the flag is set, the current items are redrawn with no error message, and
                // the loading view is left as it is. Only the other branch shows the snackbar and
                // hides the loading view.
                if (isSuggestionsValid.element) {
                    activity.adapter.setItems(activity.items)
                } else {
                    val view = activity.findViewById<View>(
                        android.R.id.content
                    )
                    val vg: ViewGroup? = view as? ViewGroup
                    val child = vg?.getChildAt(0)
                    if (child != null) {
                        SnackbarUtil.show(
                            activity,
                            child,
                            AppResources.getString(R.string.error_fail_get_search_result)
                        )
                    }

                    activity.ui.loadingView.setVisibility(View.GONE)
                }
            }
        }
    }
}
