/*
 * Failure callback for registering a blog follow; it only prints the stack trace and changes no
 * state.
 */
package com.linecorp.livedoornews.app.search.keywords

import com.github.kittinunf.fuel.core.FuelError

internal object FollowRegisterErrorHandler : (FuelError) -> Unit {
     override fun invoke(error: FuelError) {
        printError(error)
    }

    private fun printError(error: FuelError) {
        error.printStackTrace()
    }
}
