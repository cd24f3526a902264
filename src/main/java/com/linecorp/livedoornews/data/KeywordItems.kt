/*
 * Holds the keyword list response model and a set of Fuel extension functions, each sending one
 * asynchronous GET under ApiConfig.apiBaseUrl and passing the decoded body to the caller's
 * handler. Each function builds query pairs whose names come from string resources and adds any
 * optional limit or offset values only when they are non-null. It then checks the network
 * (fragment receivers first need a non-null context), sets timeouts and the shared headers, and
 * parses the body with Moshi into the type the handler expects. Many functions are identical apart
 * from their receiver, so each screen type can call the same endpoint.
 */
package com.linecorp.livedoornews.data

import timber.log.Timber
import android.content.Context
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.follow.followlist.FollowedItemsDisplayActivity
import com.linecorp.livedoornews.app.home.follow.FollowKeywordFragment
import app.home.list.KeywordFragment
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.app.search.SearchFragment
import com.linecorp.livedoornews.app.search.SearchFragment2
import com.linecorp.livedoornews.app.search.blogs.SearchBlogListActivity
import com.linecorp.livedoornews.app.search.keywords.SearchKeywordsActivity
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Response body of the keyword list endpoints; with KotlinJsonAdapterFactory, a missing or null
 * "keywords" array makes Moshi throw instead of producing an object.
 */
data class KeywordItems(
    @Json(name = "keywords") var keywords: List<Keyword>
) : Serializable

/**
 * フォロー中キーワード一覧のAPIをコールする
 * */
fun FollowKeywordFragment.httpGetTopicKeywords(user_id: String, articleLimit: Int?, handler: (Request, Response, Result<KeywordItems, FuelError>) -> Unit) {
    // Typed explicitly as Pair<String, Any?>: inferred from the single String pair it would be
    // Pair<String, String>, and the Int limit added below would not compile.
    val apiParams = mutableListOf<Pair<String, Any?>>(
            AppResources.getString(R.string.api_param_user_id) to user_id
    )

    // When articleLimit is null the parameter is left out of the query entirely; a value of 10
    // adds a limit pair whose value is 10.
    articleLimit?.let { apiParams.add(AppResources.getString(R.string.api_param_article_limit) to it) }

    // Fragment.context is null while the fragment is not attached; copying it into a local lets
    // the null check smart-cast, and in the null case nothing is sent and the handler is never
    // called.
    val context: Context? = this.context
    if(context != null) {
        // The request goes out only when ApiConfig reports an available network.
        if (NetworkUtil.isNetworkAvailable(context)) {
            "${NetworkUtil.apiBaseUrl}/keywords_follow".httpGet(apiParams).apply {
                // Fuel's timeout is the connect timeout and timeoutRead the read timeout, both in
                // milliseconds, read from integer resources that every function here shares.
                timeout(AppResources.getInteger(R.integer.api_timeout))
                timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
                // Attaches the header set from ApiConfig; every request in this file sends that
                // same set.
                header(NetworkUtil.appTokens)
            }.response(object : ResponseDeserializable<KeywordItems> {
                // Fuel calls this with the response body text; a new Moshi instance and adapter
                // are built for each response.
                override fun deserialize(content: String): KeywordItems? {
                    // KotlinJsonAdapterFactory makes Moshi respect the Kotlin nullability and
                    // default values of the target class.
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val adapter = moshi.adapter(KeywordItems::class.java)
                    // fromJson returns null for a literal JSON null and throws on malformed JSON
                    // or on a missing required field.
                    return adapter.fromJson(content)
                }
            }, handler)
        } else {
            // Only a debug log is written; the handler is not invoked, so callers receive no
            // callback at all when offline.
            Timber.d("WARNING NO NETWORK")
        }
    }
}

/**
 * フォロー中キーワード一覧のAPIをコールする
 * */
