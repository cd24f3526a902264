/*
 * Handles a failed area index request by printing the stack trace and logging the error at debug
 * level.
 */
package com.linecorp.livedoornews.app.main

import com.github.kittinunf.fuel.core.FuelError
import timber.log.Timber

internal object AreaIndexFailureHandler : (FuelError) -> Unit {
    override fun invoke(it: FuelError) {
        it.printStackTrace()
        Timber.d("httpGetAreaIndex failure e: %s", it.toString())
    }
}
