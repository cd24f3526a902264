/*
 * Serializable bundle of an optional keyword or blog with its list of new articles.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class KeywordContent (
        @Json(name = "keyword") val keyword: Keyword?,
        @Json(name = "blog") val blog: Blog?,
        @Json(name = "articles") var articles: List<ArticlesNew>
) : Serializable
