/*
 * Models one notification read from JSON: its id, type, publish time kept as raw text, and its
 * articles.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class Digest(
    @Json(name = "id") val id: Int,
    @Json(name = "type") val type: String,
    @Json(name = "public_datetime") val public_datetime: String,
    @Json(name = "articles") val articles: List<ArticlesNew>
)
