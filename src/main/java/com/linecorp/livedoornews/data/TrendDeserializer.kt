/*
 * Parses a Fuel response body holding a JSON array into a list of Trend through Moshi.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TrendDeserializer : ResponseDeserializable<List<Trend>> {
    /**
     * Gives the explicit List<Trend> type, since erasure hides the element class.
     */
    private val type = Types.newParameterizedType(List::class.java, Trend::class.java)
    override fun deserialize(content: String) = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter<List<Trend>>(type).fromJson(content)

}
