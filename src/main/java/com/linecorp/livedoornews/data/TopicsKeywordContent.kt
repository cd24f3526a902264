/*
 * Wraps the themes array, and a missing key falls back to an empty list.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class TopicsKeywordContent(
        @Json(name = "themes") var themes: List<Theme> = emptyList()
)
