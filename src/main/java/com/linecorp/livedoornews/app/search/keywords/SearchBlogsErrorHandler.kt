/*
 * Failure callback for the blog search request; it only prints the stack trace, so no blog items
 * or result are stored.
 */
package com.linecorp.livedoornews.app.search.keywords

import com.github.kittinunf.fuel.core.FuelError

internal object SearchBlogsErrorHandler : (FuelError) -> Unit {
    override fun invoke(error: FuelError) {
        printError(error)
    }

    private fun printError(err: FuelError) {
        err.printStackTrace()
    }
}
