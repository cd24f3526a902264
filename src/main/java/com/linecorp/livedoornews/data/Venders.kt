/*
 * Top-level body parsed by httpGetVenders, holding the list of VenderDomain entries.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class Venders constructor(@Json(name = "venders") val venders: List<VenderDomain> = emptyList()) : Serializable
