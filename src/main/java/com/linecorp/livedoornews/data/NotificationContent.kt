/*
 * Fetches notification lists, article details and feature details with Fuel GET requests. Each
 * function is an extension on the activity, fragment or service that calls it. Each first checks
 * ApiConfig.isNetworkAvailable. When offline it only logs, or in NotifyFragment also shows a
 * snackbar and ends the refresh, and the handler is never invoked. When online it sends
 * ApiConfig.appTokens as headers and parses the body with a Moshi instance built per response.
 * Fuel then passes the request, response and typed Result to the handler.
 */
package com.linecorp.livedoornews.data

import timber.log.Timber
import app.ui.feedback.SnackbarUtil
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.app.notify.NotifyDetailActivity
import com.linecorp.livedoornews.app.notify.NotifyFragment
import com.linecorp.livedoornews.common.notification.MessagingService
import com.linecorp.livedoornews.utils.ApiConfig
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Json
import java.io.Serializable

/**
 * A page of notifications plus the offset string; KotlinJsonAdapterFactory leaves notifications as
 * an empty list when the key is missing, and being var it can be replaced after parsing.
 */
data class NotificationContent(@Json(name = "notifications") var notifications: List<Notification> = emptyList(), @Json(name = "offset") val offset: String?) : Serializable

/**
 * Requests /notifications/all for a user and a set of blogs. The blog ids are joined with commas,
 * so [3, 7, 12] becomes "3,7,12". An empty list still sends blog_ids with an empty value.
 */
fun MainActivity.httpGet(user_id:String,blogIds:List<Int>, handler: (Request, Response, Result<NotificationListContents, FuelError>) -> Unit){
    var blog_query = ""
    blogIds.forEachIndexed { index, str ->
        blog_query += str
        // The comma is appended after every id except the last, so [3, 7] appends "3," at index 0
        // and "7" at index 1, leaving no trailing comma.
        if(index < blogIds.size -1){
            blog_query += ","
        }
    }
    // Offline, this variant only logs, so the caller's handler is never called and any waiting UI
    // state is left as is.
    if (ApiConfig.isNetworkAvailable(this)) {

        (ApiConfig.apiBaseUrl + "/notifications/all")
                .httpGet(listOf(
                        "user_id" to user_id,
                        "blog_ids" to blog_query
                ))
                .header(ApiConfig.appTokens)
                .responseObject(object: ResponseDeserializable<NotificationListContents> {
                    override fun deserialize(content: String) = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(NotificationListContents::class.java).fromJson(content)
                }, handler)
    }else{
        Timber.e("WARNING network is not available")
    }
}

/**
 * Requests /notifications for a user alone, without blog ids, and parses the body as
 * NotificationContent rather than NotificationListContents.
 */
fun NotifyDetailActivity.httpGet(user_id:String,  handler: (Request, Response, Result<NotificationContent, FuelError>) -> Unit) {
    if (ApiConfig.isNetworkAvailable(this)) {
        (ApiConfig.apiBaseUrl + "/notifications")
                .httpGet(listOf(
                        "user_id" to user_id
                ))
                .header(ApiConfig.appTokens)
                .responseObject(object : ResponseDeserializable<NotificationContent> {
                    override fun deserialize(content: String): NotificationContent? = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(NotificationContent::class.java).fromJson(content)
                }, handler)
    } else{
        Timber.e("WARNING network is not available")
    }
}

/**
 * Same request as the MainActivity variant. Because the check needs a Context, the fragment must
 * be attached for the request to be sent.
 */
fun NotifyFragment.httpGet(user_id:String,blogIds:List<Int>, handler: (Request, Response, Result<NotificationListContents, FuelError>) -> Unit){
    var blog_query = ""
    blogIds.forEachIndexed { index, str ->
        blog_query += str
        if(index < blogIds.size -1){
            blog_query += ","
        }
    }
    // A null context, as in a detached fragment, makes the expression false, so it is handled
    // exactly like having no network.
    if (context?.let { ApiConfig.isNetworkAvailable(it) } ?: false) {
        (ApiConfig.apiBaseUrl + "/notifications/all")
                .httpGet(listOf(
                        "user_id" to user_id,
                        "blog_ids" to blog_query
                ))
                .header(ApiConfig.appTokens)
                .responseObject(object: ResponseDeserializable<NotificationListContents> {
                    override fun deserialize(content: String) = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(NotificationListContents::class.java).fromJson(content)
                }, handler)
    }else{
        // The handler will not run on this path, so the error snackbar and completeRefresh here
        // are what stop the pull-to-refresh spinner.
        val snackText = getString(R.string.error_fail_get_information)
        SnackbarUtil.show(this, ui.coordinatorLayout, snackText)
        ui.refresher.completeRefresh()
        Timber.e("WARNING network is not available")
    }
}

