/*
 * Moshi wrapper holding the VenderDetail found under the JSON key "vender".
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class VenderContent(@Json(name = "vender") var venderDetail: VenderDetail)
