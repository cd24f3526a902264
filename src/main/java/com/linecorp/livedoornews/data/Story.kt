/*
 * Holds one story decoded from JSON by Moshi, mapping snake_case keys onto properties, and is
 * Java-serializable.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * alreadyRead has no Json annotation, so Moshi matches it by its property name and it stays false
 * when the key is absent.
 */
data class Story(
    @Json(name = "id") var id: Int = 0,
    @Json(name = "type") var type: String?,
    @Json(name = "icon_image_url") var iconImage: String?,
    @Json(name = "story_name") var storyName: String?,
    @Json(name = "cover_title") var coverTitle: String?,
    @Json(name = "public_datetime") var publicDatetime: String?,
    @Json(name = "new_badge_flg") var newBadgeFlg: Boolean = false,
    @Json(name = "update_summery_datetime") var updateSummeryDatetime: String?,
    @Json(name = "articles") var articles: List<ArticlesNew> = listOf(),
    var alreadyRead: Boolean = false

) : Serializable
