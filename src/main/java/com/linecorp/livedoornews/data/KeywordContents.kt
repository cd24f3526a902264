/*
 * Holds a decoded keyword response: the list of keyword groups plus an optional paging offset.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class KeywordContents(
    @Json(name = "contents")
    val contents: List<KeywordContent>,
    @Json(name = "offset")
    val offset: Int?
) : Serializable
