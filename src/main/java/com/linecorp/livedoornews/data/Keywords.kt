/*
 * Moshi model wrapping the list found under the JSON key keywords.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class Keywords(
    @Json(name = "keywords")
    var keywords: List<KeywordDesignation>,
)
