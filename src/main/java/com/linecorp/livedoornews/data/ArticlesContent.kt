/*
 * Gives activities, fragments and a layout class their own calls to the news API, plus helpers
 * that read and write cached lists. Each request function builds a list of query pairs, with keys
 * mostly taken from string resources. It then checks connectivity through NetworkUtil and builds a
 * Fuel request to NetworkUtil.apiBaseUrl plus a path. It sets the timeouts and the token header,
 * and parses the JSON body with a Moshi instance built for that response. Fuel hands the request,
 * the response and a Result to the caller's handler; offline, most functions only log, so the
 * handler never runs. Each cache helper passes a key to ArticleStore, and a loader reads back what
 * the saver with the same key wrote.
 */
package com.linecorp.livedoornews.data

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.news.ui.screen.home.top.HomeFragment
import app.subcategory.SubCategoryFragment
import app.digest.ui.DigestFragment
import app.category.CategoryFragment
import app.feature.category.CategoryFeatureFragment
import app.home.list.KeywordFragment
import app.home.ui.RecommendBlogFragment
import app.ui.layout.HomeLayoutBase
import app.home.feed.HomeSummaryFragment
import app.home.feed.ui.SummaryBlogFragment
import app.news.home.list.TopicsKeywordFragment
import app.ui.feedback.SnackbarUtil
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.article_pager.ArticlePagerActivity
import com.linecorp.livedoornews.app.config.ConfigActivity
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.app.library.channel.ChannelActivity
import com.linecorp.livedoornews.app.library.channel.detail.ChannelDetailActivity
import com.linecorp.livedoornews.app.library.stocks.LibraryHistoryActivity
import com.linecorp.livedoornews.app.library.stocks.LibraryStocksActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.app.search.categories.SearchCategoriesActivity
import com.linecorp.livedoornews.app.search.SearchFragment
import com.linecorp.livedoornews.app.search.SearchFragment2
import com.linecorp.livedoornews.app.search.keywords.SearchKeywordsActivity
import com.linecorp.livedoornews.app.blog.BlogFragment
import com.linecorp.livedoornews.app.story.digest.StoryPageFragment
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.utils.AppResources as ResourceUtils
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import java.nio.charset.Charset
import java.util.Date
import timber.log.Timber

/**
 * Requests the home article list. A null or blank history_article_id sends only the user id;
 * otherwise four pairs are sent. For example, history id "123" with the default limit and offset
 * 20 gives user id, 123, limit 3 and offset 20. recommendLimit has a default but recommendOffset
 * after it does not, so a caller that skips the limit must pass recommendOffset by name. A
 * detached fragment has a null context, which never equals true, so it takes the offline branch.
 */
