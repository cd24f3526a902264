/*
 * Moshi model of one vender's details: id, name, code, url and a status flag, with every field
 * nullable.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class VenderDetail(@Json(name = "id") var id: Int?,
                        @Json(name = "name") var name: String?,
                        @Json(name = "code") var code: String?,
                        @Json(name = "url") var url: String?,
                        @Json(name = "status_flg") var statusFlg: Boolean?)