fun SearchFragment.httpGetTopicKeywords(user_id: String, articleLimit: Int?, handler: (Request, Response, Result<KeywordItems, FuelError>) -> Unit) {
    // Same request and parsing as the FollowKeywordFragment version; only the receiver differs, so
    // a change to the keywords_follow call has to be made in all three copies.
    val apiParams = mutableListOf<Pair<String, Any?>>(
            AppResources.getString(R.string.api_param_user_id) to user_id
    )

    articleLimit?.let { apiParams.add(AppResources.getString(R.string.api_param_article_limit) to it) }

    // Same guard: a detached fragment sends nothing and its handler never runs.
    val context: Context? = this.context
    if(context != null) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            "${NetworkUtil.apiBaseUrl}/keywords_follow".httpGet(apiParams).apply {
                timeout(AppResources.getInteger(R.integer.api_timeout))
                timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
                header(NetworkUtil.appTokens)
            }.response(object : ResponseDeserializable<KeywordItems> {
                override fun deserialize(content: String): KeywordItems? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val adapter = moshi.adapter(KeywordItems::class.java)
                    return adapter.fromJson(content)
                }
            }, handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}

/**
 * フォロー中キーワード一覧のAPIをコールする
 * */
fun SearchFragment2.httpGetTopicKeywords(user_id: String, articleLimit: Int?, handler: (Request, Response, Result<KeywordItems, FuelError>) -> Unit) {
    // Third copy of the keywords_follow call, for SearchFragment2; keep it in step with the other
    // two.
    val apiParams = mutableListOf<Pair<String, Any?>>(
            AppResources.getString(R.string.api_param_user_id) to user_id
    )

    articleLimit?.let { apiParams.add(AppResources.getString(R.string.api_param_article_limit) to it) }

    val context: Context? = this.context
    if(context != null) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            "${NetworkUtil.apiBaseUrl}/keywords_follow".httpGet(apiParams).apply {
                timeout(AppResources.getInteger(R.integer.api_timeout))
                timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
                header(NetworkUtil.appTokens)
            }.response(object : ResponseDeserializable<KeywordItems> {
                override fun deserialize(content: String): KeywordItems? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val adapter = moshi.adapter(KeywordItems::class.java)
                    return adapter.fromJson(content)
                }
            }, handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}

/**
 * 関連キーワード検索のAPIをコールする
 * */
fun SearchKeywordsActivity.httpSearchRelatedKeyword(user_id: String, word: String, handler: (Request, Response, Result<KeywordItems, FuelError>) -> Unit) {
    // Both values are Strings, so the list is inferred as Pair<String, String>, and this
    // related-keyword search takes no optional parameters.
    val apiParams = mutableListOf(
            AppResources.getString(R.string.api_param_user_id) to user_id,
            AppResources.getString(R.string.search_word) to word
    )

    // An Activity is itself a Context, so there is no null check; only network availability
    // decides whether the request is sent.
    if (NetworkUtil.isNetworkAvailable(this)) {
        "${NetworkUtil.apiBaseUrl}/related/keywords".httpGet(apiParams).apply {
            timeout(AppResources.getInteger(R.integer.api_timeout))
            timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
            header(NetworkUtil.appTokens)
        }.response(object : ResponseDeserializable<KeywordItems> {
            // Related keywords are decoded into the same KeywordItems shape as the followed
            // keyword list.
            override fun deserialize(content: String): KeywordItems? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val adapter = moshi.adapter(KeywordItems::class.java)
                return adapter.fromJson(content)
            }
        }, handler)
    } else {
        // Offline: log only, no callback.
        Timber.d("WARNING NO NETWORK")
    }
}

/**
 * キーワードでブログ検索のAPIをコールする
 * */
