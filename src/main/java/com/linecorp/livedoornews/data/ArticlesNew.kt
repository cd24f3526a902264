/*
 * Holds one new-article entry decoded by Moshi, adding an index, story images, a beginning text
 * and a page-view count to the shared article fields.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class ArticlesNew(
    @Json(name = "index") var index: Int = 0,
    @Json(name = "article") var article: Article?,
    @Json(name = "feature") var feature: Feature?,
    @Json(name = "vender") var vender: Vender?,
    @Json(name = "status_flg") var statusFlg: Boolean?,
    @Json(name = "short_title") var shortTitle: String?,
    @Json(name = "rewrite_title_long") var rewriteTitleLong: String?,
    @Json(name = "registered_topic_time") var topicTime: String?,
    @Json(name = "summaries") var summaries: List<String>?,
    @Json(name = "story_images") var storyImages: List<String>?,
    @Json(name = "beginning") var beginning: String?,
    @Json(name = "pv_count") var pvCount: Int = 0,
    var debugType: String? = ""
): Serializable
