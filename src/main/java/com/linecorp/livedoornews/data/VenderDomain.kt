/*
 * Serializable Moshi model of one entry in the vender list that httpGetVenders parses; id is a
 * non-null Int defaulting to 0, and the other fields are nullable.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class VenderDomain constructor(@Json(name = "id") var id: Int = 0,
                                    @Json(name = "name") var name: String?,
                                    @Json(name = "code") var code: String?,
                                    @Json(name = "domain") var domain: String?,
                                    @Json(name = "status_flg") var statusFlg: Boolean?) : Serializable
