/*
 * Shared failure callback that only prints the error's stack trace.
 */
package com.linecorp.livedoornews.app.notify

import com.github.kittinunf.fuel.core.FuelError

object PrintErrorHandler: Function1<FuelError, Unit> {

    override fun invoke(it: FuelError) {
        it.printStackTrace()
    }
}
