package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * This is the prefecture data model, holding the points of one prefecture
 */
data class Prefecture(
    @Json(name = "prefecture") val name: String,
    @Json(name = "points") val points: List<Point>
) : Serializable
