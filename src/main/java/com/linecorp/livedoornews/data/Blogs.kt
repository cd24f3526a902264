/*
 * Moshi-mapped blog with a follow state that implements java.io.Serializable.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * isFollow defaults from followFlag: 1 gives true, while 0 or null gives false.
 */
data class Blogs (
    @Json(name="blog_id") var blogId: Int?,
    @Json(name="blog_title") var blogTitle: String?,
    @Json(name="blog_icon") var blogIcon: String?,
    @Json(name="follow_flag") var followFlag: Int?,
    var isFollow: Boolean = (followFlag == 1)
): Serializable
