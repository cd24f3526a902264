/*
 * Holds one feed entry decoded with Moshi, wrapping an optional article, feature and vender
 * together with advertisement and priority flags.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

/**
 * Properties without a Json annotation, such as shortTitle and cellType, are matched by their own
 * names, and pvCount is the only non-null property.
 */
data class Articles(
    @Json(name = "article") val article: Article?,
    @Json(name = "feature") val feature: Feature?,
    @Json(name = "vender") val vender: Vender?,
    @Json(name = "advertisement") val advertisement: Boolean?,
    @Json(name = "priority_flg") val priorityFlg: Boolean?,
    @Json(name = "debug_type") var debugType: String? = "",
        var shortTitle: String? = "",
        var topicTime: String? = "",
        var cellType: Int? = 0,
        @Json(name = "pv_count") var pvCount: Int = 0
)
