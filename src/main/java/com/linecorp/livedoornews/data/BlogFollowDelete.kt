package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * フォロー解除
 */
data class BlogFollowDelete(
        @Json(name = "message") var message: String?,
        @Json(name = "blog_id") var blogId: Int?
): Serializable
