/*
 * Moshi-mapped blog entry holding an id, a title and an icon string.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class BlogItem (
    @Json(name="id") val id: Int?,
    @Json(name="title") val title: String? = "",
    @Json(name="blog_icon") val blogIcon: String? = ""
)
