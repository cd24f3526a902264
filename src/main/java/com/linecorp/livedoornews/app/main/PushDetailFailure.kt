/*
 * Failure callback for a push detail fetch: logs the error and stack trace, showing nothing to the
 * user.
 */
package com.linecorp.livedoornews.app.main

import timber.log.Timber
import com.github.kittinunf.fuel.core.FuelError

/** プッシュ記事詳細の取得失敗時のログ出力。 */
internal object PushDetailFailure : (FuelError) -> Unit {

    override fun invoke(error: FuelError) {
        Timber.d("data push httpGet failure")
        error.printStackTrace()
    }
}