fun FollowedItemsDisplayActivity.httpGetSearchBlog(user_id: String, keyword: String,
                                                   searchFlg: Int, offsetNumber: Int?,
                                                   handler: (Request, Response, Result<SearchBlogContents, FuelError>) -> Unit) {
    // Mixing String values with the Int searchFlg makes the inferred element type Pair<String,
    // Any>, which is why the Int offset can be appended below without an explicit type.
    val apiParams = mutableListOf(
            AppResources.getString(R.string.api_param_user_id) to user_id,
            AppResources.getString(R.string.api_param_keyword) to keyword,
            AppResources.getString(R.string.api_param_search_flg) to searchFlg
    )

    // A null offsetNumber omits the offset parameter; a value of 20 adds an offset pair whose
    // value is 20.
    offsetNumber?.let { apiParams.add(AppResources.getString(R.string.api_param_offset_number) to it) }

    if (NetworkUtil.isNetworkAvailable(this)) {
        "${NetworkUtil.apiBaseUrl}/blog/search".httpGet(apiParams).apply {
            timeout(AppResources.getInteger(R.integer.api_timeout))
            timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
            header(NetworkUtil.appTokens)
        }.response(object : ResponseDeserializable<SearchBlogContents> {
            // The body is decoded as SearchBlogContents, a different shape from KeywordItems.
            override fun deserialize(content: String): SearchBlogContents? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val adapter = moshi.adapter(SearchBlogContents::class.java)
                return adapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

/**
 * キーワードでブログ検索のAPIをコールする
 * */
fun SearchKeywordsActivity.httpGetSearchBlog(user_id: String, keyword: String,
                                             searchFlg: Int, offsetNumber: Int?,
                                             handler: (Request, Response, Result<SearchBlogContents, FuelError>) -> Unit) {
    // Same blog search as the FollowedItemsDisplayActivity version; the three copies differ only
    // in their receiver.
    val apiParams = mutableListOf(
            AppResources.getString(R.string.api_param_user_id) to user_id,
            AppResources.getString(R.string.api_param_keyword) to keyword,
            AppResources.getString(R.string.api_param_search_flg) to searchFlg
    )

    offsetNumber?.let { apiParams.add(AppResources.getString(R.string.api_param_offset_number) to it) }

    if (NetworkUtil.isNetworkAvailable(this)) {
        "${NetworkUtil.apiBaseUrl}/blog/search".httpGet(apiParams).apply {
            timeout(AppResources.getInteger(R.integer.api_timeout))
            timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
            header(NetworkUtil.appTokens)
        }.response(object : ResponseDeserializable<SearchBlogContents> {
            override fun deserialize(content: String): SearchBlogContents? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val adapter = moshi.adapter(SearchBlogContents::class.java)
                return adapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

/**
 * キーワードでブログ検索のAPIをコールする
 * */
fun SearchBlogListActivity.httpGetSearchBlog(user_id: String, keyword: String,
                                             searchFlg: Int, offsetNumber: Int?,
                                             handler: (Request, Response, Result<SearchBlogContents, FuelError>) -> Unit) {
    // Third copy of the blog search; its parameters, optional offset and decoding match the other
    // two exactly.
    val apiParams = mutableListOf(
            AppResources.getString(R.string.api_param_user_id) to user_id,
            AppResources.getString(R.string.api_param_keyword) to keyword,
            AppResources.getString(R.string.api_param_search_flg) to searchFlg
    )

    offsetNumber?.let { apiParams.add(AppResources.getString(R.string.api_param_offset_number) to it) }

    if (NetworkUtil.isNetworkAvailable(this)) {
        "${NetworkUtil.apiBaseUrl}/blog/search".httpGet(apiParams).apply {
            timeout(AppResources.getInteger(R.integer.api_timeout))
            timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
            header(NetworkUtil.appTokens)
        }.response(object : ResponseDeserializable<SearchBlogContents> {
            override fun deserialize(content: String): SearchBlogContents? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val adapter = moshi.adapter(SearchBlogContents::class.java)
                return adapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

/**
 * ブログランキングのAPIをコールする
 * */
fun FollowKeywordFragment.httpGetRankingBlog(user_id: String, handler: (Request, Response, Result<RankingBlogs, FuelError>) -> Unit) {
    // A single String pair: this ranking request sends nothing but the user id.
    val apiParams = mutableListOf(
            AppResources.getString(R.string.api_param_user_id) to user_id
    )

    val context: Context? = this.context
    if(context != null) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            "${NetworkUtil.apiBaseUrl}/blog/bloger/ranking/get".httpGet(apiParams).apply {
                timeout(AppResources.getInteger(R.integer.api_timeout))
                timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
                header(NetworkUtil.appTokens)
            }.response(object : ResponseDeserializable<RankingBlogs> {
                // The body is decoded as RankingBlogs.
                override fun deserialize(content: String): RankingBlogs? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val adapter = moshi.adapter(RankingBlogs::class.java)
                    return adapter.fromJson(content)
                }
            }, handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}

/**
 * ブログランキングのAPIをコールする
 * */
fun SearchFragment2.httpGetRankingBlog(user_id: String, handler: (Request, Response, Result<RankingBlogs, FuelError>) -> Unit) {
    // Same ranking request as the FollowKeywordFragment version, with the same context and network
    // guards.
    val apiParams = mutableListOf(
            AppResources.getString(R.string.api_param_user_id) to user_id
    )

    val context: Context? = this.context
    if(context != null) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            "${NetworkUtil.apiBaseUrl}/blog/bloger/ranking/get".httpGet(apiParams).apply {
                timeout(AppResources.getInteger(R.integer.api_timeout))
                timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
                header(NetworkUtil.appTokens)
            }.response(object : ResponseDeserializable<RankingBlogs> {
                override fun deserialize(content: String): RankingBlogs? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val adapter = moshi.adapter(RankingBlogs::class.java)
                    return adapter.fromJson(content)
                }
            }, handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}

/**
 * ブログランキングのAPIをコールする
 * */
fun SearchFragment.httpGetRankingBlog(user_id: String, handler: (Request, Response, Result<RankingBlogs, FuelError>) -> Unit) {
    // SearchFragment copy of the ranking request; it is identical to the two above.
    val apiParams = mutableListOf(
            AppResources.getString(R.string.api_param_user_id) to user_id
    )

    val context: Context? = this.context
    if(context != null) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            "${NetworkUtil.apiBaseUrl}/blog/bloger/ranking/get".httpGet(apiParams).apply {
                timeout(AppResources.getInteger(R.integer.api_timeout))
                timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
                header(NetworkUtil.appTokens)
            }.response(object : ResponseDeserializable<RankingBlogs> {
                override fun deserialize(content: String): RankingBlogs? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val adapter = moshi.adapter(RankingBlogs::class.java)
                    return adapter.fromJson(content)
                }
            }, handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}

/**
 * キーワードの記事一覧のAPIをコールする
 * */
fun KeywordFragment.httpGetKeywordArticles(user_id: String, keywordId: Int, offsetNumber: Int?,
                                           handler: (Request, Response, Result<KeywordArticlesContent, FuelError>) -> Unit) {
    // keywordId is an Int, so the list is inferred as Pair<String, Any> and can take the Int
    // offset below.
    val apiParams = mutableListOf(
            AppResources.getString(R.string.api_param_user_id) to user_id,
            AppResources.getString(R.string.api_param_keyword_id) to keywordId
    )

    // Inside let, the outer offsetNumber is the same non-null value as it, so the Int itself is
    // added.
    offsetNumber?.let { apiParams.add(AppResources.getString(R.string.api_param_offset_number) to offsetNumber) }

    val context: Context? = this.context
    if(context != null) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            "${NetworkUtil.apiBaseUrl}/keyword/articles".httpGet(apiParams).apply {
                timeout(AppResources.getInteger(R.integer.api_timeout))
                timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
                header(NetworkUtil.appTokens)
            }.response(object : ResponseDeserializable<KeywordArticlesContent> {
                // The body is decoded as KeywordArticlesContent.
                override fun deserialize(content: String): KeywordArticlesContent? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val adapter = moshi.adapter(KeywordArticlesContent::class.java)
                    return adapter.fromJson(content)
                }
            }, handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}

/**
 * フォロー中キーワードの記事のAPIをコールする
 * */
fun FollowKeywordFragment.httpGetFollowKeywords(user_id: String, keywordIds: List<Int>, articleLimit: Int?, keyWordOffset: Int?, handler: (Request, Response, Result<KeywordContents, FuelError>) -> Unit) {

    // Builds a comma-separated id string by hand: [3, 7, 12] becomes "3,7,12", [5] becomes "5",
    // and an empty list leaves "", so the parameter is sent with an empty value.
    var keyword_ids = ""
    keywordIds.forEachIndexed { index, keyword_id ->
        keyword_ids += "$keyword_id"
        // A comma follows every element except the last, because index < size - 1 fails only at
        // the last index.
        if (index < keywordIds.size-1) keyword_ids += ","
    }

    // The explicit Any? type lets both the Int limit and the String offset be appended below.
    val apiParams = mutableListOf<Pair<String, Any?>>(
            AppResources.getString(R.string.api_param_user_id) to user_id,
            AppResources.getString(R.string.api_param_keyword_ids) to keyword_ids
    )

    // articleLimit is added as an Int, while the next line converts keyWordOffset to its decimal
    // text, so 2 becomes "2".
    articleLimit?.let{ apiParams.add(AppResources.getString(R.string.api_param_article_limit) to articleLimit) }
    keyWordOffset?.let{ apiParams.add(AppResources.getString(R.string.api_param_keyword_offset) to keyWordOffset.toString()) }

    val context: Context? = this.context
    if(context != null) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            "${NetworkUtil.apiBaseUrl}/keyword_follow/articles".httpGet(apiParams).apply {
                timeout(AppResources.getInteger(R.integer.api_timeout))
                timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
                header(NetworkUtil.appTokens)
            }.response(object : ResponseDeserializable<KeywordContents> {
                // The body is decoded as KeywordContents.
                override fun deserialize(content: String): KeywordContents? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val adapter = moshi.adapter(KeywordContents::class.java)
                    return adapter.fromJson(content)
                }
            }, handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}

/**
 * フォロー中キーワードの記事のAPIをコールする
 * */
fun SearchFragment.httpGetFollowKeywords(user_id: String, keywordIds: List<Int>, articleLimit: Int?, keyWordOffset: Int?, handler: (Request, Response, Result<KeywordContents, FuelError>) -> Unit) {

    // Same id joining and request as the FollowKeywordFragment version of httpGetFollowKeywords.
    var keyword_ids = ""
    keywordIds.forEachIndexed { index, keyword_id ->
        keyword_ids += "$keyword_id"
        if (index < keywordIds.size-1) keyword_ids += ","
    }

    val apiParams = mutableListOf<Pair<String, Any?>>(
            AppResources.getString(R.string.api_param_user_id) to user_id,
            AppResources.getString(R.string.api_param_keyword_ids) to keyword_ids
    )

    articleLimit?.let{ apiParams.add(AppResources.getString(R.string.api_param_article_limit) to articleLimit) }
    keyWordOffset?.let{ apiParams.add(AppResources.getString(R.string.api_param_keyword_offset) to keyWordOffset.toString()) }

    val context: Context? = this.context
    if(context != null) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            "${NetworkUtil.apiBaseUrl}/keyword_follow/articles".httpGet(apiParams).apply {
                timeout(AppResources.getInteger(R.integer.api_timeout))
                timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
                header(NetworkUtil.appTokens)
            }.response(object : ResponseDeserializable<KeywordContents> {
                override fun deserialize(content: String): KeywordContents? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val adapter = moshi.adapter(KeywordContents::class.java)
                    return adapter.fromJson(content)
                }
            }, handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}

/**
 * フォロー中のブログとキーワードの記事のAPIをコールする
 * */
fun SearchFragment.httpGetFollowBlogAndKeywordArticles(user_id: String, keywordIds: List<Int>, blogOffset: Int?, keyWordOffset: Int?, handler: (Request, Response, Result<KeywordAndBlogArticleContent, FuelError>) -> Unit) {

    // Ids are joined in the same way, so [1, 2] becomes "1,2".
    var keyword_ids = ""
    keywordIds.forEachIndexed { index, keyword_id ->
        keyword_ids += "$keyword_id"
        if (index < keywordIds.size-1) keyword_ids += ","
    }

    val apiParams = mutableListOf<Pair<String, Any?>>(
            AppResources.getString(R.string.api_param_user_id) to user_id,
            AppResources.getString(R.string.api_param_keyword_ids) to keyword_ids
    )

    // Here both offsets are added as Int values without toString, and the blog offset uses its own
    // parameter name.
    blogOffset?.let{ apiParams.add(AppResources.getString(R.string.api_param_blog_offset) to blogOffset) }
    keyWordOffset?.let{ apiParams.add(AppResources.getString(R.string.api_param_keyword_offset) to keyWordOffset) }

    val context: Context? = this.context
    if(context != null) {
        // Requests user/follow/articles and decodes KeywordAndBlogArticleContent rather than
        // KeywordContents.
        if (NetworkUtil.isNetworkAvailable(context)) {
            "${NetworkUtil.apiBaseUrl}/user/follow/articles".httpGet(apiParams).apply {
                timeout(AppResources.getInteger(R.integer.api_timeout))
                timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
                header(NetworkUtil.appTokens)
            }.response(object : ResponseDeserializable<KeywordAndBlogArticleContent> {
                override fun deserialize(content: String): KeywordAndBlogArticleContent? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val adapter = moshi.adapter(KeywordAndBlogArticleContent::class.java)
                    return adapter.fromJson(content)
                }
            }, handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}

/**
 * フォロー中のブログとキーワードの記事一覧のAPIをコールする
 * */
fun FollowKeywordFragment.httpGetFollowBlogAndKeywordArticles(user_id: String, keywordIds: List<Int>, articleLimit: Int?, keyWordOffset: Int?, handler: (Request, Response, Result<KeywordContents, FuelError>) -> Unit) {

    // Same joining loop as the other followed-keyword requests.
    var keyword_ids = ""
    keywordIds.forEachIndexed { index, keyword_id ->
        keyword_ids += "$keyword_id"
        if (index < keywordIds.size-1) keyword_ids += ","
    }

    val apiParams = mutableListOf<Pair<String, Any?>>(
            AppResources.getString(R.string.api_param_user_id) to user_id,
            AppResources.getString(R.string.api_param_keyword_ids) to keyword_ids
    )

    // As in httpGetFollowKeywords, the limit stays an Int and the offset is sent as text.
    articleLimit?.let{ apiParams.add(AppResources.getString(R.string.api_param_article_limit) to articleLimit) }
    keyWordOffset?.let{ apiParams.add(AppResources.getString(R.string.api_param_keyword_offset) to keyWordOffset.toString()) }

    val context: Context? = this.context
    if(context != null) {
        // Unlike the SearchFragment function of the same name, this one requests
        // user/blog/follow/list, the path that MainActivity's latest-article check also uses, and
        // parses KeywordContents.
        if (NetworkUtil.isNetworkAvailable(context)) {
            "${NetworkUtil.apiBaseUrl}/user/blog/follow/list".httpGet(apiParams).apply {
                timeout(AppResources.getInteger(R.integer.api_timeout))
                timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
                header(NetworkUtil.appTokens)
            }.response(object : ResponseDeserializable<KeywordContents> {
                override fun deserialize(content: String): KeywordContents? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val adapter = moshi.adapter(KeywordContents::class.java)
                    return adapter.fromJson(content)
                }
            }, handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}

/**
 * 存在するキーワードのIDを取得するAPIをコールする
 * */
fun FollowKeywordFragment.httpGetExistsKeywords(user_id: String, keywordIds: List<Int>, handler: (Request, Response, Result<List<Int>, FuelError>) -> Unit) {

    // Ids are joined in the same way, so [8, 9] gives "8,9".
    var keyword_ids = ""

    keywordIds.forEachIndexed { index, keyword_id ->
        keyword_ids += "$keyword_id"
        if (index < keywordIds.size-1) keyword_ids += ","
    }

    // Only Strings, so the list infers Pair<String, String>; this request has no optional
    // parameters.
    val apiParams = mutableListOf(
            AppResources.getString(R.string.api_param_user_id) to user_id,
            AppResources.getString(R.string.api_param_keyword_ids) to keyword_ids
    )

    val context: Context? = this.context
    if(context != null) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            "${NetworkUtil.apiBaseUrl}/exists_keywords".httpGet(apiParams).apply {
                // The body is decoded by KeywordIdListDeserializer, so the handler gets a flat
                // List<Int>, and a JSON null body yields an empty list.
                timeout(AppResources.getInteger(R.integer.api_timeout))
                timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
                header(NetworkUtil.appTokens)
            }.responseObject(KeywordIdListDeserializer(), handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}

/**
 * 存在するキーワードのIDを取得するAPIをコールする
 * */
fun SearchFragment.httpGetExistsKeywords(user_id: String, keywordIds: List<Int>, handler: (Request, Response, Result<List<Int>, FuelError>) -> Unit) {

    // Same as the FollowKeywordFragment copy; both decode through KeywordIdListDeserializer.
    var keyword_ids = ""

    keywordIds.forEachIndexed { index, keyword_id ->
        keyword_ids += "$keyword_id"
        if (index < keywordIds.size-1) keyword_ids += ","
    }

    val apiParams = mutableListOf(
            AppResources.getString(R.string.api_param_user_id) to user_id,
            AppResources.getString(R.string.api_param_keyword_ids) to keyword_ids
    )

    val context: Context? = this.context
    if(context != null) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            "${NetworkUtil.apiBaseUrl}/exists_keywords".httpGet(apiParams).apply {
                timeout(AppResources.getInteger(R.integer.api_timeout))
                timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
                header(NetworkUtil.appTokens)
            }.responseObject(KeywordIdListDeserializer(), handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}

/**
 * フォロー中のブログとキーワードの最新アイコンを取得するAPIをコールする
 * */
fun com.linecorp.livedoornews.app.follow.followlist.FollowedItemsDisplayActivity.httpGetBlogsAndKeywordsLatestIcon(user_id: String, keyword_ids: List<Int>, handler: (Request, Response, Result<KeywordsAndBlogsContent, FuelError>) -> Unit) {
    // Joins the ids into one value, so [2, 5] gives "2,5" and an empty list gives "".
    var keywordIds = ""
    keyword_ids.forEachIndexed { index, keyword_id ->
        keywordIds += "$keyword_id"      // IDの連結
        if (index < keyword_ids.size-1) keywordIds += ","
    }

    val apiParams = mutableListOf(
            AppResources.getString(R.string.api_param_user_id) to user_id,
            AppResources.getString(R.string.api_param_keyword_ids) to keywordIds
    )

    // Activity receiver: there is no context check, only the network check.
    if (NetworkUtil.isNetworkAvailable(this)) {
        "${NetworkUtil.apiBaseUrl}/user/follow".httpGet(apiParams).apply {
            timeout(AppResources.getInteger(R.integer.api_timeout))
            timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
            header(NetworkUtil.appTokens)
        }.response(object : ResponseDeserializable<KeywordsAndBlogsContent> {
            // The body is decoded as KeywordsAndBlogsContent.
            override fun deserialize(content: String): KeywordsAndBlogsContent? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val adapter = moshi.adapter(KeywordsAndBlogsContent::class.java)
                return adapter.fromJson(content)
            }
        }, handler)

    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

/**
 * フォロー中のブログとキーワードの最新アイコンを取得するAPIをコールする
 * */
fun com.linecorp.livedoornews.app.search.SearchFragment.httpGetBlogsAndKeywordsLatestIcon(user_id: String, keyword_ids: List<Int>, handler: (Request, Response, Result<KeywordsAndBlogsContent, FuelError>) -> Unit) {
    // SearchFragment copy of the call above; it adds the context guard that the Activity version
    // does not need.
    var keywordIds = ""
    keyword_ids.forEachIndexed { index, keyword_id ->
        keywordIds += "$keyword_id"      // IDの連結
        if (index < keyword_ids.size-1) keywordIds += ","
    }

    val apiParams = mutableListOf(
            AppResources.getString(R.string.api_param_user_id) to user_id,
            AppResources.getString(R.string.api_param_keyword_ids) to keywordIds
    )

    val context: Context? = this.context
    if(context != null) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            "${NetworkUtil.apiBaseUrl}/user/follow".httpGet(apiParams).apply {
                timeout(AppResources.getInteger(R.integer.api_timeout))
                timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
                header(NetworkUtil.appTokens)
            }.response(object : ResponseDeserializable<KeywordsAndBlogsContent> {
                override fun deserialize(content: String): KeywordsAndBlogsContent? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val adapter = moshi.adapter(KeywordsAndBlogsContent::class.java)
                    return adapter.fromJson(content)
                }
            }, handler)

        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}


/**
 * フォロー中のブログとキーワードの最新記事を確認するAPIをコールする
 * */
fun com.linecorp.livedoornews.app.main.MainActivity.httpGetCheckBlogAndKeywordLatestArticles(user_id: String, keyword_ids: List<Int>, articleLimit: Int?, keyWordOffset: Int?, handler: (Request, Response, Result<KeywordContents, FuelError>) -> Unit) {
    // Joined in the same way, so [4, 6] gives "4,6".
    var keywordIds = ""
    keyword_ids.forEachIndexed { index, keyword_id ->
        keywordIds += "$keyword_id"      // IDの連結
        if (index < keyword_ids.size-1) keywordIds += ","
    }

    // The explicit Any? type allows the Int limit and the String offset below.
    val apiParams = mutableListOf<Pair<String, Any?>>(
            AppResources.getString(R.string.api_param_user_id) to user_id,
            AppResources.getString(R.string.api_param_keyword_ids) to keywordIds
    )

    // As in the fragment versions, the limit stays an Int and the offset is sent as decimal text.
    articleLimit?.let{ apiParams.add(AppResources.getString(R.string.api_param_article_limit) to articleLimit) }
    keyWordOffset?.let{ apiParams.add(AppResources.getString(R.string.api_param_keyword_offset) to keyWordOffset.toString()) }

    // Same endpoint and KeywordContents decoding as
    // FollowKeywordFragment.httpGetFollowBlogAndKeywordArticles, gated only by network
    // availability.
    if (NetworkUtil.isNetworkAvailable(this)) {
        "${NetworkUtil.apiBaseUrl}/user/blog/follow/list".httpGet(apiParams).apply {
            timeout(AppResources.getInteger(R.integer.api_timeout))
            timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
            header(NetworkUtil.appTokens)
        }.response(object : ResponseDeserializable<KeywordContents> {
            override fun deserialize(content: String): KeywordContents? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val adapter = moshi.adapter(KeywordContents::class.java)
                return adapter.fromJson(content)
            }
        }, handler)

    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
