/*
 * Wraps one page of history entries together with the returned offset, which may be null.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class HistoryContent (
  @Json(name = "contents")  var  contents: List<HistoryList>,
  @Json(name = "offset")  var  offset: Int?
)
