/*
 * Serializable Moshi model of one vender's id, name, image and code; id defaults to 0.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class Vender constructor(@Json(name = "id") var id: Int? = 0, @Json(name = "name") var name: String?, @Json(name = "image") var image: String?, @Json(name = "code") var code: String?) : Serializable
{

}
