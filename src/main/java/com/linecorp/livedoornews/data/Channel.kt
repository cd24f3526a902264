/*
 * Channel record parsed by Moshi. Status has no @Json name, so it reads the key "status" and
 * defaults to unsubscribed when that key is missing.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class Channel (
        @Json(name = "id") val id: Int= 0,
        @Json(name = "name") val name: String= "",
        @Json(name = "icon_url") val iconUrl: String?,
        @Json(name = "image_url") val imageUrl: String?,
        val status: ChannelStatus=ChannelStatus(false)
) : Serializable
