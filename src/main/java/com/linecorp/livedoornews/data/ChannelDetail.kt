/*
 * Wraps the "channel_detail" array, defaulting to an empty list when the key is absent.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class ChannelDetail(
        @Json(name = "channel_detail") val channelDetail: List<ChannelArticleSet> = listOf()
): Serializable
