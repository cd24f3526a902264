/*
 * Moshi model pairing one keyword item with one blog item from a contents entry.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class KeywordsAndBlogsListData(
   @Json(name = "keyword")
   var keyword: KeywordItemData,

   @Json(name = "blog")
   var blog: BlogItemData
)
