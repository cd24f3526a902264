/*
 * Groups one feed response's article lists by section, such as stocks, headlines and topics, with
 * an offset string; being Serializable, Java serialization of it also writes every list it holds.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * total has no Json annotation, so it reads a key of the same name, while featureArticles comes
 * from the articles key; every list may be null.
 */
data class ArticlesContentNew(
    var total: MutableList<ArticlesNew>?,
    @Json(name = "stocks") var stocksArticles: MutableList<ArticlesNew>?,
    @Json(name = "recommends") var recommendsArticles: MutableList<ArticlesNew>?,
    @Json(name = "headlines") var headlinesArticles: MutableList<ArticlesNew>?,
    @Json(name = "headlinearchives") var headlinearchivesArticles: MutableList<ArticlesNew>?,
    @Json(name = "topics") var topicsArticles: MutableList<ArticlesNew>?,
    @Json(name = "topicsarchives") var topicsarchivesArticles: MutableList<ArticlesNew>?,
    @Json(name = "articles") var featureArticles: MutableList<ArticlesNew>?,
    @Json(name = "offset") var offset: String?
) : Serializable
