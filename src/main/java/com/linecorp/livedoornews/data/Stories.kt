package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

/**
 * stories is non-null with no default, so the payload must supply it.
 */
data class Stories(
    @Json(name = "stories") var stories: List<Story>
)
