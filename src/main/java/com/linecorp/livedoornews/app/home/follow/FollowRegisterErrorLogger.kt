/*
 * Prints the stack trace of a failed home-screen follow request.
 */
package com.linecorp.livedoornews.app.home.follow

import com.github.kittinunf.fuel.core.FuelError

class FollowRegisterErrorLogger : Function1<FuelError, Unit> {
    override fun invoke(result: FuelError) {
        result.printStackTrace()
    }
}
