/*
 * One page of recommended blogs plus the offset string returned with it.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class RecommendBlogContent(
    @Json(name = "contents")
    val contents: List<RecommendBlog>,
    @Json(name = "offset")
    val offset: String? = ""
)
