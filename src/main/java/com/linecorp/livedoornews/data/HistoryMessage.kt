/*
 * Holds an optional message text; a missing key leaves it as an empty string.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class HistoryMessage (
    @Json(name = "message")  var  message: String? =""
)
