/*
 * Wrapper for the keyword_ids array, which KeywordIdListDeserializer unpacks into plain ints.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

internal data class KeywordIds(
    @Json(name = "keyword_ids") var keywordIds: List<KeywordId>
) : Serializable
