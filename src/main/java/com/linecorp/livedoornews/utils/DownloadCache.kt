/*
 * Sets up the app's shared OkHttp client with a User-Agent header, a disk cache and timeouts,
 * makes Picasso download through it, and offers image loading with a fallback image and a
 * placeholder. It also saves small values as strings through the SharedPrefsCache held in
 * layercache: booleans, ints, the comma-separated excluded article ids mirrored in
 * ArticleUtils.excludedIds, and a Moshi-encoded notification list. init must run first, because
 * httpClient, the Picasso singleton and layercache are all created there. Writes go through
 * putString, which launches a coroutine on GlobalScope and returns at once, while getEntry
 * suspends until the read completes.
 */
package com.linecorp.livedoornews.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.image.transform.RoundedTransformation
import androidx.preference.PreferenceManager
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.data.NotificationListContent
import com.linecorp.livedoornews.data.SharedPrefsCache
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.picasso.Callback
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object DownloadCache {

    /** HttpClientの生成 */
    private var httpClient: OkHttpClient? = null

    /** ディスクキャッシュ */
    private var diskCache: Cache? = null

    /**
     * Assigned only in init; reading it earlier throws UninitializedPropertyAccessException, which
     * getEntry turns into null.
     */
    private lateinit var layercache: SharedPrefsCache

    /**
     * Epoch milliseconds of the last notification-list save that was not skipped; starting at 0
     * lets the first call always pass the throttle.
     */
    private var lastSaveTime: Long = 0

    private val responseErrorMap = mutableMapOf<String, Exception?>()

    /** Forgets the download errors recorded so far (the home tab calls it when its view is built). */
    fun clear() {
        responseErrorMap.clear()
    }

    /**
     * Installed as an interceptor in init, so every request on httpClient, Picasso's image
     * downloads included, carries the header named by the api_user_agent string resource.
     */
    private fun addUserAgent(chain: Interceptor.Chain): Response {
        val userAgent: String = UserAgent.getUserAgent()

        val request = chain.request().newBuilder()
            .addHeader(AppResources.getString(R.string.api_user_agent), userAgent).build()

        return chain.proceed(request)
    }

    /** 画像ダウンロードエラーロガー */
    private fun logPicassoError(picasso: Picasso, uri: Uri?, exception: Exception) {
        Timber.d("picasso e: %s", exception.message)
    }

    fun putString(key: String, value: String) {
        // The write runs later in a coroutine, so the caller returns before the value is stored
        // and gets no result or error back.
        GlobalScope.launch {
            val sharedPrefsCache = layercache
            val job = sharedPrefsCache.set(key, value)
            job.await()
        }
    }

    /** DownloadCacheの初期化 */
    fun init(context: Context) {

        // SharedPreferencesからsharedCacheを呼び出す
        layercache = SharedPrefsCache(PreferenceManager.getDefaultSharedPreferences(context))

        // ここからDownloadCacheの初期化
        OkHttpClient.Builder().let { builder ->
            // User-Agentの設定
            builder.addInterceptor { addUserAgent(it) }

            // 500MBの画像キャッシュ
            diskCache = Cache(File(
                    LivedoorNews.application?.cacheDir,
                    "cacheFileName"), 500L * 1024 * 1024)
            // 500L * 1024 * 1024 is 524,288,000 bytes, kept in the cacheFileName directory under
            // the application's cacheDir and used both by Picasso and by downloadBitmap.
            builder.cache(diskCache)

            // タイムアウトの設定
            builder.connectTimeout(5000, TimeUnit.MILLISECONDS)
            // Connect and read each give up after 5 seconds.
            builder.readTimeout(5000, TimeUnit.MILLISECONDS)

            httpClient = builder.build()
        }?.also {
            // Built after httpClient is assigned, so OkHttp3Downloader gets the configured client
            // with its header, cache and timeouts.
            val picasso = Picasso.Builder(context)

                // 通信時に使用するクライアントはhttpClientを使うため、独自のOkHttp3Downloaderを設定
                .downloader(OkHttp3Downloader(httpClient))
                // ここはお好みで。Log用のロガーを仕込むなら。
                .listener { picasso, uri, exception ->
                    logPicassoError(picasso, uri, exception)
                }.build()

            // Picasso accepts a singleton only once and only before the first Picasso.get(), so
            // init must run once and early; loadImage relies on this instance.
            Picasso.setSingletonInstance(picasso)
        }
    }

    /** 画像ロード
     * @param imageView 設定する対象のImgeView
     * @param url 利用するURL
     * @param transform 画像の加工設定(任意)
     * @param subImageView 代替画像のImageView(任意)
     * @param subImageUrl 代替画像のURL(任意)
     * @param placeholderId エラー時の代替画像のResource ID
     * @param tag リクエストを識別するタグ
     * @param cornerRadius (任意)
     */
    fun loadImage(imageView: ImageView, url: String?,
                  transform: RoundedTransformation?, subImageView: ImageView?,
                  subImageUrl: String?, subImageLayout: LinearLayout?, placeholderId: Int, tag: String?, cornerRadius: Float? = null) {

        // The main image comes from url. If it fails, the sub image from subImageUrl is tried. If
        // that is missing or also fails, placeholderId is shown with rounded corners. In every
        // outcome exactly one of imageView and subImageView is visible, and subImageLayout is
        // visible only with a loaded sub image.
        Timber.d("download picasso start url: %s", url)

        // 通信
        val requestCreator = Picasso.get().load(url)

        // 代替画像の設定
        requestCreator.error(placeholderId)

        // 加工
        transform?.run {
            // リサイズ
            requestCreator.resize(this.width, this.height)
            // Resizing and then cropping with the transformation's gravity gives exactly width by
            // height before the rounding transform runs.
            requestCreator.centerCrop(this.computeGravity())
            // 角丸加工
            requestCreator.transform(this)
        }

        // Requestを識別するタグをつける
        tag?.let {
            // The main and the sub request share this tag, so pausing or cancelling by tag in
            // Picasso affects both.
            requestCreator.tag(tag)
        }

        requestCreator.into(imageView, object: Callback {
            override fun onSuccess() {
                Timber.d("download picasso onSuccess")

                imageView.visibility = View.VISIBLE
                if(subImageView != null) {
                    subImageView.visibility = View.GONE
                }
                if(subImageLayout != null) {
                    subImageLayout.visibility = View.GONE
                }
            }
            override fun onError(e: Exception?) {
                Timber.d("download picasso onError e: %s(%s)", e.toString(), url)
                // サブ画像の処理
                if (subImageView != null && !TextUtils.isEmpty(subImageUrl)) {
                    // The sub request reuses the placeholder and the tag but not the transform, so
                    // the sub image is neither resized nor rounded.
                    val requestSubCreator = Picasso.get().load(subImageUrl)
                    // 代替画像の設定
                    requestSubCreator.error(placeholderId)
                    // Requestを識別するタグをつける
                    tag?.let {
                        requestSubCreator.tag(tag)
                    }
                    requestSubCreator.into(subImageView, object: Callback {
                        override fun onSuccess() {
                            Timber.d("download picasso onSuccess subImage")

                            imageView.visibility = View.GONE
                            subImageView.visibility = View.VISIBLE

                            if(subImageLayout != null) {
                                subImageLayout.visibility = View.VISIBLE
                            }
                        }

                        override fun onError(e: Exception?) {
                            Timber.d("download picasso onError subImage e: %s(%s)", e.toString(), url)

                            imageView.visibility = View.VISIBLE
                            subImageView.visibility = View.GONE
                            if(subImageLayout != null) {
                                subImageLayout.visibility = View.GONE
                            }

                            // cornerRadius wins over transform.radius, which wins over 0f. For
                            // example, a null cornerRadius and a transform with radius 8f give 8f.
                            // The rounded bitmap replaces the plain placeholder set by
                            // error(placeholderId).
                            val radius:Float = when {
                                cornerRadius != null -> {
                                    cornerRadius
                                }
                                transform != null -> {
                                    transform.radius
                                }
                                else -> {
                                    0f
                                }
                            }
                            imageView.setImageBitmap(AppResources.getRoundedBitmap(placeholderId, radius))
                        }
                    })
                } else {
                    imageView.visibility = View.VISIBLE
                    if(subImageView != null) {
                        subImageView.visibility = View.GONE
                    }
                    if(subImageLayout != null) {
                        subImageLayout.visibility = View.GONE
                    }
                    // Same radius choice as the sub-image failure path, used when there is no sub
                    // image to try.
                    val radius:Float = when {
                        cornerRadius != null -> {
                            cornerRadius
                        }
                        transform != null -> {
                            transform.radius
                        }
                        else -> {
                            0f
                        }
                    }
                    imageView.setImageBitmap(AppResources.getRoundedBitmap(placeholderId, radius))
                }
            }
        })
    }

    /** キャッシュを使いながら画像をダウンロード
     * @param urlStr ダウンロードURL
     * @return ダウンロードした画像
     */
    fun downloadBitmap(urlStr: String): Bitmap? {

        // Blocks the calling thread through execute(), so it must not run on the main thread. It
        // returns null when init has not run, the status is not 2xx, the body is missing or not a
        // decodable image, or any exception is thrown.
        var bitmap: Bitmap? = null

        // 通信
        val request = Request.Builder().let {
            it.url(urlStr)
            it.get()
            it.build()
        }

        try {
            // キャッシュがあれば取り扱う
            httpClient?.newCall(request)?.execute()?.use { response ->
                if (response.isSuccessful) {
                    response.body()?.also {
                        bitmap = BitmapFactory.decodeStream(it.byteStream()) }
                }
            }
        } catch (err: Exception) {
            // 取得に失敗した場合はnullを返す
        }

        return bitmap
    }

    /** キャッシュの取得
     * @param key キー
     * @return キャッシュデータ
     */
    suspend fun getEntry(key: String): String? {
        // Any failure, including a call before init, yields null, so callers cannot tell a failed
        // read from a stored null.
        return try {
            val sharedPrefsCache = layercache
            val value = sharedPrefsCache.get(key).await()
            Timber.d("#call cache load key:%s value:%s", key, value)
            value
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e("#call cache load error key:%s", key)
            null
        }
    }

    fun parseNotificationList(jsonString: String?): List<NotificationListContent>? {
        // Null input returns null without parsing; malformed JSON makes Moshi throw, and nothing
        // here catches it.
        var list: List<NotificationListContent>? = null
        if (jsonString != null) {
            val moshi: Moshi = Moshi.Builder().build()
            val type = Types.newParameterizedType(List::class.java, NotificationListContent::class.java)
            val jsonAdapter: JsonAdapter<List<NotificationListContent>> = moshi.adapter(type)
            list = jsonAdapter.fromJson(jsonString)
        }
        Timber.d("#call badge listObjectLoad()(size:%s)", list?.size)
        return list
    }

    fun saveNotificationList(list: List<NotificationListContent>) {

        val now: Long = Date().time
        // Integer division to whole seconds: 1999 ms since the last save gives 1 and the save is
        // skipped, while 2000 ms gives 2 and it runs. Saves are therefore at least two seconds
        // apart.
        val diff = (now - lastSaveTime) / 1000

        if (diff > 1L) {
            val moshi: Moshi = Moshi.Builder().build()
            val type = Types.newParameterizedType(List::class.java, NotificationListContent::class.java)
            val jsonAdapter: JsonAdapter<List<NotificationListContent>> = moshi.adapter(type)

            val json = jsonAdapter.toJson(list)
            Timber.d("#call badge list listObjectSave(size:%s json:%s)", list.size, json)
            // The JSON can be read back with getEntry("notification_list") and
            // parseNotificationList.
            putString("notification_list", json)

            PopUpUtils.addNotifications(list)
            // Updated only on a real save, so skipped calls do not push the window forward; a
            // skipped list is dropped, not queued.
            lastSaveTime = now
        } else {
            Timber.d("#call badge list listObjectSave cancel(now:%s before:%s)", now, lastSaveTime)
        }

    }

    /**
     * Only the exact text "true" gives true; null, empty, "TRUE" or any other text gives false,
     * which matches the strings saveBoolean writes.
     */
    fun parseBoolean(str: String?): Boolean {
        var res = false

        if (!TextUtils.isEmpty(str)) {
            res = str == "true"
        }

        return res
    }

    /**
     * Reads the comma-joined ids written by addExcludedArticle and appends each to
     * ArticleUtils.excludedIds. A part that is not an integer, such as the single empty part of an
     * empty string, is skipped by the inner catch. It returns before loading finishes.
     */
    fun loadExcludeList() {
        GlobalScope.launch {
            try {
                val ids = getEntry(AppResources.getString(R.string.pref_exclude_list))

                Timber.d("exclude article load : %s", ids)

                if (ids != null) {
                    ids.split(",").toMutableList().forEach loop@{ value ->
                        try {
                            ArticleUtils.excludedIds.add(value.toInt())
                            Timber.d("exclude article load add : %s",value.toInt())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun putBoolean(key: String, value: Boolean) = saveBoolean(key, value)

    fun saveBoolean(key: String, value: Boolean) {
        // Stored as text so that parseBoolean can read it back from getEntry.
        val boolStr = if (value) "true" else "false"
        try {
            putString(key, boolStr)
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e("save error (key : %s bool : %s)", key, value)
        }
    }

    fun addExcludedArticle(articleId: Int) {
        try {
            ArticleUtils.excludedIds.add(articleId)
            Timber.d("exclude article save add(%s)", ArticleUtils.excludedIds.size)

            // 重複した項目は排除されてもよい
            ArticleUtils.excludedIds = ArticleUtils.excludedIds.toSet().toMutableList()
            Timber.d("exclude article save after distinct(%s)", ArticleUtils.excludedIds.size)

            // 上限件数を超えた分を先頭から削除する
            if (ArticleUtils.excludedIds.size > 5000) {
                Timber.d("exclude article save limit over %s", 5000)
                do {
                    // Drops ids from the front, the oldest, one at a time until 5000 remain. For
                    // example, 5001 entries after the add lose only the first.
                    ArticleUtils.excludedIds = ArticleUtils.excludedIds.drop(1).toMutableList()
                    Timber.d("exclude article save drop one(after: %s)", ArticleUtils.excludedIds.size)
                } while (ArticleUtils.excludedIds.size > 5000)

                Timber.d("exclude article save within limits")
            }

            // Persisted as a comma-joined string, so [3,7] becomes "3,7", the format
            // loadExcludeList splits.
            putString(AppResources.getString(R.string.pref_exclude_list), ArticleUtils.excludedIds.joinToString(","))

            Timber.d("exclude article save size: %s(%s)", ArticleUtils.excludedIds.size, ArticleUtils.excludedIds.joinToString(","))
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e("exclude article save error(array : %s)", ArticleUtils.excludedIds.joinToString(","))
        }
    }

    fun saveInt(key: String, v: Int) {
        try {
            // Stored as decimal text, so 42 becomes "42"; readers get it with getEntry and convert
            // it back themselves.
            putString(key, v.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e("save error(key : %s int : %s)", key, v.toString())
        }
    }
}
