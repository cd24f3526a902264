/*
 * Holds a blog's id and title from the blog_id and blog_title keys, both nullable.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class SummaryBlog(
        @Json(name = "blog_id") var id: Int?,
        @Json(name = "blog_title") var title: String?
)
