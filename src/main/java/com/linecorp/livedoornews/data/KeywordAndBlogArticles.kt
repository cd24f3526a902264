/*
 * Pairs an optional keyword item and blog item with a required articles object, mapped by Moshi.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class KeywordAndBlogArticles (
        @Json(name = "keyword") var keyword: KeywordItem?,
        @Json(name = "blog") var blog: BlogItem?,
        @Json(name = "articles") var articles: ArticlesFollow

)
