/*
 * Holds a lighter article entry built around ArticleUnder rather than Article, with no titles
 * beyond the short one.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

/**
 * article, feature and vender are fixed once decoded, and statusFlg defaults to true.
 */
data class ArticlesUnder(
    @Json(name = "article") val article: ArticleUnder?,
    @Json(name = "feature") val feature: Feature?,
    @Json(name = "vender") val vender: Vender?,
    @Json(name = "status_flg") var statusFlg: Boolean = true,
    @Json(name = "short_title") var shortTitle: String?,
    @Json(name = "registered_topic_time") var topicTime: String?
)
