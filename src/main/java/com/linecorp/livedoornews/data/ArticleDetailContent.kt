/*
 * Builds GET requests to the news API for article details, features, keyword tabs and a vendor
 * blacklist, and turns the JSON replies into Kotlin objects with Moshi. Each request function is
 * an extension on the screen that calls it, so it can use that screen as the Android context for
 * its network check. Every function first checks connectivity and returns without calling the
 * handler when offline, so callers get no callback at all in that case. Otherwise it adds the user
 * id as a query parameter, sends the header from getAppTokens, and passes Fuel's Request, Response
 * and Result to the caller's handler.
 */
package com.linecorp.livedoornews.data

import timber.log.Timber
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.article_pager.ArticlePagerActivity
import com.linecorp.livedoornews.app.config.edittab.EditTabActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.app.notify.NotifyFragment
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.getApiBaseUrl
import com.linecorp.livedoornews.utils.getAppTokens
import com.linecorp.livedoornews.utils.isNetworkAvailable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Parsed body of the article detail endpoint; "article" has no default and is not nullable, so a
 * reply without it fails to parse, while missing "headlines" or "topics" become empty lists.
 * keywords is a var, so it can be replaced after parsing. Java serialization of an instance also
 * needs every nested value to be serializable.
 */
data class ArticleDetailContent(
    @Json(name = "article") val articleUnder: ArticlesUnder,
    @Json(name = "headlines") val headlines: List<ArticlesUnder> = emptyList(),
    @Json(name = "topics") val topics: List<ArticlesUnder> = emptyList(),
    @Json(name = "read_more") val readMore: ArticleReadMore?,
    @Json(name = "further_info") val furtherInfo: List<ArticlesUnder>?,
    @Json(name = "external_sites") val externalSites: List<ExternalSite>?,
    @Json(name = "keywords") var keywords: List<Keyword>?,
) : Serializable

/**
 * Fetches one article for ArticleActivity with recommendation paging and topic filtering. Optional
 * values are appended only when non-null; for example, notificationId null and version 3 send no
 * notification parameter and send the version as the string "3".
 */
fun ArticleActivity.httpGet(
        articleId : Int,
        topicId:Int,
        user_id:String,
        recommendLimit:Int,
        recommendOffset:Int,
        notificationId: Int?=null,
        version:Int?,
        handler: (Request, Response, Result<ArticleDetailContent, FuelError>) -> Unit
) {
    // `this@httpGet` is the receiving activity, used as the context for the connectivity check.
    if (!isNetworkAvailable(this@httpGet)) {
        Timber.d("WARNING NO NETWORK")
        return
    }
    // topicId 0 falls back to topic 40
    var params = mutableListOf<Pair<String, Any?>>(
            "user_id" to user_id,
            AppResources.getString(R.string.api_param_recommend_limit) to recommendLimit,
            AppResources.getString(R.string.api_param_recommend_offset) to recommendOffset,
            AppResources.getString(R.string.api_param_topic_id) to if(topicId==0) 40 else topicId)
    // notificationIdがあれば指定。
    if(notificationId!=null)
        // Only present when the article was opened from a notification, so the server never
        // receives an explicit null here.
        params.add(AppResources.getString(R.string.api_param_notification_id) to notificationId)
    // バージョンがあれば指定。
    if(version!=null)
        // The version is sent as text through string interpolation, not as a number.
        params.add(AppResources.getString(R.string.api_param_version) to "$version")

    (getApiBaseUrl() + "/articles/${articleId}")
            .httpGet(params)
            .header(getAppTokens())
            .responseObject(object : ResponseDeserializable<ArticleDetailContent> {
                // A new Moshi instance with the Kotlin reflection adapter is built for every
                // response; fromJson returns null for a JSON null body, and malformed JSON throws
                // from here without being caught in this method.
                override fun deserialize(content: String): ArticleDetailContent? {
                    return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(ArticleDetailContent::class.java).fromJson(content)
                }
            }, handler)
}

