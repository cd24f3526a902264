/*
 * Failure callback for the keyword items request; it only prints the stack trace, so the
 * keywords-loaded flag stays false.
 */
package com.linecorp.livedoornews.app.search.keywords

import com.github.kittinunf.fuel.core.FuelError

internal object KeywordItemsErrorHandler : (FuelError) -> Unit {

    override fun invoke(error: FuelError) {
        printError(error)
    }

    private fun printError(err: FuelError) {
        err.printStackTrace()
    }
}
