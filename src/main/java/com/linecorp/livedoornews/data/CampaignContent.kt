/*
 * Moshi model for the "campaigns" JSON array, defaulting to an empty list.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class CampaignContent (
        @Json(name = "campaigns") val campaigns: List<Campaign> = listOf()
)
