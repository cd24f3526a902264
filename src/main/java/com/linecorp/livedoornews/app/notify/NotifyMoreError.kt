/*
 * Passes a failed next-page load to the fragment's shared fetch-error handling.
 */
package com.linecorp.livedoornews.app.notify

import com.github.kittinunf.fuel.core.FuelError

class NotifyMoreError(private val frg: NotifyFragment): Function1<FuelError, Unit> {
    override fun invoke(it: FuelError) {
        frg.handleFetchError(it)
    }
}
