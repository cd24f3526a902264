/*
 * Holds one article entry decoded from JSON. The @Json names map snake_case keys such as
 * article_id onto properties, and properties without @Json use their own names as keys. As a
 * Serializable data class it gets value equality and can be passed as Java-serialized data.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

/**
 * The var properties, such as alreadyRead, isNotInterested and position, can be changed after
 * decoding. status defaults to Status(false, false).
 */
data class Feature(
    @Json(name="article_id") val id:Int = 0,
    @Json(name="series") val series:FeatureSeries?,
    @Json(name="title") var title:String?,
    @Json(name="bundle") val bundle:String?,
    @Json(name="public_datetime") val publicDatetime:String = "",
    @Json(name="thumbnail_url") val thumbURL:String?,
    @Json(name="content_url") val contentURL:String = "",
    @Json(name="share_url") var shareURL:String = "",
    @Json(name="category_id") val categoryId:Int = 0,
    var statusFlg:Boolean = true,
    @Json(name="topics_category_id") var topicCategoryId:Int = 0,
    var topicTime : String?,
    var debugType:String? ="",
    var type:String? = "",

    val status: Status = Status(false, false),
    var alreadyRead: Boolean = false,
    var isNotInterested: Boolean = false,
    var position :Int =0,
    var vender : Vender? = null,
    @Json(name="category_name") var categoryName:String = ""
) : Serializable
