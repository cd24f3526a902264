/*
 * Holds one notification record: Moshi @Json names map snake_case keys such as article_id onto
 * camelCase properties, and Serializable allows Java object serialization.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class Notification(
    @Json(name = "id")
    var id: Int = 0,
    @Json(name = "message")
    var message: String? = "",
    @Json(name = "title")
    var title: String = "",
    @Json(name = "type")
    var type: String = "",
    @Json(name = "article_id")
    var articleId: Int = 0,
    @Json(name = "content_url")
    var contentUrl: String? = "",
    @Json(name = "image_url")
    var imageUrl: String? = "",
    @Json(name = "public_datetime")
    var publicDatetime: String? = "",
    var detailType: String? = "",
    var blogId: Int? = 0,
    var blogTitle: String? = "",
    var browserFlg: Boolean = false,
    var campaignId: Int? = 0,
    var version: Int? = null
) : Serializable
