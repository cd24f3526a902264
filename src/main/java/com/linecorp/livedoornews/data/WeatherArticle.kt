/*
 * Serializable Moshi model wrapping the ArticlesUnder found under the JSON key "article".
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class WeatherArticle(@Json(name = "article") val articleUnder: ArticlesUnder) : Serializable
