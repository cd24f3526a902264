/*
 * Suggestion response wrapping the keywords list, which is empty when the key is absent.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

data class SearchSuggestion(@Json(name = "keywords") val keywords: List<Suggestions> = listOf()) :
    Serializable
