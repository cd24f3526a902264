package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * BlogCoontent内のデータ
 */
data class Blog(
        @Json(name = "id") val blogId: Int?,
        @Json(name = "title") val title: String = "",
        @Json(name = "follow_flag") val followFlag: Int?,
        @Json(name = "update_datetime") val updateDatetime: String = "",
        var isFollow: Boolean = followFlag != null && followFlag == 1
): Serializable
