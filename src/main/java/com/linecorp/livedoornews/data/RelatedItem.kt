/*
 * Serializable related entry that may hold Articles or a ChannelDetail, plus an advertisement
 * flag.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class RelatedItem(
    @Json(name = "articles")
    val articles: Articles?,
    @Json(name = "channel")
    val channel: ChannelDetail?,
    @Json(name = "advertisement")
    val advertisement: Boolean
): Serializable
