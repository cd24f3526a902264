package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Java serialization succeeds only if each Keyword is Serializable too.
 */
data class KeywordItems(
    @Json(name = "keywords") var keywords: List<Keyword>
) : Serializable
