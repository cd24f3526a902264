/*
 * Describes one article. JSON fields are mapped through Moshi names, and app-side state such as
 * read status, the not-interested flag and list position has no JSON name.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

/**
 * topicTime is the only parameter without a default, so every construction must supply it. Java
 * serialization of an instance also needs any Image, Status and Vender values to be serializable.
 */
data class ArticleUnder(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "title") var title: String? = "",
    @Json(name = "public_datetime") val publicDatetime: String = "",
    @Json(name = "thumbnail_url") val thumbURL: String? = "",
    @Json(name = "image") val image: Image? = null,
    @Json(name = "content_url") val contentURL: String = "",
    @Json(name = "share_url") var shareURL: String = "",
    @Json(name = "category_id") val categoryId: Int = 0,
    var statusFlg: Boolean = true,
    @Json(name = "topics_category_id") var topicCategoryId: Int = 0,
    var debugType: String? = "",
    var topicTime:String?,
    var status: Status? = Status(false,false),
    var vender: Vender? = null,
    var alreadyRead: Boolean = false,
    var isNotInterested :Boolean = false,
    var position :Int = 0,
) :Serializable
