/*
 * One {"keyword_id": n} entry of the keyword_ids array, made Serializable.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

internal data class KeywordId(
    @Json(name = "keyword_id") val keywordId: Int
) : Serializable
