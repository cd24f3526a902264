/*
 * Holds one channel (JSON key "channel", though the property name is plural) with optional
 * articles and an optional offset.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class ChannelArticleSet (
        @Json(name = "channel") val channels: Channel,
        @Json(name = "articles") val articles: List<Articles>?,
        @Json(name = "offset") val offset: String?
):Serializable
