/*
 * Flattens a body shaped {"keyword_ids":[{"keyword_id":n},...]} into a plain list of ints, so ids
 * 4 and 9 give [4, 9].
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

class KeywordIdListDeserializer : ResponseDeserializable<List<Int>> {
    override fun deserialize(content: String): List<Int>? {
        val keywordIds: MutableList<Int> = mutableListOf()
        // A literal JSON null body skips the run block, so an empty list is returned, never null.
        Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(KeywordIds::class.java).fromJson(content)?.run {
            // Inside run, this.keywordIds is the parsed list; the bare name on the next line is
            // the outer local.
            this.keywordIds.forEach { keywordId ->
                keywordIds.add(keywordId.keywordId)
            }
        }
        return keywordIds
    }
}
