/*
 * Failure callback used by PushResultHandler for a push content fetch; it only logs the error and
 * stack trace.
 */
package com.linecorp.livedoornews.app.main

import timber.log.Timber
import com.github.kittinunf.fuel.core.FuelError

/** プッシュ記事取得失敗時のログ出力。 */
internal object PushHttpGetFailure : (FuelError) -> Unit {

    override fun invoke(error: FuelError) {
        Timber.d("data push httpGet failure")
        error.printStackTrace()
    }
}
