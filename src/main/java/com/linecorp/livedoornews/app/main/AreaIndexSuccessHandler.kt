/*
 * Passes a successfully loaded area index to WeatherUtils.setAreaIndex and does nothing else.
 */
package com.linecorp.livedoornews.app.main

import com.linecorp.livedoornews.data.AreaIndex
import com.linecorp.livedoornews.utils.WeatherUtils

internal object AreaIndexSuccessHandler : (AreaIndex) -> Unit {
    override fun invoke(areaIndex: AreaIndex) {
        WeatherUtils.setAreaIndex(areaIndex)
    }
}
