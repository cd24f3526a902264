/*
 * Passes a failed first load of the notification list to the fragment's fetch-error handling.
 */
package com.linecorp.livedoornews.app.notify

import com.github.kittinunf.fuel.core.FuelError

class NotifyLoadError (private val frg: NotifyFragment): Function1<FuelError, Unit> {

    override fun invoke(it: FuelError) {
        frg.handleFetchError(it)
    }
}
