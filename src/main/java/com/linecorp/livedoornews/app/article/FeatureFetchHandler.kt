/*
 * Handles the completion of a request that yields a FeatureDetail. On success it opens
 * FeatureActivity, putting the detail's feature in the intent under the key read from the string
 * resources. On failure it prints the error's stack trace.
 */
package com.linecorp.livedoornews.app.article

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.data.FeatureDetail
import com.linecorp.livedoornews.utils.AppResources
import org.jetbrains.anko.startActivity

class FeatureFetchHandler(private val activity: ArticleActivity) : (Request, Response, Result<FeatureDetail, FuelError>) -> Unit {
    override fun invoke(p1: Request, p2: Response, p3: Result<FeatureDetail, FuelError>) {
        onFeatureResult(p1, p2, p3)
    }

    private fun onFeatureResult(request: Request, response: Response, result: Result<FeatureDetail, FuelError>) {
        // Destructuring gives the value and the error as nullable parts, and only one of them is
        // set, so only one of the two steps below does anything.
        val (detail, err) = result
        if (detail != null) {
            activity.startActivity<FeatureActivity>(AppResources.getString(R.string.key_feature) to detail.feature)
        }
        err?.printStackTrace()
    }

}
