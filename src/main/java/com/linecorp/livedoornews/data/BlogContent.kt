package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

/**
 * Blogコンテンツの中身
 */
data class BlogContent(
    @Json(name = "message") var message: String?,
    @Json(name = "blog") var blog: Blog,
    @Json(name = "contents") var contents: List<BlogDateContents>,
    @Json(name = "offset") var offset: String?
)
