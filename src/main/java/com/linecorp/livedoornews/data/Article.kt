/*
 * Models one news article deserialized with Moshi: @Json names map snake_case keys such as
 * public_datetime to camelCase properties, while var fields such as alreadyRead, isNotInterested
 * and position can be changed after parsing.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

/**
 * All parameters have defaults (id 0, most strings empty, image and channel null), so Article()
 * builds without arguments.
 */
data class Article(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "title") var title: String? = "",
    @Json(name = "public_datetime") val publicDatetime: String = "",
    @Json(name = "thumbnail_url") val thumbURL: String? = "",
    @Json(name = "image") val image: Image? = null,
    @Json(name = "content_url") val contentURL: String? = "",
    @Json(name = "share_url") var shareURL: String? = "",
    @Json(name = "category_id") val categoryId: Int? = 0,
    var statusFlg: Boolean = true,
    @Json(name = "topics_category_id") var topicCategoryId: Int? = 0,
    var debugType: String? = "",
    @Json(name = "channel") val channel: Channel? = null,
    @Json(name = "channel_thumbnail_url") val channelThumbnailURL: String? = "",
    var topicTime: String? = "",
    var status: Status? = Status(false, false),
    var vender: Vender? = null,
    var alreadyRead: Boolean = false,
    var isNotInterested: Boolean = false,
    var position: Int = 0,
    @Json(name = "category_name") var categoryName: String = "",
    var type: String? = ""
) : Serializable
