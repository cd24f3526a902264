/*
 * Top-level list of areas, read from the JSON key "areas".
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

data class AreaIndex(
        @Json(name = "areas") val areas: List<Area>
) : Serializable
