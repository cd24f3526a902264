package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * This is the point data model
 */
data class Point(
    @Json(name = "pinpoint_code") val pinpointCode: Int,
    @Json(name = "point") val name: String,
    @Json(name = "point_full_name") val fullName: String,
    @Json(name = "point_full_name_kana") val fullNameKana: String,
    @Json(name = "point_full_name_en") val fullNameEn: String
) : Serializable
