/*
 * Describes a series by id, name and image, read from same-named JSON keys.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

data class FeatureSeries (
    @Json(name="id") var id: Int,
    @Json(name="name") var name: String?,
    @Json(name="image") var image: String?

): Serializable
