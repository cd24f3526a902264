/*
 * Feature series with an id that defaults to 0 when absent, an image URL, introduction text and a
 * nullable list of FeatureSeriesItem entries.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

data class Series(
        @Json(name = "feature_id") val id: Int = 0,
        @Json(name = "image_url") val image_url: String?,
        @Json(name = "introduction") val introduction: String?,
        @Json(name = "items") val featureSeriesItem: List<FeatureSeriesItem>?
) : Serializable
