package com.linecorp.livedoornews.app.main

import com.github.kittinunf.fuel.core.FuelError
import l.a.a

internal object AreaIndexFailureHandler : (FuelError) -> Unit {
    /**
     * The area index is left as it was on failure.
     */
    override fun invoke(it: FuelError) {
        it.printStackTrace()
        a.a("httpGetAreaIndex failure e: %s", it.toString())
    }
}
