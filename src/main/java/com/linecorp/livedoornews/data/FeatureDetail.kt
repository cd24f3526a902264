/*
 * Pairs a Feature with its Series, read from the feature and items keys.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

data class FeatureDetail (
    @Json(name="feature") val feature: Feature,
    @Json(name="items") val featureSeries: Series
): Serializable
