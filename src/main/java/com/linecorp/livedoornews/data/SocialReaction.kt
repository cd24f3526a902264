/*
 * Holds one social-reaction entry decoded by Moshi, with JSON keys mapped by @Json; statusFlg is
 * the only non-null field without a default, so Moshi requires it.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class SocialReaction(
    var index: Int = 1,
    @Json(name = "status_flg") var statusFlg: Boolean,
    @Json(name = "vender") var vender: Vender?,
    @Json(name = "article") var article: Article?,
    @Json(name = "feature") var feature: Feature?,
    @Json(name = "short_title") var shortTitle: String?,
    @Json(name = "registered_topic_time") var topicTime: String?,
    @Json(name = "summaries") var summaries: List<String>?,
    @Json(name = "twitter_share") var twitterShare: Int?
)
