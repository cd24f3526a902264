/*
 * Mutable Moshi-mapped blog entry; every field has a default, and isUnFollow starts false and has
 * no JSON name.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class BlogItemData (
    @Json(name="id") var id: Int? = 0,
    @Json(name="title") var title: String? = "",
    @Json(name="blog_icon") var blogIcon: String? = "",
    @Json(name="update_datetime") var updateDatetime: String? = "",
    var isUnFollow: Boolean = false
)
