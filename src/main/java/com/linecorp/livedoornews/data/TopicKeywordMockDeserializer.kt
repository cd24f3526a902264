/*
 * Serves a fixed keyword payload in place of a Fuel response: the body passed in is ignored and a
 * constant JSON object is parsed into KeywordItems.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

class TopicKeywordMockDeserializer : ResponseDeserializable<KeywordItems> {
    /**
     * The literal holds a keywords array of three objects, each with a numeric keyword_id and a
     * keyword string; each call builds a new Moshi.
     */
    override fun deserialize(content: String) = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(KeywordItems::class.java).fromJson("{" +
            "    \"keywords\": [" +
            "        {" +
            "            \"keyword_id\": 12345," +
            "            \"keyword\": \"新型コロナ\"" +
            "        }," +
            "        {" +
            "            \"keyword_id\": 6789," +
            "            \"keyword\": \"オリンピック\"" +
            "        }," +
            "        {" +
            "            \"keyword_id\": 13456," +
            "            \"keyword\": \"ドラクエ30th\"" +
            "        }" +
            "    ]" +
            "}")
}
