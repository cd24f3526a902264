/*
 * Sort tab label for kotlinx.serialization; topicsId is stored under the key topicId, and both ids
 * default to 0.
 */
package com.linecorp.livedoornews.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SortLabel(
    val title: String,
    val subTitle: String,
    var isActive: Boolean,
    var position: Int,
    @SerialName("topicId")
    var topicsId: Int = 0,
    var keywordId: Int = 0,
)
