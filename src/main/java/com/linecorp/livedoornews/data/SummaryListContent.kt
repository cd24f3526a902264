/*
 * Wraps the contents JSON array, one SummaryContent per blog-and-article entry.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class SummaryListContent(
        @Json(name = "contents") var contents: List<SummaryContent>
)
