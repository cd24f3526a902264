/*
 * Holds one followed-article entry decoded by Moshi, with @Json names mapping snake_case keys onto
 * properties alongside its article, feature and vender.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

/**
 * Only registeredTopicTime is non-null, so the JSON must carry registered_topic_time. The two
 * titles default to empty strings, and the other fields may be null.
 */
data class ArticlesFollow(
    @Json(name = "status_flg") var statusFlg: Boolean?,
    @Json(name = "vender") var vender: Vender?,
    @Json(name = "article") var article: Article?,
    @Json(name = "feature") var feature: Feature?,
    @Json(name = "short_title") var shortTitle: String? = "",
    @Json(name = "rewrite_title_long") var rewriteTitleLong: String? = "",
    @Json(name = "registered_topic_time") var registeredTopicTime: String,
    @Json(name = "summaries") var summaries: List<String>?
)
