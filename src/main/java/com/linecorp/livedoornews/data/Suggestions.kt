/*
 * Holds one search suggestion decoded from JSON by Moshi; string fields default to empty and
 * blogId may be null.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * topics_flg has no default, so it must come from the JSON.
 */
data class Suggestions(
    @Json(name = "keyword") val keyword: String = "",
    @Json(name = "keyword_kana") val keyword_kana: String = "",
    @Json(name = "blog_id") val blogId: Int?,
    @Json(name = "regist_datetime") val regist_datetime: String = "",
    @Json(name = "modify_datetime") val modify_datetime: String = "",
    @Json(name = "topics_flg") val topics_flg: Boolean
) : Serializable
