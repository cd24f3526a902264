/*
 * One recommended blog entry: its title, update time and articles, mapped from JSON keys.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class RecommendBlog(
    @Json(name = "title")
    val title: String? = "",
    @Json(name = "update_datetime")
    val update_datetime: String? = "",
    @Json(name = "articles")
    val articles: List<RecommendBlogArticles>
)
