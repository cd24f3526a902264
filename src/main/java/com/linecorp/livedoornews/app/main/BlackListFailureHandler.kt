package com.linecorp.livedoornews.app.main

import com.github.kittinunf.fuel.core.FuelError
import l.a.a

internal object BlackListFailureHandler : (FuelError) -> Unit {
    /**
     * Excluded vendor IDs are left unchanged on failure.
     */
    override fun invoke(it: FuelError) {
        it.printStackTrace()
        a.a("httpGetBlackLists failure e: %s", it.toString())
    }
}