fun HomeFragment.httpGet(user_id: String, history_article_id: String?, recommendLimit: Int = 3, recommendOffset: Int, handler: (Request, Response, Result<Contents, FuelError>) -> Unit) {
    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val url = "${NetworkUtil.apiBaseUrl}/articles"
        // Both branches produce a Fuel Request, so the header and response wiring below is written
        // only once for the two parameter sets.
        val request = if (history_article_id.isNullOrBlank()) {
            val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id)
            url.httpGet(params)
        } else {
            val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                    ResourceUtils.getString(R.string.api_param_history_article_id) to history_article_id,
                    ResourceUtils.getString(R.string.api_param_recommend_limit) to recommendLimit,
                    ResourceUtils.getString(R.string.api_param_recommend_offset) to recommendOffset
            )
            url.httpGet(params)
        }
        // The token header from NetworkUtil.appTokens must be attached before responseObject,
        // because responseObject is the call that sends the request.
        request.header(NetworkUtil.appTokens)

        // responseObject runs asynchronously and hands either the deserializer's result or an
        // error to handler as a Result. This function returns before any response arrives, so
        // callers must not expect data on return.
        request.responseObject(object : ResponseDeserializable<Contents> {
            override fun deserialize(content: String): Contents? {
                // A new Moshi with the Kotlin reflection adapter factory is built for every
                // response. Every deserializer in this file repeats these three steps and changes
                // only the target class.
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(Contents::class.java)
                // fromJson maps the body onto Contents. A body whose shape does not match makes
                // Moshi throw rather than return a partial object; only a literal JSON null yields
                // null.
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        // Offline path: the fragment's ui supplies the coordinator layout that anchors the
        // snackbar with the failed-articles message. The refresh indicator is stopped here because
        // in this branch handler is never called, so nothing else would stop it.
        val coordinatorLayout: CoordinatorLayout = ui.getCoordinatorLayout()
        val msg = getString(R.string.error_fail_get_articles)
        SnackbarUtil.show(this, coordinatorLayout, msg)
        ui.getRefresher().stopRefresh()
        Timber.d("WARNING NO NETWORK")
    }
}

/**
 * Fetches the articles of one channel from the same articles path, keyed by user id and channel
 * id. An activity is itself a Context, so the connectivity check takes this directly and there is
 * no null-context case. Offline it only logs, and the handler is not called.
 */
fun ChannelDetailActivity.httpGet(user_id: String, channel_id: String, handler: (Request, Response, Result<Contents, FuelError>) -> Unit) {
    if (NetworkUtil.isNetworkAvailable(this)) {
        val url = "${NetworkUtil.apiBaseUrl}/articles"

        val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id, ResourceUtils.getString(R.string.api_param_channel_id) to channel_id)
        val request = url.httpGet(params)
        request.header(NetworkUtil.appTokens)

        request.responseObject(object : ResponseDeserializable<Contents> {
            override fun deserialize(content: String): Contents? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(Contents::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

/**
 * Paged category search. offset_number is always sent, even when it is 0, while the two-argument
 * overload below sends no offset at all. Both overloads use the articles path and parse into
 * Contents, so a caller chooses one by whether it has a page offset.
 */
fun SearchCategoriesActivity.httpGet(user_id: String, category_id: String, offset_number: Int,
                           handler: (Request, Response, Result<Contents, FuelError>) -> Unit) {
    if (NetworkUtil.isNetworkAvailable(this)) {
        val url = "${NetworkUtil.apiBaseUrl}/articles"

        val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_category_id) to category_id,
                ResourceUtils.getString(R.string.api_param_offset_number) to offset_number)
        val request = url.httpGet(params)

        request.header(NetworkUtil.appTokens)

        request.responseObject(object : ResponseDeserializable<Contents> {
            override fun deserialize(content: String): Contents? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(Contents::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

/**
 * Category search that sends only the user id and the category id. In every other respect it
 * matches the paged overload above.
 */
fun SearchCategoriesActivity.httpGet(user_id: String, category_id: String,
                           handler: (Request, Response, Result<Contents, FuelError>) -> Unit) {
    if (NetworkUtil.isNetworkAvailable(this)) {
        val url = "${NetworkUtil.apiBaseUrl}/articles"
        val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id, ResourceUtils.getString(R.string.api_param_category_id) to category_id)

        val request = url.httpGet(params)
        request.header(NetworkUtil.appTokens)

        request.responseObject(object : ResponseDeserializable<Contents> {
            override fun deserialize(content: String): Contents? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(Contents::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

/**
 * Keyword search against the contents path. Unlike most calls here, its query keys are literal
 * strings, not string resources, so editing the resource keys does not change this request.
 * offset_number is always included.
 */
fun SearchKeywordsActivity.httpGet(user_id: String, keywords: String, offset_number: Int,
                           handler: (Request, Response, Result<Contents, FuelError>) -> Unit) {
    if (NetworkUtil.isNetworkAvailable(this)) {
        val url = "${NetworkUtil.apiBaseUrl}/contents"
        val params = listOf("user_id" to user_id, "keywords" to keywords, "offset_number" to offset_number)

        val request = url.httpGet(params)
        request.header(NetworkUtil.appTokens)

        request.responseObject(object : ResponseDeserializable<Contents> {
            override fun deserialize(content: String): Contents? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(Contents::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

/**
 * Keyword search without an offset. It is the only search call in this file that tells the user
 * when there is no network: it shows the failed-search snackbar instead of only logging.
 */
fun SearchKeywordsActivity.httpGet(user_id: String, keywords: String,
                           handler: (Request, Response, Result<Contents, FuelError>) -> Unit) {
    if (NetworkUtil.isNetworkAvailable(this)) {
        val url = "${NetworkUtil.apiBaseUrl}/contents"
        val params = listOf("user_id" to user_id, "keywords" to keywords)

        val request = url.httpGet(params)
        request.header(NetworkUtil.appTokens)

        request.responseObject(object : ResponseDeserializable<Contents> {
            override fun deserialize(content: String): Contents? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(Contents::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        // android.R.id.content is the frame that holds the activity's layout, so child 0 is the
        // root view the activity set. If either lookup gives null, no snackbar appears, but the
        // log line below still runs.
        val rootView = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        rootView?.let {
            val msg = getString(R.string.error_fail_get_search_result)
            SnackbarUtil.show(this, it, msg)
        }
        Timber.d("WARNING NO NETWORK")
    }
}

/**
 * Fetches one article's detail: the id goes into the path and the user id is the only query pair.
 * With a null context or no network nothing happens at all, not even a log line, and the handler
 * is never called.
 */
fun HomeFragment.httpGetArticle(articleId: Int, user_id: String, handler: (Request, Response, Result<ArticleDetailContent, FuelError>) -> Unit) {
    context?.let {
        if (NetworkUtil.isNetworkAvailable(it)) {
            val url = "${NetworkUtil.apiBaseUrl}/articles/$articleId"

            val params = listOf("user_id" to user_id)
            val request = url.httpGet(params)
            request.header(NetworkUtil.appTokens)

            request.responseObject(object : ResponseDeserializable<ArticleDetailContent> {
                override fun deserialize(content: String): ArticleDetailContent? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val jsonAdapter = moshi.adapter(ArticleDetailContent::class.java)
                    return jsonAdapter.fromJson(content)
                }
            }, handler)
        }
    }
}

/**
 * Category article list. categoryId and offset both default to 0, and an offset of exactly 0
 * leaves the offset pair out. So offset 0 sends two pairs and offset 20 sends three. The pairs are
 * built before the connectivity check, so they are computed even when no request goes out.
 */
fun SubCategoryFragment.httpGetArticles(user_id: String, categoryId: Int = 0, offset: Int = 0, handler: (Request, Response, Result<ArticlesContentNew, FuelError>) -> Unit) {
    val params = if (offset == 0) {
        listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_category_id) to categoryId)
    } else {
        listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_category_id) to categoryId,
                ResourceUtils.getString(R.string.api_param_offset_number) to offset)
    }

    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val request = "${NetworkUtil.apiBaseUrl}/articles".httpGet(params)
        // Category calls read their timeouts from the api_category_timeout integer resources,
        // while most other calls use the general api_timeout pair. Fuel treats both values as
        // milliseconds.
        request.timeout(ResourceUtils.getInteger(R.integer.api_category_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_category_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<ArticlesContentNew> {
            override fun deserialize(content: String): ArticlesContentNew? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(ArticlesContentNew::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}


/**
 * Article list for one blog. A null offset leaves the offset pair out, but 0 is still sent; the
 * category call above drops 0 instead. The list is declared as Pair<String, Any> so that add calls
 * can append values of any type after the String and Int entries.
 */
fun BlogFragment.httpGetBlogArticles(user_id: String, blogId: Int, offset: Int?, handler: (Request, Response, Result<BlogContent, FuelError>) -> Unit) {
    val params :MutableList<Pair<String,Any>>
            = mutableListOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
            ResourceUtils.getString(R.string.api_param_blog_id) to blogId)
    if (offset != null) {
        params.add(ResourceUtils.getString(R.string.api_param_offset_number) to offset)
    }

    // A null context skips both the request and the offline log, so the caller gets no sign at all
    // that nothing was sent.
    context?.let {
        if (NetworkUtil.isNetworkAvailable(it)) {
            val request = "${NetworkUtil.apiBaseUrl}/blog/applicable/get".httpGet(params)
            request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
            request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
            request.header(NetworkUtil.appTokens)
            request.responseObject(object : ResponseDeserializable<BlogContent> {
                override fun deserialize(content: String): BlogContent? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val jsonAdapter = moshi.adapter(BlogContent::class.java)
                    return jsonAdapter.fromJson(content)
                }
            }, handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}
// キャンペーン情報の取得
fun HomeFragment.httpGetCampaign(user_id: String, handler: (Request, Response, Result<CampaignContent, FuelError>) -> Unit) {
    // Campaign request: only the user id is sent to the campaign path, and it uses the category
    // timeout pair rather than the general one.
    val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id)

    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val request = "${NetworkUtil.apiBaseUrl}/campaign".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_category_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_category_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<CampaignContent> {
            override fun deserialize(content: String): CampaignContent? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(CampaignContent::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
//
// Notificationの 取得
//
fun DigestFragment.httpGetDigest(user_id: String,
                                 typeId: Int? = null,
                                 version: Int,
                                 offsetNumber: Int? = null,
                                 handler: (Request, Response, Result<DigestContent, FuelError>) -> Unit) {
    // version is always sent. typeId and offsetNumber are added only when they are not null, in
    // that order. Every value is turned into a string first. For example, version 3, typeId 2 and
    // no offset give user id, "3" and "2".
    val params :MutableList<Pair<String,Any>>
            = mutableListOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
            ResourceUtils.getString(R.string.api_param_version) to version.toString())
    if (typeId != null) {
        params.add(ResourceUtils.getString(R.string.api_param_type_id) to typeId.toString())
    }
    if (offsetNumber != null) {
        params.add(ResourceUtils.getString(R.string.api_param_offset_number) to offsetNumber.toString())
    }

    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        // The story page variant below uses the same notification path and result type but never
        // sends a version or an offset.
        val request = "${NetworkUtil.apiBaseUrl}/notification".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<DigestContent> {
            override fun deserialize(content: String): DigestContent? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(DigestContent::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
/**
 * Story page request to the notification path. It sends the user id alone, or the user id plus
 * typeId as a string when typeId is given. The if expression gives a read-only list, since nothing
 * is added later.
 */
fun StoryPageFragment.httpGetDigest(user_id: String,
                                 typeId: Int? = null,
                                 handler: (Request, Response, Result<DigestContent, FuelError>) -> Unit) {
    val params =
        if (typeId != null) {
            listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_type_id) to typeId.toString())
        } else {
            listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id)
        }

    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val request = "${NetworkUtil.apiBaseUrl}/notification".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<DigestContent> {
            override fun deserialize(content: String): DigestContent? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(DigestContent::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}


// フォローブログタイトルの取得
fun ConfigActivity.httpGetFollowBlogTitle(user_id: String, handler: (Request, Response, Result<BlogTitleContent, FuelError>) -> Unit) {
    // Fetches the titles of the blogs the user follows, using only the user id. As an activity
    // this is its own Context, so there is no null check before the connectivity test.
    val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id)
    if (NetworkUtil.isNetworkAvailable(this)) {
        val request = "${NetworkUtil.apiBaseUrl}/user/follow/blog/title".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<BlogTitleContent> {
            override fun deserialize(content: String): BlogTitleContent? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(BlogTitleContent::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

/**
 * Headlines for the home screen. The topics category id is fixed at 40 here, while the
 * CategoryFragment version takes it from the caller. Both versions parse into ArticlesContentNew.
 */
fun HomeFragment.httpGetHeadLine(user_id: String, handler: (Request, Response, Result<ArticlesContentNew, FuelError>) -> Unit) {
    val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
            ResourceUtils.getString(R.string.api_param_topics_category_id) to 40)
    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val request = "${NetworkUtil.apiBaseUrl}/headlines".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_category_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_category_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<ArticlesContentNew> {
            override fun deserialize(content: String): ArticlesContentNew? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(ArticlesContentNew::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
/**
 * topicsCategoryId defaults to 0, and 0 is still sent as a pair, not omitted, so the server always
 * receives a topics category id.
 */
fun CategoryFragment.httpGetHeadLine(user_id: String,
                                     topicsCategoryId: Int = 0,
                                     handler: (Request, Response, Result<ArticlesContentNew, FuelError>) -> Unit) {
    val params =listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
            ResourceUtils.getString(R.string.api_param_topics_category_id) to topicsCategoryId)
    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val request = "${NetworkUtil.apiBaseUrl}/headlines".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_category_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_category_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<ArticlesContentNew> {
            override fun deserialize(content: String): ArticlesContentNew? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(ArticlesContentNew::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
// ヘッドラインタブ 過去の速報
fun HomeFragment.httpGetHeadlineArchive(
    user_id: String,
    topicsCategoryId: Int = 0,
    handler: (Request, Response, Result<ArticlesContentNew, FuelError>) -> Unit) {
    // Past headline entries for the home screen, sent to the headlinearchives path. The default
    // topics category id 0 is always sent, and the category timeouts apply.
    val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
        ResourceUtils.getString(R.string.api_param_topics_category_id) to topicsCategoryId)
    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val request = "${NetworkUtil.apiBaseUrl}/headlinearchives".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_category_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_category_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<ArticlesContentNew> {
            override fun deserialize(content: String): ArticlesContentNew? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(ArticlesContentNew::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

/**
 * Deletes one history entry. It sends the user id and the article id, plus targetId under a key
 * chosen by type. ArticleActivity, FeatureActivity and LibraryStocksActivity each hold an
 * identical copy, so a change to one has to be made in all three. The request is a GET, with the
 * action named in the path.
 */
fun ArticleActivity.httpGetHistoryDelete(user_id: String,
                                         targetId: Int?,
                                         articleId: Int,
                                         type: String?,
                                         handler: (Request, Response, Result<HistoryMessage, FuelError>) -> Unit) {
    val params :MutableList<Pair<String,Any>>
            = mutableListOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
            ResourceUtils.getString(R.string.api_param_article_id) to articleId)
    // The match is exact and case sensitive: only "blog" files targetId under the blog id key. Any
    // other value, including null or "Blog", files it under the vender id key. A null targetId
    // adds no third pair in either branch.
    if (type == "blog") {
        if (targetId != null) {
            params.add(ResourceUtils.getString(R.string.api_param_blog_id) to targetId)
        }
    } else {
        if (targetId != null) {
            params.add(ResourceUtils.getString(R.string.api_param_vender_id) to targetId)
        }
    }

    // The pairs are built before this check, so the type branching runs even when the device is
    // offline.
    if (NetworkUtil.isNetworkAvailable(this)) {
        val request = "${NetworkUtil.apiBaseUrl}/user/action/history/delete".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<HistoryMessage> {
            override fun deserialize(content: String): HistoryMessage? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(HistoryMessage::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
/**
 * FeatureActivity copy of the history delete call, with the same key choice by type. For type
 * "blog", targetId 7 and article 42 it sends user id, 42 and blog id 7.
 */
fun FeatureActivity.httpGetHistoryDelete(user_id: String,
                                         targetId: Int?,
                                         articleId: Int,
                                         type: String?,
                                         handler: (Request, Response, Result<HistoryMessage, FuelError>) -> Unit) {
    val params :MutableList<Pair<String,Any>>
            = mutableListOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
            ResourceUtils.getString(R.string.api_param_article_id) to articleId)
    if (type == "blog") {
        if (targetId != null) {
            params.add(ResourceUtils.getString(R.string.api_param_blog_id) to targetId)
        }
    } else {
        if (targetId != null) {
            params.add(ResourceUtils.getString(R.string.api_param_vender_id) to targetId)
        }
    }

    if (NetworkUtil.isNetworkAvailable(this)) {
        val request = "${NetworkUtil.apiBaseUrl}/user/action/history/delete".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<HistoryMessage> {
            override fun deserialize(content: String): HistoryMessage? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(HistoryMessage::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
/**
 * LibraryStocksActivity copy of the history delete call, with the same pairs, path, timeouts and
 * HistoryMessage result as the other two.
 */
fun LibraryStocksActivity.httpGetHistoryDelete(
    user_id: String,
    targetId: Int?,
    articleId: Int,
    type: String?,
    handler: (Request, Response, Result<HistoryMessage, FuelError>) -> Unit) {
    val params :MutableList<Pair<String,Any>>
            = mutableListOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
            ResourceUtils.getString(R.string.api_param_article_id) to articleId)
    if (type == "blog") {
        if (targetId != null) {
            params.add(ResourceUtils.getString(R.string.api_param_blog_id) to targetId)
        }
    } else {
        if (targetId != null) {
            params.add(ResourceUtils.getString(R.string.api_param_vender_id) to targetId)
        }
    }

    if (NetworkUtil.isNetworkAvailable(this)) {
        val request = "${NetworkUtil.apiBaseUrl}/user/action/history/delete".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<HistoryMessage> {
            override fun deserialize(content: String): HistoryMessage? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(HistoryMessage::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
/**
 * Paged history list. The user id is always sent, and the offset only when it is not null; an
 * offset of 0 is still sent. The list starts empty and is filled with add calls, so its type is
 * given explicitly.
 */
fun LibraryHistoryActivity.httpGetHistoryList(user_id: String, offset: Int?, handler: (Request, Response, Result<HistoryContent, FuelError>) -> Unit) {
    val params = mutableListOf<Pair<String, Any>>()
    params.add(ResourceUtils.getString(R.string.api_param_user_id) to user_id)
    offset?.let {
        params.add(ResourceUtils.getString(R.string.api_param_offset_number) to it)
    }

    if (NetworkUtil.isNetworkAvailable(this)) {
        val request = "${NetworkUtil.apiBaseUrl}/user/action/history/list".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<HistoryContent> {
            override fun deserialize(content: String): HistoryContent? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(HistoryContent::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
// 閲覧履歴登録
fun ArticleActivity.httpGetHistoryRegister(user_id: String,
                                           venderId: Int?,
                                           blogId: Int?,
                                           articleId: Int,
                                           handler: (Request, Response, Result<HistoryMessage, FuelError>) -> Unit) {
    // Registers an article view. The pairs go in the order user id, vender id if present, blog id
    // if present, then article id. Both ids can be sent together, unlike the delete call, which
    // sends only one. For vender 5, no blog and article 42, the query holds the user id, 5 and 42.
    val params = mutableListOf<Pair<String,Any>>()
    params.add(ResourceUtils.getString(R.string.api_param_user_id) to user_id)
    if (venderId != null) {
        params.add(ResourceUtils.getString(R.string.api_param_vender_id) to venderId)
    }
    if (blogId != null) {
        params.add(ResourceUtils.getString(R.string.api_param_blog_id) to blogId)
    }
    params.add(ResourceUtils.getString(R.string.api_param_article_id) to articleId)

    if (NetworkUtil.isNetworkAvailable(this)) {
        // The register and delete paths sit side by side under user/action/history, and both calls
        // parse their reply into HistoryMessage.
        val request = "${NetworkUtil.apiBaseUrl}/user/action/history/register".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<HistoryMessage> {
            override fun deserialize(content: String): HistoryMessage? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(HistoryMessage::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
// 閲覧履歴登録
fun ArticlePagerActivity.httpGetHistoryRegister(user_id: String,
                                           venderId: Int?,
                                           blogId: Int?,
                                           articleId: Int,
                                           handler: (Request, Response, Result<HistoryMessage, FuelError>) -> Unit) {
    // ArticlePagerActivity copy of the view registration, with the same pair order and optional
    // ids as the ArticleActivity version.
    val params = mutableListOf<Pair<String,Any>>()
    params.add(ResourceUtils.getString(R.string.api_param_user_id) to user_id)
    if (venderId != null) {
        params.add(ResourceUtils.getString(R.string.api_param_vender_id) to venderId)
    }
    if (blogId != null) {
        params.add(ResourceUtils.getString(R.string.api_param_blog_id) to blogId)
    }
    params.add(ResourceUtils.getString(R.string.api_param_article_id) to articleId)

    if (NetworkUtil.isNetworkAvailable(this)) {
        val request = "${NetworkUtil.apiBaseUrl}/user/action/history/register".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<HistoryMessage> {
            override fun deserialize(content: String): HistoryMessage? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(HistoryMessage::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

// 閲覧履歴登録
fun FeatureActivity.httpGetHistoryRegister(user_id: String,
                                           venderId: Int?,
                                           blogId: Int?,
                                           articleId: Int,
                                           handler: (Request, Response, Result<HistoryMessage, FuelError>) -> Unit) {
    // FeatureActivity copy of the view registration. Four activities carry this same body, so the
    // pair order has to be kept identical in each of them.
    val params = mutableListOf<Pair<String,Any>>()
    params.add(ResourceUtils.getString(R.string.api_param_user_id) to user_id)
    if (venderId != null) {
        params.add(ResourceUtils.getString(R.string.api_param_vender_id) to venderId)
    }
    if (blogId != null) {
        params.add(ResourceUtils.getString(R.string.api_param_blog_id) to blogId)
    }
    params.add(ResourceUtils.getString(R.string.api_param_article_id) to articleId)

    if (NetworkUtil.isNetworkAvailable(this)) {
        val request = "${NetworkUtil.apiBaseUrl}/user/action/history/register".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<HistoryMessage> {
            override fun deserialize(content: String): HistoryMessage? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(HistoryMessage::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
// 閲覧履歴登録
fun CommonWebViewActivity.httpGetHistoryRegister(user_id: String,
                                        venderId: Int?,
                                        blogId: Int?,
                                        articleId: Int,
                                        handler: (Request, Response, Result<HistoryMessage, FuelError>) -> Unit) {
    // CommonWebViewActivity copy of the view registration. Like the other activity copies, it
    // checks connectivity on this directly.
    val params = mutableListOf<Pair<String,Any>>()
    params.add(ResourceUtils.getString(R.string.api_param_user_id) to user_id)
    if (venderId != null) {
        params.add(ResourceUtils.getString(R.string.api_param_vender_id) to venderId)
    }
    if (blogId != null) {
        params.add(ResourceUtils.getString(R.string.api_param_blog_id) to blogId)
    }
    params.add(ResourceUtils.getString(R.string.api_param_article_id) to articleId)

    if (NetworkUtil.isNetworkAvailable(this)) {
        val request = "${NetworkUtil.apiBaseUrl}/user/action/history/register".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<HistoryMessage> {
            override fun deserialize(content: String): HistoryMessage? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(HistoryMessage::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
// キーワード 特選キーワード
fun KeywordFragment.httpGetKeywordDesignation(
    user_id: String,
    keyword_id: String,
    offset: Int? = null,
    handler: (Request, Response, Result<KeywordDesignationContent, FuelError>) -> Unit) {
    // Featured keyword list. keyword_id is passed through as a String. When offset is present it
    // is turned into a string and added as a third pair, and 0 counts as present.
    val params =
        if (offset != null) {
            listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_keyword_id) to keyword_id,
                ResourceUtils.getString(R.string.api_param_offset_number) to offset.toString())
        } else {
            listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_keyword_id) to keyword_id)
        }

    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        // The general timeout pair applies here and in the special keyword call below, not the
        // category pair.
        val request = "${NetworkUtil.apiBaseUrl}/keyword/designation".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<KeywordDesignationContent> {
            override fun deserialize(content: String): KeywordDesignationContent? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(KeywordDesignationContent::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
/**
 * Same shape as the keyword designation call, but it is keyed by tab_id and sent to the
 * keyword/special path. Both parse into KeywordDesignationContent, so one handler type serves
 * both.
 */
fun KeywordFragment.httpGetKeywordSpecial(
    user_id: String,
    tab_id: String,
    offset: Int? = null,
    handler: (Request, Response, Result<KeywordDesignationContent, FuelError>) -> Unit) {
    val params =
        if (offset != null) {
            listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_tab_id) to tab_id,
                ResourceUtils.getString(R.string.api_param_offset_number) to offset.toString())
        } else {
            listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_tab_id) to tab_id)
        }

    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val request = "${NetworkUtil.apiBaseUrl}/keyword/special".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<KeywordDesignationContent> {
            override fun deserialize(content: String): KeywordDesignationContent? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(KeywordDesignationContent::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

fun CategoryFeatureFragment.httpGetOldSpecials(user_id: String,
                                               venderId: Int = 0,
                                               offset: Int,
                                               handler: (Request, Response, Result<ArticlesContentNew, FuelError>) -> Unit) {
    // An offset of exactly 0 leaves the offset pair out, as in the subcategory call. venderId
    // defaults to 0, and 0 is still sent as the vender id.
    val params = if (offset == 0) {
        listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_vender_id) to venderId)
    } else {
        listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_vender_id) to venderId,
                ResourceUtils.getString(R.string.api_param_offset_number) to offset)
    }
    // This debug line runs before the connectivity check, so it is logged even when no request is
    // made.
    Timber.d("CategoryFeatureFragment endProcessing httpGetOldSpecials offset: %s",offset)
    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val request = "${NetworkUtil.apiBaseUrl}/old/specials".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<ArticlesContentNew> {
            override fun deserialize(content: String): ArticlesContentNew? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(ArticlesContentNew::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

// PVランキング取得
fun HomeFragment.httpGetPvRanking(
    user_id: String,
    limit: Int = 10,
    handler: (Request, Response, Result<SocialRankingContent, FuelError>) -> Unit) {
    // PV ranking. limit defaults to 10 and is always sent with the user id. The pairs are built
    // inside the online branch, unlike most calls here.
    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val url = "${NetworkUtil.apiBaseUrl}/pv_ranking"
        val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_limit) to limit)
        val request = url.httpGet(params)
        // タイムアウト設定
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<SocialRankingContent> {
            override fun deserialize(content: String): SocialRankingContent? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(SocialRankingContent::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

// おすすめブログ詳細情報の取得
fun RecommendBlogFragment.httpGetRecommendBlogDetailList(user_id: String, version: Int?, offset: Int?, handler: (Request, Response, Result<RecommendBlogContent, FuelError>) -> Unit) {
    // Recommended blog details. When both are given, the offset pair goes in before the version
    // pair, and either can be left out. For offset 20 and version 2 it sends user id, 20 and 2. A
    // null context skips everything.
    val params :MutableList<Pair<String,Any>>
            = mutableListOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id)
    if (offset != null) {
        params.add(ResourceUtils.getString(R.string.api_param_offset_number) to offset)
    }
    if (version != null) {
        params.add(ResourceUtils.getString(R.string.api_param_version) to version)
    }
    context?.let {
        if (NetworkUtil.isNetworkAvailable(it)) {
            val request = "${NetworkUtil.apiBaseUrl}/blog/recommend".httpGet(params)
            request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
            request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
            request.header(NetworkUtil.appTokens)
            request.responseObject(object : ResponseDeserializable<RecommendBlogContent> {
                override fun deserialize(content: String): RecommendBlogContent? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val jsonAdapter = moshi.adapter(RecommendBlogContent::class.java)
                    return jsonAdapter.fromJson(content)
                }
            }, handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}
/**
 * SummaryBlogFragment copy of the recommended blog call, with the same optional pairs, the same
 * blog/recommend path and the same RecommendBlogContent result.
 */
fun SummaryBlogFragment.httpGetRecommendBlogDetailList(user_id: String, version: Int?, offset: Int?, handler: (Request, Response, Result<RecommendBlogContent, FuelError>) -> Unit) {
    val params :MutableList<Pair<String,Any>>
            = mutableListOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id)
    if (offset != null) {
        params.add(ResourceUtils.getString(R.string.api_param_offset_number) to offset)
    }
    if (version != null) {
        params.add(ResourceUtils.getString(R.string.api_param_version) to version)
    }
    context?.let {
        if (NetworkUtil.isNetworkAvailable(it)) {
            val request = "${NetworkUtil.apiBaseUrl}/blog/recommend".httpGet(params)
            request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
            request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
            request.header(NetworkUtil.appTokens)
            request.responseObject(object : ResponseDeserializable<RecommendBlogContent> {
                override fun deserialize(content: String): RecommendBlogContent? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val jsonAdapter = moshi.adapter(RecommendBlogContent::class.java)
                    return jsonAdapter.fromJson(content)
                }
            }, handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }
}
// 人気ランキング詳細
fun HomeFragment.httpGetSocialRanking(
    user_id: String,
    limit: Int = 10,
    handler: (Request, Response, Result<SocialRankingContent, FuelError>) -> Unit) {
    // Same shape as the PV ranking call but sent to socialreactions_ranking. Both parse into
    // SocialRankingContent, and both send the limit, default 10, every time.
    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val url = "${NetworkUtil.apiBaseUrl}/socialreactions_ranking"
        val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_limit) to limit)
        val request = url.httpGet(params)
        // タイムアウト設定
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<SocialRankingContent> {
            override fun deserialize(content: String): SocialRankingContent? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(SocialRankingContent::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

// ソーシャルリアクション API
fun HomeLayoutBase.httpGetSocialReaction(
    user_id: String,
    date: String,
    handler: (Request, Response, Result<SocialReactionContent, FuelError>) -> Unit) {
    // context here is HomeLayoutBase's own property, and a null context counts as offline. date is
    // sent exactly as given, so the caller decides its format; httpGetSummary, by contrast,
    // formats a Date itself.
    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val url = "${NetworkUtil.apiBaseUrl}/socialreactions"
        val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_ranking_date) to date)
        val request = url.httpGet(params)
        // タイムアウト設定
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<SocialReactionContent> {
            override fun deserialize(content: String): SocialReactionContent? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(SocialReactionContent::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

// 保存記事の取得
fun CategoryFragment.httpGetStocks(user_id: String, handler: (Request, Response, Result<ArticlesContentNew, FuelError>) -> Unit) {
    // Saved articles for the user: only the user id is sent, with the category timeout pair, and
    // the reply is parsed into ArticlesContentNew.
    val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id)
    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val request = "${NetworkUtil.apiBaseUrl}/stocks".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_category_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_category_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<ArticlesContentNew> {
            override fun deserialize(content: String): ArticlesContentNew? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(ArticlesContentNew::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

// 購読しているチャンネルの取得
fun ChannelActivity.httpGetSubscribed(handler: (Request, Response, Result<Contents, FuelError>) -> Unit) {
    // Takes no user id argument. It reads MainActivity.userId when called and sends it under the
    // literal key "user_id" to the contents path, the same path the keyword search uses.
    if (NetworkUtil.isNetworkAvailable(this)) {
        val url = "${NetworkUtil.apiBaseUrl}/contents"

        val params = listOf("user_id" to MainActivity.userId)
        val request = url.httpGet(params)
        request.header(NetworkUtil.appTokens)

        request.responseObject(object : ResponseDeserializable<Contents> {
            override fun deserialize(content: String): Contents? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(Contents::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

// サマリー記事を取得する
fun HomeSummaryFragment.httpGetSummary(user_id: String,
                                       current_datetime: Date = Date(),
                                       offset: Int? = null,
                                       handler: (Request, Response, Result<ArticlesContentNew, FuelError>) -> Unit) {
    // current_datetime defaults to a new Date() each time the function is called, so leaving it
    // out sends the moment of the call. DateUtils formats it with the pattern stored in a string
    // resource. A null offset leaves the offset pair out, while 0 is still sent.
    val params =
        if (offset != null) {
            listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_current_datetime) to DateUtils.formatDate(current_datetime, ResourceUtils.getString(R.string.api_param_current_datetime_format)),
                ResourceUtils.getString(R.string.api_param_offset_number) to offset)
        } else {
            listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_current_datetime) to DateUtils.formatDate(current_datetime, ResourceUtils.getString(R.string.api_param_current_datetime_format)))
        }

    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val request = "${NetworkUtil.apiBaseUrl}/summary".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<ArticlesContentNew> {
            override fun deserialize(content: String): ArticlesContentNew? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(ArticlesContentNew::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
// サマリーブログ一覧
fun SummaryBlogFragment.httpGetSummaryBlogList(user_id: String, handler: (Request, Response, Result<SummaryListContent, FuelError>) -> Unit) {
    // Summary blog list. Only the user id is sent; it is put in a mutable list although nothing is
    // added later. A null context skips both the request and the log.
    val params :MutableList<Pair<String,Any>>
            = mutableListOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id)
    context?.let {
        if (NetworkUtil.isNetworkAvailable(it)) {
            val request = "${NetworkUtil.apiBaseUrl}/blog/matomeportal/summary".httpGet(params)
            request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
            request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
            request.header(NetworkUtil.appTokens)
            request.responseObject(object : ResponseDeserializable<SummaryListContent> {
                override fun deserialize(content: String): SummaryListContent? {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val jsonAdapter = moshi.adapter(SummaryListContent::class.java)
                    return jsonAdapter.fromJson(content)
                }
            }, handler)
        } else {
            Timber.d("WARNING NO NETWORK")
        }
    }

}
fun CategoryFragment.httpGetTopics(user_id: String,
                                   topicsCategoryId: Int = 0,
                                   handler: (Request, Response, Result<ArticlesContentNew, FuelError>) -> Unit) {
    // The topics category id defaults to 0 and is always sent. The home screen version below
    // always sends 40 instead.
    val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
            ResourceUtils.getString(R.string.api_param_topics_category_id) to topicsCategoryId)

    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val request = "${NetworkUtil.apiBaseUrl}/topics".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_category_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_category_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<ArticlesContentNew> {
            override fun deserialize(content: String): ArticlesContentNew? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(ArticlesContentNew::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
fun HomeFragment.httpGetTopics(user_id: String, handler: (Request, Response, Result<ArticlesContentNew, FuelError>) -> Unit) {
    // Home topics request with the topics category id fixed at 40, matching the home headline
    // call, and using the category timeout pair.
    val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
            ResourceUtils.getString(R.string.api_param_topics_category_id) to 40)

    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val request = "${NetworkUtil.apiBaseUrl}/topics".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_category_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_category_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<ArticlesContentNew> {
            override fun deserialize(content: String): ArticlesContentNew? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(ArticlesContentNew::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

// おもしろもの過去情報
fun CategoryFragment.httpGetTopicsArchive(user_id: String,
                                          topicsCategoryId: Int = 0,
                                          limit: Int? = null,
                                          handler: (Request, Response, Result<ArticlesContentNew, FuelError>) -> Unit) {
    // A null limit leaves the limit pair out, while 0 is still sent. For topics category 3 and
    // limit 5 the query holds the user id, 3 and 5.
    val params = if (limit != null) {
        listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_topics_category_id) to topicsCategoryId,
                ResourceUtils.getString(R.string.api_param_limit) to limit)
    }
    else {
        listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_topics_category_id) to topicsCategoryId)
    }
    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val request = "${NetworkUtil.apiBaseUrl}/topicsarchives".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_category_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_category_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<ArticlesContentNew> {
            override fun deserialize(content: String): ArticlesContentNew? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(ArticlesContentNew::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}
fun HomeFragment.httpGetTopicsArchive(user_id: String,
                                          topicsCategoryId: Int = 0,
                                          limit: Int? = null,
                                          handler: (Request, Response, Result<ArticlesContentNew, FuelError>) -> Unit) {
    // HomeFragment copy of the topics archive call, with the same defaults and optional limit as
    // the CategoryFragment version above it.
    val params = if (limit != null) {
        listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_topics_category_id) to topicsCategoryId,
                ResourceUtils.getString(R.string.api_param_limit) to limit)
    }
    else {
        listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id,
                ResourceUtils.getString(R.string.api_param_topics_category_id) to topicsCategoryId)
    }
    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val request = "${NetworkUtil.apiBaseUrl}/topicsarchives".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_category_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_category_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<ArticlesContentNew> {
            override fun deserialize(content: String): ArticlesContentNew? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(ArticlesContentNew::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

// おもしろいものキーワード情報 getTopicsKeyword
fun TopicsKeywordFragment.httpGetTopicsKeyword(user_id: String, handler: (Request, Response, Result<TopicsKeywordContent, FuelError>) -> Unit) {
    // Topics keyword list for the user, sent to the topicskeyword path with the general timeouts,
    // and parsed into TopicsKeywordContent.
    val params = listOf(ResourceUtils.getString(R.string.api_param_user_id) to user_id)
    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        val request = "${NetworkUtil.apiBaseUrl}/topicskeyword".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<TopicsKeywordContent> {
            override fun deserialize(content: String): TopicsKeywordContent? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(TopicsKeywordContent::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

fun ArticleActivity.httpGetVenderInfoList(user_id: String,
                                          venderId: Int?,
                                          handler: (Request, Response, Result<VenderContent, FuelError>) -> Unit) {
    // Vender details. A null venderId sends only the user id; otherwise the vender id follows it.
    val params = mutableListOf<Pair<String,Any>>()
    params.add(ResourceUtils.getString(R.string.api_param_user_id) to user_id)
    if (venderId != null) {
        params.add(ResourceUtils.getString(R.string.api_param_vender_id) to venderId)
    }

    if (NetworkUtil.isNetworkAvailable(this)) {
        val request = "${NetworkUtil.apiBaseUrl}/vender".httpGet(params)
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))
        request.header(NetworkUtil.appTokens)
        request.responseObject(object : ResponseDeserializable<VenderContent> {
            override fun deserialize(content: String): VenderContent? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(VenderContent::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

/**
 * The only POST in this file. The history JSON travels in the request body, and the user id, limit
 * and offset go in the URL query. limit and offset both default to 0 and are always sent. The
 * token header is built from resources here instead of coming from NetworkUtil.appTokens.
 */
fun HomeFragment.httpPostRecommends(user_id: String, limit: Int = 0, offset: Int = 0, historyJson: String, handler: (Request, Response, Result<ArticlesContentNew, FuelError>) -> Unit) {
    // historyJson is inserted as is, without escaping, so it must already be valid JSON. For
    // "[10,11]" the body becomes {"history":[10,11]}.
    val bodyJson = "{\"history\":$historyJson}"

    Timber.d("httpPostRecommends bodyJson: %s", bodyJson)

    if (context?.let { NetworkUtil.isNetworkAvailable(it) } == true) {
        // The path comes from a string resource, and Uri.Builder percent-encodes each query value
        // it appends. A user id with spaces or an ampersand therefore cannot break the query.
        val uriBuilder = Uri.parse("${NetworkUtil.apiBaseUrl}${ResourceUtils.getString(R.string.api_path_recommends)}").buildUpon()
        uriBuilder.appendQueryParameter(ResourceUtils.getString(R.string.api_param_user_id), user_id)
        uriBuilder.appendQueryParameter(ResourceUtils.getString(R.string.api_param_limit), limit.toString())
        uriBuilder.appendQueryParameter(ResourceUtils.getString(R.string.api_param_offset), offset.toString())
        val urlString = uriBuilder.build().toString()

        Timber.d("httpPostRecommends post url: %s", urlString)

        val request = urlString.httpPost()

        // タイムアウト設定
        request.timeout(ResourceUtils.getInteger(R.integer.api_timeout))
        request.timeoutRead(ResourceUtils.getInteger(R.integer.api_timeout_read))

        // This header map combines the token name and value from resources with a JSON content
        // type. The content type tells the server how to read the body set below.
        request.header(
                mapOf(
                        ResourceUtils.getString(R.string.app_token_name) to ResourceUtils.getString(R.string.app_token),
                        ResourceUtils.getString(R.string.api_content_type_param) to ResourceUtils.getString(R.string.api_content_type_json)
                )
        )
        // Charset.forName throws if the resource names a charset the platform does not support.
        // The body string is encoded with this charset before it is sent.
        val charset = Charset.forName(ResourceUtils.getString(R.string.api_param_utf8))
        request.body(bodyJson, charset)

        request.responseObject(object : ResponseDeserializable<ArticlesContentNew> {
            override fun deserialize(content: String): ArticlesContentNew? {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(ArticlesContentNew::class.java)
                return jsonAdapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

/**
 * Reads cached categories under the literal key "Category", the key saveCache writes. The
 * expression body gives null when the fragment has no context, and in that case callback is never
 * called.
 */
fun SearchFragment.loadCache(callback: (List<Category>) -> Unit): Unit? =
    context?.let {
        ArticleStore.loadCache("Category", CategoriesDeserializer(), it, callback)
    }
/**
 * SearchFragment2 uses the same "Category" key as SearchFragment, so both fragments read and
 * overwrite one shared cached list.
 */
fun SearchFragment2.loadCache(callback: (List<Category>) -> Unit): Unit? =
    context?.let {
        ArticleStore.loadCache("Category", CategoriesDeserializer(), it, callback)
    }

/**
 * Loads the home article list with ContentDeserializer under the key_home resource, the same key
 * HomeFragment.saveCache writes. Without a context nothing is loaded and callback is not called.
 */
fun HomeFragment.loadCache(callback: (List<Articles>) -> Unit) {
    context?.let {
        ArticleStore.loadCache(ResourceUtils.getString(R.string.key_home), ContentDeserializer(), it, callback)
    }
}
/**
 * Summary cache loader, paired with HomeSummaryFragment.saveCache through the key_summary
 * resource. It decodes with NewContentDeserializer into ArticlesNew items.
 */
fun HomeSummaryFragment.loadCache(callback: (List<ArticlesNew>) -> Unit) {
    context?.let {
        ArticleStore.loadCache(ResourceUtils.getString(R.string.key_summary), NewContentDeserializer(), it, callback)
    }
}
/**
 * Reads trends under the literal key "Trend", the key that SearchFragment2.saveCacheTrend writes
 * to. It gives null when there is no context.
 */
fun SearchFragment.loadCacheTrend(callback: (List<Trend>) -> Unit): Unit? =
    context?.let {
        ArticleStore.loadCache("Trend", TrendDeserializer(), it, callback)
    }

/**
 * SearchFragment2's trend loader, sharing the "Trend" key and TrendDeserializer with the
 * SearchFragment version.
 */
fun SearchFragment2.loadCacheTrend(callback: (List<Trend>) -> Unit): Unit? =
    context?.let {
        ArticleStore.loadCache("Trend", TrendDeserializer(), it, callback)
    }

/**
 * Loads the item-to-item list under key_home_item2item, paired with saveItem2itemCache. It decodes
 * with Item2itemDeserializer into ArticlesNew items.
 */
fun HomeFragment.loadItem2itemCache(callback: (List<ArticlesNew>) -> Unit) {
    context?.let {
        ArticleStore.loadCache(ResourceUtils.getString(R.string.key_home_item2item), Item2itemDeserializer(), it, callback)
    }
}
/**
 * Loads the social ranking list under key_home_social_ranking, paired with saveSocialRankingCache,
 * and decodes it with SocialRankingDeserializer.
 */
fun HomeFragment.loadSocialRankingCache(callback: (List<SocialRanking>) -> Unit) {
    context?.let {
        ArticleStore.loadCache(ResourceUtils.getString(R.string.key_home_social_ranking), SocialRankingDeserializer(), it, callback)
    }
}
/**
 * Loads the story list under key_home_story, paired with saveStoryCache, and decodes it with
 * StoryListDeserializer.
 */
fun HomeFragment.loadStoryCache(callback: (List<Story>) -> Unit) {
    context?.let {
        ArticleStore.loadCache(ResourceUtils.getString(R.string.key_home_story), StoryListDeserializer(), it, callback)
    }
}

/**
 * A null list writes nothing. Only List::class.java is passed as the type, not the element type,
 * so reading the list back depends on the matching deserializer in loadCache under the same
 * key_home key.
 */
fun HomeFragment.saveCache(list: List<Articles>?) {
    // The context is checked here and again through let; the let is what supplies a non-null
    // Context to pass to ArticleStore.
    if (list != null && context != null) {
        Timber.d("endProcessing saveCache : %s", list.size)
        context?.let {
            ArticleStore.saveCache(ResourceUtils.getString(R.string.key_home), list, List::class.java, it)
        }
    }
}
/**
 * Saves the summary list under key_summary. Unlike the HomeFragment savers, it does not log the
 * list size, and a null context just skips the write.
 */
fun HomeSummaryFragment.saveCache(list: List<ArticlesNew>?) {
    if (list != null) {
        context?.let {
            ArticleStore.saveCache(ResourceUtils.getString(R.string.key_summary), list, List::class.java, it)
        }
    }
}
/**
 * Writes categories under "Category". This is the same key SearchFragment2.saveCache uses, so the
 * last write from either fragment is the one both loaders read.
 */
fun SearchFragment.saveCache(list: List<Category>?) {
    if (list != null) {
        context?.let {
            ArticleStore.saveCache("Category", list, List::class.java, it)
        }
    }
}
/**
 * SearchFragment2's category saver. It overwrites the same "Category" entry that SearchFragment
 * writes to.
 */
fun SearchFragment2.saveCache(list: List<Category>?) {
    if (list != null) {
        context?.let {
            ArticleStore.saveCache("Category", list, List::class.java, it)
        }
    }
}

/**
 * Writes trends under the "Trend" key that both loadCacheTrend functions read. A null list or a
 * null context writes nothing.
 */
fun SearchFragment2.saveCacheTrend(list: List<Trend>?) {
    if (list != null) {
        context?.let {
            ArticleStore.saveCache("Trend", list, List::class.java, it)
        }
    }
}
/**
 * Saves the item-to-item list under key_home_item2item and logs its size first. It is read back by
 * loadItem2itemCache.
 */
fun HomeFragment.saveItem2itemCache(list: List<ArticlesNew>?) {
    if (list != null && context != null) {
        Timber.d("endProcessing saveItem2itemCache : %s", list.size)
        context?.let {
            ArticleStore.saveCache(ResourceUtils.getString(R.string.key_home_item2item), list, List::class.java, it)
        }
    }
}
/**
 * Saves the social ranking list under key_home_social_ranking and logs its size.
 * loadSocialRankingCache reads it back with SocialRankingDeserializer.
 */
fun HomeFragment.saveSocialRankingCache(list: List<SocialRanking>?) {
    if (list != null && context != null) {
        Timber.d("endProcessing saveSocialRankingCache : %s", list.size)
        context?.let {
            ArticleStore.saveCache(ResourceUtils.getString(R.string.key_home_social_ranking), list, List::class.java, it)
        }
    }
}
/**
 * Saves the story list under key_home_story after logging its size. loadStoryCache reads it back
 * with StoryListDeserializer.
 */
fun HomeFragment.saveStoryCache(list: List<Story>?) {
    if (list != null && context != null) {
        Timber.d("endProcessing saveStoryCache : %s", list.size)
        context?.let {
            ArticleStore.saveCache(ResourceUtils.getString(R.string.key_home_story), list, List::class.java, it)
        }
    }
}
