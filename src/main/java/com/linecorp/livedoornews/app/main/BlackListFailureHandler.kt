/*
 * Handles a failed blacklist request by printing the stack trace and logging the error at debug
 * level, leaving excluded IDs untouched.
 */
package com.linecorp.livedoornews.app.main

import com.github.kittinunf.fuel.core.FuelError
import timber.log.Timber

internal object BlackListFailureHandler : (FuelError) -> Unit {
    override fun invoke(it: FuelError) {
        it.printStackTrace()
        Timber.d("httpGetBlackLists failure e: %s", it.toString())
    }
}