/**
 * Same endpoint as ArticleActivity.httpGet, but with the query keys written as literals instead of
 * string resources, and with no notification id or version.
 */
fun ArticlePagerActivity.httpGet(
        articleId : Int,
        topicId:Int,
        user_id:String,
        recommendLimit:Int,
        recommendOffset:Int,
        handler: (Request, Response, Result<ArticleDetailContent, FuelError>) -> Unit
) {
    if (!isNetworkAvailable(this)) {
        Timber.d("WARNING NO NETWORK")
        return
    }
    // topicId 0 is mapped the same way as in the ArticleActivity variant, so both screens ask for
    // the same topic when none is chosen.
    var params = listOf("user_id" to user_id,
            "recommend_limit" to recommendLimit,
            "recommend_offset" to recommendOffset,
            "topic_id" to if(topicId==0) 40 else topicId)

    (getApiBaseUrl() + "/articles/${articleId}")
            .httpGet(params)
            .header(getAppTokens())
            .responseObject(object : ResponseDeserializable<ArticleDetailContent> {
                override fun deserialize(content: String): ArticleDetailContent? {
                    return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(ArticleDetailContent::class.java).fromJson(content)
                }
            }, handler)
}

/**
 * Fetches an article for MainActivity with only the user id, so the server receives no
 * recommendation paging or topic parameters.
 */
fun MainActivity.httpGetArticle(
        articleId : Int,
        user_id:String,
        handler: (Request, Response, Result<ArticleDetailContent, FuelError>) -> Unit
) {
    if (!isNetworkAvailable(this)) {
        Timber.d("WARNING NO NETWORK")
        return
    }

    var params = listOf("user_id" to user_id)

    (getApiBaseUrl() + "/articles/${articleId}")
            .httpGet(params)
            .header(getAppTokens())
            .responseObject(object : ResponseDeserializable<ArticleDetailContent> {
                override fun deserialize(content: String): ArticleDetailContent? {
                    return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(ArticleDetailContent::class.java).fromJson(content)
                }
            }, handler)
}

/**
 * Fragment variant of the plain article fetch; a fragment may not be attached to a context, which
 * this method has to handle.
 */
fun NotifyFragment.httpGetArticle(
        articleId : Int,
        user_id:String,
        handler: (Request, Response, Result<ArticleDetailContent, FuelError>) -> Unit
) {
    // A null context, as when the fragment is detached, is treated like having no network, so the
    // request is skipped and the handler is not called.
    if (context?.let { isNetworkAvailable(it) } != true) {
        Timber.d("WARNING NO NETWORK")
        return
    }

    var params = listOf("user_id" to user_id)

    (getApiBaseUrl() + "/articles/${articleId}")
            .httpGet(params)
            .header(getAppTokens())
            .responseObject(object : ResponseDeserializable<ArticleDetailContent> {
                override fun deserialize(content: String): ArticleDetailContent? {
                    return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(ArticleDetailContent::class.java).fromJson(content)
                }
            }, handler)
}


/**
 * Loads the vendor blacklist for the user from "/venders/blacklists" and parses it into
 * BlackLlist.
 */
fun MainActivity.httpGetBlackLists(
        user_id:String,
        handler: (Request, Response, Result<BlackLlist, FuelError>) -> Unit
) {
    if (!isNetworkAvailable(this)) {
        Timber.d("WARNING NO NETWORK")
        return
    }

    // Unlike the article requests, the user id key here comes from a string resource.
    var params = listOf(AppResources.getString(R.string.api_param_user_id) to user_id)

    (getApiBaseUrl() + "/venders/blacklists")
            .httpGet(params)
            .header(getAppTokens())
            .responseObject(object : ResponseDeserializable<BlackLlist> {
                override fun deserialize(content: String): BlackLlist? {
                    return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(BlackLlist::class.java).fromJson(content)
                }
            }, handler)
}

/**
 * Fetches one feature by id from "/feature/{featureId}" for ArticleActivity and parses it into
 * FeatureDetail.
 */
