/*
 * Reports a failed followed-blog title request by printing the Fuel error's stack trace.
 */
package com.linecorp.livedoornews.app.config

import com.github.kittinunf.fuel.core.FuelError

object BlogTitleErrorHandler : (FuelError) -> Unit {
    override fun invoke(error: FuelError) = printError(error)

    private fun printError(error: FuelError) {
        error.printStackTrace()
    }
}