/**
 * Paging variant of the list request. It sends news_offset and blog_offset alongside the user and
 * comma-joined blog ids to the same endpoint. It has the same offline handling as httpGet.
 */
fun NotifyFragment.httpGetOffset(user_id:String, newsOffset:Int?, blogOffset:Int?, blogIds:List<Int>, handler: (Request, Response, Result<NotificationListContents, FuelError>) -> Unit) {
    var blog_query = ""
    blogIds.forEachIndexed { index, str ->
        blog_query += str
        if(index < blogIds.size -1){
            blog_query += ","
        }
    }
    if (context?.let { ApiConfig.isNetworkAvailable(it) } ?: false) {
        (ApiConfig.apiBaseUrl + "/notifications/all")
                .httpGet(listOf(
                        "user_id" to user_id,
                        "news_offset" to newsOffset,
                        "blog_offset" to blogOffset,
                        "blog_ids" to blog_query
                ))
                .header(ApiConfig.appTokens)
                .responseObject(object : ResponseDeserializable<NotificationListContents> {
                    override fun deserialize(content: String): NotificationListContents? = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(NotificationListContents::class.java).fromJson(content)
                }, handler)
    } else{
        val snackText = getString(R.string.error_fail_get_information)
        SnackbarUtil.show(this, ui.coordinatorLayout, snackText)
        ui.refresher.completeRefresh()
        Timber.e("WARNING network is not available")
    }
}

/**
 * Takes no user id parameter and reads MainActivity.userId instead, so that value must be set
 * before the service calls this. The network check uses baseContext.
 */
fun MessagingService.httpGet( handler: (Request, Response, Result<NotificationContent, FuelError>) -> Unit) {

    if (baseContext?.let { ApiConfig.isNetworkAvailable(it) } ?: false) {
        (ApiConfig.apiBaseUrl + "/notifications")
                .httpGet(listOf(
                        "user_id" to MainActivity.userId
                ))
                .header(ApiConfig.appTokens)
                .responseObject(object : ResponseDeserializable<NotificationContent> {
                    override fun deserialize(content: String): NotificationContent? = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(NotificationContent::class.java).fromJson(content)
                }, handler)
    } else{
        Timber.e("WARNING network is not available")
    }
}

/**
 * Fetches one article by putting the id into the path, so articleId 42 requests apiBaseUrl +
 * "/articles/42", and parses ArticleDetailContent.
 */
fun MessagingService.httpGetArticle(articleId:Int,user_id:String, handler: (Request, Response, Result<ArticleDetailContent, FuelError>) -> Unit){
    if (ApiConfig.isNetworkAvailable(this)){
        (ApiConfig.apiBaseUrl + "/articles/" + articleId)
                .httpGet(
                        listOf("user_id" to user_id))
                .header(ApiConfig.appTokens)
                .responseObject(object : ResponseDeserializable<ArticleDetailContent> {
                    // Same Moshi parsing as the other deserializers, split into steps; fromJson's
                    // result is returned as is, nullable.
                    override fun deserialize(content: String): ArticleDetailContent? {
                        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                        val adapter = moshi.adapter(ArticleDetailContent::class.java)

                        return adapter.fromJson(content)
                    }
                }
                        , handler)
    }else{
        // Unlike the other functions this logs at warning level; the handler is still never
        // called.
        Timber.w("WARNING NO NETWORK")
    }
}

/**
 * Fetches one feature by id in the path, for example apiBaseUrl + "/features/7", and parses
 * FeatureDetail with the same offline behaviour as httpGetArticle.
 */
fun MessagingService.httpGetFeature(featureId:Int,user_id:String, handler: (Request, Response, Result<FeatureDetail, FuelError>) -> Unit){
    if (ApiConfig.isNetworkAvailable(this)){
        (ApiConfig.apiBaseUrl + "/features/" + featureId)
                .httpGet(
                        listOf("user_id" to user_id))
                .header(ApiConfig.appTokens)
                .responseObject(object : ResponseDeserializable<FeatureDetail> {
                    override fun deserialize(content: String): FeatureDetail? {
                        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                        val adapter = moshi.adapter(FeatureDetail::class.java)

                        return adapter.fromJson(content)
                    }
                }
                        , handler)
    }else{
        Timber.w("WARNING NO NETWORK")
    }
}
