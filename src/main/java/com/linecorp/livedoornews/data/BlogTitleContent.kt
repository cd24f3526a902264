/*
 * Wraps the list of blog id and title pairs read from the JSON key blogs.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class BlogTitleContent(
    @Json(name="blogs") var blog: List<BlogTitleData>
)
