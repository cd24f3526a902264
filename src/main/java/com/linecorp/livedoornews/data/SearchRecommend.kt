/*
 * Recommendation payload of trends and categories; either list falls back to empty when its JSON
 * key is absent.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

data class SearchRecommend(
    @Json(name = "trends") val trends: List<Trend> = listOf(),
    @Json(name = "categories") val categories: List<Category> = listOf()
) : Serializable
