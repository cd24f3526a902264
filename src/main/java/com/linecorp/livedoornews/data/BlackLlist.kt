package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * ブラックリストデータ
 */
data class BlackLlist(
        @Json(name = "blacklist_venders") val lists: List<String>
): Serializable