fun ArticleActivity.httpGetFeature(
        featureId:Int,
        user_id:String,
        handler: (Request, Response, Result<FeatureDetail, FuelError>) -> Unit
) {
    if (!isNetworkAvailable(this)) {
        Timber.d("WARNING NO NETWORK")
        return
    }
    var params = listOf("user_id" to user_id)

    (getApiBaseUrl() + "/feature/${featureId}")
            .httpGet(params)
            .header(getAppTokens())
            .responseObject(object : ResponseDeserializable<FeatureDetail> {
                override fun deserialize(content: String): FeatureDetail? {
                    return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(FeatureDetail::class.java).fromJson(content)
                }
            }, handler)
}

/**
 * Same feature request as the ArticleActivity variant, sent from ArticlePagerActivity.
 */
fun ArticlePagerActivity.httpGetFeature(
        featureId:Int,
        user_id:String,
        handler: (Request, Response, Result<FeatureDetail, FuelError>) -> Unit
) {
    if (!isNetworkAvailable(this)) {
        Timber.d("WARNING NO NETWORK")
        return
    }
    var params = listOf("user_id" to user_id)

    (getApiBaseUrl() + "/feature/${featureId}")
            .httpGet(params)
            .header(getAppTokens())
            .responseObject(object : ResponseDeserializable<FeatureDetail> {
                override fun deserialize(content: String): FeatureDetail? {
                    return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(FeatureDetail::class.java).fromJson(content)
                }
            }, handler)
}

/**
 * Feature request from a fragment; it uses the same null-context rule as
 * NotifyFragment.httpGetArticle.
 */
fun NotifyFragment.httpGetFeature(
        featureId:Int,
        user_id:String,
        handler: (Request, Response, Result<FeatureDetail, FuelError>) -> Unit
) {
    // As above, having no attached context means the request is skipped without calling the
    // handler.
    if (context?.let { isNetworkAvailable(it) } != true) {
        Timber.d("WARNING NO NETWORK")
        return
    }
    var params = listOf("user_id" to user_id)

    (getApiBaseUrl() + "/feature/${featureId}")
            .httpGet(params)
            .header(getAppTokens())
            .responseObject(object : ResponseDeserializable<FeatureDetail> {
                override fun deserialize(content: String): FeatureDetail? {
                    return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(FeatureDetail::class.java).fromJson(content)
                }
            }, handler)
}

/**
 * Loads the keyword tabs from "/keyword/validtab" for the tab editing screen and parses them into
 * Keywords.
 */
fun EditTabActivity.httpGetKeyword(
        user_id:String,
        handler: (Request, Response, Result<Keywords, FuelError>) -> Unit
) {
    if (!isNetworkAvailable(this)) {
        Timber.d("WARNING NO NETWORK")
        return
    }

    var params = listOf(AppResources.getString(R.string.api_param_user_id) to user_id)

    (getApiBaseUrl() + "/keyword/validtab")
            .httpGet(params)
            .header(getAppTokens())
            .responseObject(object : ResponseDeserializable<Keywords> {
                override fun deserialize(content: String): Keywords? {
                    return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(Keywords::class.java).fromJson(content)
                }
            }, handler)
}

/**
 * Same keyword tab request as the EditTabActivity variant, so both screens parse the same reply.
 */
fun MainActivity.httpGetKeyword(
        user_id:String,
        handler: (Request, Response, Result<Keywords, FuelError>) -> Unit
) {
    if (!isNetworkAvailable(this)) {
        Timber.d("WARNING NO NETWORK")
        return
    }

    var params = listOf(AppResources.getString(R.string.api_param_user_id) to user_id)

    (getApiBaseUrl() + "/keyword/validtab")
            .httpGet(params)
            .header(getAppTokens())
            .responseObject(object : ResponseDeserializable<Keywords> {
                override fun deserialize(content: String): Keywords? {
                    return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(Keywords::class.java).fromJson(content)
                }
            }, handler)
}
