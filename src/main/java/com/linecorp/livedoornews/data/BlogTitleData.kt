/*
 * One blog's id and title, both read as nullable strings from blog_id and blog_title.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class BlogTitleData (
    @Json(name="blog_id") var id: String?,
    @Json(name="blog_title") var title: String?
)
