/*
 * Prints the stack trace of a Fuel error raised by a vender history request.
 */
package com.linecorp.livedoornews.app.article

import com.github.kittinunf.fuel.core.FuelError

object VenderErrorPrinter: (FuelError) -> Unit{
    override fun invoke(p1: FuelError) {
        onError(p1)
    }

    private fun onError(error: FuelError) {
        error.printStackTrace()
    }
}
