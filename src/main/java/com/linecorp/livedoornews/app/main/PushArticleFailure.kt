/*
 * Failure callback for a push article fetch: logs the error message and stack trace, then asks
 * MainActivity to show its delete-article dialog.
 */
package com.linecorp.livedoornews.app.main

import timber.log.Timber
import com.github.kittinunf.fuel.core.FuelError

internal class PushArticleFailure(
    private val activity: MainActivity
) : (FuelError) -> Unit {

    override fun invoke(error: FuelError) {
        error.printStackTrace()
        Timber.d("MainActivity getArticle failure : %s", error.message)
        activity.showDeleteArticleDialog()
    }
}
