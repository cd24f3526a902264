/*
 * Wraps the articles list, which falls back to empty when absent.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class SocialReactionContent(
    @Json(name = "articles")
    val articles: List<SocialReaction> = listOf()
)
