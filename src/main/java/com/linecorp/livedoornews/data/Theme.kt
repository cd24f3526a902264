/*
 * Maps one theme, with a required name, an optional image URL and its article list.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class Theme(
        @Json(name = "theme") var theme: String,
        @Json(name = "image_url") var image_url: String?,
        @Json(name = "articles")  val articles:List<ArticlesNew>
)
