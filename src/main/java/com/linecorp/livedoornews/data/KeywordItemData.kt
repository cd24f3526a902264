/*
 * Keyword entry with update time; isUnFollow has no @Json name and stays false when its key is
 * absent.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class KeywordItemData(
    @Json(name = "id") var id: Int? = 0,
    @Json(name = "keyword") var keyword: String? = "",
    @Json(name = "keyword_icon") var keywordIcon: String? = "",
    @Json(name = "update_datetime") var updateDatetime: String? = "",
    var isUnFollow: Boolean = false
)
