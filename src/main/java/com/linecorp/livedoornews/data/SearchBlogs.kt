/*
 * One blog entry in a blog search response; every field is nullable, and follow_flg is read into
 * followFlag as an Int.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

data class SearchBlogs(
    @Json(name = "blog_id") var blogId: Int?,
    @Json(name = "blog_title") var blogTitle: String?,
    @Json(name = "blog_icon") var blogIcon: String?,
    @Json(name = "follow_flg") var followFlag: Int?
) : Serializable
