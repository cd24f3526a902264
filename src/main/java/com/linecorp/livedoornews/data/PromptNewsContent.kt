package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * This is the PromptNews object: the latest notification and its articles
 */
data class PromptNewsContent(
    @Json(name = "notification") var notification: Notification?,
    @Json(name = "articles") var articles: ArticlesNew?
): Serializable
