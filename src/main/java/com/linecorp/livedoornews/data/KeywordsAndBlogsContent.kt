/*
 * Moshi wrapper for the contents array, each entry pairing a keyword and blog.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class KeywordsAndBlogsContent(
    @Json(name = "contents")
    var contents: List<KeywordsAndBlogsListData>,
)
