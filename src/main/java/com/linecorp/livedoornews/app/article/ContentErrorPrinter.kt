/*
 * Prints the stack trace of a Fuel request error that is passed in as a function value.
 */
package com.linecorp.livedoornews.app.article

import com.github.kittinunf.fuel.core.FuelError

object ContentErrorPrinter: (FuelError) -> Unit{
    override fun invoke(p1: FuelError) {
        onError(p1)
    }

    private fun onError(error: FuelError) {
        error.printStackTrace()
    }
}
