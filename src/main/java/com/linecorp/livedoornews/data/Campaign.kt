/*
 * Moshi-mapped campaign record; campaign_id, title and displey_type are non-null, while the other
 * JSON fields may be null.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class Campaign(
    @Json(name="campaign_id") val campaign_id: Int,
    @Json(name="title") val title: String,
    @Json(name="displey_type") val displey_type: String,
    @Json(name="article_id") val article_id: Int?,
    @Json(name="campaign_url") val campaign_url: String?,
    @Json(name="image_url") val image_url: String?,
    @Json(name="end_time") val end_time: String?,
    var articles: Articles? = null
)
