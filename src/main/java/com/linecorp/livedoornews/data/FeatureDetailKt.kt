/*
 * Fetches one article's detail over HTTP with Fuel and decodes it into ArticleDetailContent with
 * Moshi. The two functions differ only in which context they pass to the network check. Each
 * builds the URL from the API base and the article id, adds user_id as a query parameter and the
 * app token headers, then sends the request asynchronously. The handler receives the request, the
 * response and a Result holding either the parsed content or a FuelError.
 */
@file:JvmName("FeatureDetailKt")

package com.linecorp.livedoornews.data

import timber.log.Timber
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.app.article_pager.feature.FeaturePageFragment
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.utils.ApiConfig
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

fun FeaturePageFragment.httpGetArticle(
    articleId: Int,
    user_id: String,
    handler: (Request, Response, Result<ArticleDetailContent, FuelError>) -> Unit
) {
    // The fragment's pagerActivity serves as the context for the connectivity check.
    val ctx = this.pagerActivity
    if (ApiConfig.isNetworkAvailable(ctx)) {
        val url = "${ApiConfig.getApiBaseUrl()}/articles/${articleId}"
        val params = listOf("user_id" to user_id)
        val request = url.httpGet(params)
        // The headers must be set before response() is called, because that call sends the
        // request.
        request.header(ApiConfig.getAppTokens())
        // A new Moshi instance is built for every response body.
        request.response(object : ResponseDeserializable<ArticleDetailContent> {
            // Parses the article JSON with Moshi
            override fun deserialize(content: String): ArticleDetailContent? =
                Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    .adapter(ArticleDetailContent::class.java).fromJson(content)
        }, handler)
    } else {
        // The handler is never called on this path, so a caller waiting for a callback gets none.
        Timber.d("WARNING NO NETWORK")
    }
}

fun FeatureActivity.httpGetArticle(
    articleId: Int,
    user_id: String,
    handler: (Request, Response, Result<ArticleDetailContent, FuelError>) -> Unit
) {
    // Here the activity itself is the context for the same request.
    val ctx = this
    if (ApiConfig.isNetworkAvailable(ctx)) {
        val url = "${ApiConfig.getApiBaseUrl()}/articles/${articleId}"
        val params = listOf("user_id" to user_id)
        val request = url.httpGet(params)
        request.header(ApiConfig.getAppTokens())
        request.response(object : ResponseDeserializable<ArticleDetailContent> {
            // Parses the article JSON with Moshi
            override fun deserialize(content: String): ArticleDetailContent? =
                Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    .adapter(ArticleDetailContent::class.java).fromJson(content)
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
