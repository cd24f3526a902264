package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * id/titleのカテゴリオブジェクト
 */
data class Category (
        @Json(name = "id") val id: String= "",
        @Json(name = "title") val title: String= ""
) : Serializable
