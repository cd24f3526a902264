/*
 * Error callback for saving keywords that only prints the FuelError's stack trace.
 */
package com.linecorp.livedoornews.app.home.follow

import com.github.kittinunf.fuel.core.FuelError

object PrintKeywordSaveError : (FuelError) -> Unit {
    override fun invoke(err: FuelError) {
        printError(err)
    }

    private fun printError(err: FuelError) {
        err.printStackTrace()
    }
}
