/*
 * Moshi model of one notification's JSON payload: the four nested objects and three numeric fields
 * are all optional; statusFlg falls back to 0 only when its key is absent.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class NotificationArticles(
    @Json(name = "article") val article: NotificationArticle?,
    @Json(name = "feature") val feature: NotificationFeature?,
    @Json(name = "vender") val vender: NotificationVender?,
    @Json(name = "blog") val blog: NotificationBlog?,
    @Json(name = "status_flg") val statusFlg: Int? = 0,
    @Json(name = "browser_transition_flg") val browserTransitionFlg: Int?,
    @Json(name = "campaign_id") val campaignId: Int?
): Serializable
