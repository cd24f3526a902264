/*
 * Failure callback for a Fuel request: logs the error and its stack trace, then may pass the type
 * and notification to MainActivity.showNotifyInformation with 0.
 */
package com.linecorp.livedoornews.app.main

import timber.log.Timber
import com.github.kittinunf.fuel.core.FuelError
import com.linecorp.livedoornews.data.Notification

/** callNotificationInfo 失敗時の処理。type が "info" 以外なら通知画面を開く。 */
internal class CallNotificationInfoFailure(
    private val type: String?,
    private val activity: MainActivity,
    private val notification: Notification?
) : (FuelError) -> Unit {

    override fun invoke(error: FuelError) {
        Timber.d("callNotificationInfo failure")
        error.printStackTrace()
        // A null type also passes this check; only exactly "info" is skipped.
        if (type != "info") {
            activity.showNotifyInformation(type, 0, notification)
        }
    }
}
