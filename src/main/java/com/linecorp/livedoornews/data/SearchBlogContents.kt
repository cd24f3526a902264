/*
 * Holds one blog search response: total blog count, paging offset and the listed SearchBlogs
 * entries, mapped from snake_case JSON keys.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

data class SearchBlogContents(
    @Json(name = "blog_count") var blogCount: Int?,
    @Json(name = "blogs") var blogs: List<SearchBlogs>,
    @Json(name = "offset") var offset: Int?
) : Serializable
