/*
 * Keyword tab decoded with kotlinx.serialization; endTime is read from the JSON key end_time.
 */
package com.linecorp.livedoornews.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KeywordTab(
    val id: String,
    val title: String,
    val description: String,

    @SerialName("end_time")
    val endTime: String,
)
