/*
 * Pairs a link with its title; both default to empty strings.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class ExternalSite(
    @Json(name = "url") var url: String = "",
    @Json(name = "title") var title: String = ""
)
