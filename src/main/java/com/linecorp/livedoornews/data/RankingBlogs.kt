/*
 * Serializable wrapper holding the list of Blogs read from a "blogs" JSON field.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class RankingBlogs(
    @Json(name = "blogs")
    var blogs: List<Blogs>): Serializable
