/*
 * Moshi model of a location whose prefecture may be null; java.io.Serializable lets it pass
 * through Java serialization.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class LocationData(
    @Json(name = "pinpoint_code")
    val pinpointCode: Int,
    @Json(name = "point")
    val point: String,
    @Json(name = "prefecture")
    val prefecture: String?,
) : Serializable
