/*
 * Keeps the app's saved reading lists in memory and mirrors each one to its own file under the
 * app's files directory. These lists cover history, bookmarks and favourites, the read history of
 * bookmarks, subscribed channels, stories, followed keyword and blog data, notification settings
 * and several id lists. Mutating methods reload a list from disk only when its in-memory copy is
 * empty, change it, and then persistCache rewrites the whole file as JSON with Moshi. Bookmarks
 * and favourites share one list and one file, status.json, and each entry carries both flags, so
 * an entry leaves only when both are cleared. Bookmarked entries also hold a read flag and a
 * display position that sortArticles recomputes, and history and story changes are posted on the
 * EventBus. Failed reads fall back to empty lists with a Timber log, and every method and callback
 * here runs synchronously on the caller's thread.
 */
package com.linecorp.livedoornews.utils

import timber.log.Timber
import android.content.Context
import android.view.View
import app.event.ArticleListEvent
import app.event.EventBus
import app.event.StoryEvent
import app.ui.feedback.SnackbarUtil
import com.linecorp.livedoornews.utils.LogUtils as ScrollTracker
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.Blogs
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.data.ChannelArticleSet
import com.linecorp.livedoornews.data.ChannelArticleSetDeserializer
import com.linecorp.livedoornews.data.ContentDeserializer
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.FollowIconDeserializer
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.data.KeywordAndBlogArticleContent
import com.linecorp.livedoornews.data.KeywordAndBlogArticlesDeserlizer
import com.linecorp.livedoornews.data.KeywordsAndBlogsContent
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.data.NotificationSettingDeserializer
import com.linecorp.livedoornews.data.RankingBlogDeserializer
import com.linecorp.livedoornews.data.Story
import com.linecorp.livedoornews.data.StoryListDeserializer
import com.linecorp.livedoornews.data.TopicKeywordDeserializer
import com.linecorp.livedoornews.data.Vender
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import java.io.File
import java.io.IOException

/**
 * A single process-wide instance: every field below is shared by all callers and is read and
 * written without any locking.
 */
object ArticleStore {
    /**
     * Selects the target file and list in persistCache; Favorite and Bookmark both map to
     * status.json and statusArticles.
     */
    enum class CacheType {
        History,
        Favorite,
        Bookmark,
        Channel,
        HomeCache,
        BookmarkHistory,
        Stories,
        KeywordAndBlogIconFollowed,
        TopicKeyword,
        RankingBlog,
        KeywordAndBlogArticles,
    }

    /**
     * In-memory copy of history.json, oldest first; addHistory appends at the end and trims from
     * index 0.
     */
    private var historyList: MutableList<Articles> = mutableListOf()
    /**
     * Entries of status.json, each with both a bookmark and a favourite flag. Every loadBookmarks
     * or loadFavorites call replaces this list with a new one, so a list obtained earlier is no
     * longer the one later writes change.
     */
    private var statusArticles: MutableList<Articles> = mutableListOf()
    /**
     * Ids from NotInterested.cache, kept free of duplicates by addNotInterested.
     */
    private var notInterestedIds: MutableList<Int> = mutableListOf()
    /**
     * Ids from deleteArticle.cache, written only through addDeletedArticle.
     */
    private var deletedArticleIds: MutableList<Int> = mutableListOf()
    /**
     * Channel sets from channel.json; addChannel and removeChannel load it lazily.
     */
    private var channels: MutableList<ChannelArticleSet> = mutableListOf()
    /**
     * Entries of bookmark_history.json; updateReadFlags treats a bookmarked item as read when its
     * id appears here.
     */
    private var bookmarkHistory: MutableList<Articles> = mutableListOf()
    /**
     * Holds values only after a load or a save; getNotificationSettings returns it as it is.
     */
    private var notificationSettings: List<NotificationSetting> = mutableListOf()
    /**
     * Ids from black_list.cache, replaced by saveBlackList and loadBlackList.
     */
    private var blackList: MutableList<Int> = mutableListOf()
    /**
     * Stories from stories_history.json, oldest first, with the same 100-entry trim as history.
     */
    private var stories: MutableList<Story> = mutableListOf()
    /**
     * After saveKeywordAndBlogIconFollowed this holds exactly one element, since that save
     * replaces the contents.
     */
    private var keywordsAndBlogs: MutableList<KeywordsAndBlogsContent> = mutableListOf()
    private var topicKeywords: MutableList<Keyword> = mutableListOf()
    private var rankingBlogs: MutableList<Blogs> = mutableListOf()
    /**
     * After saveKeywordAndBlogArticles this holds exactly one element.
     */
    private var keywordAndBlogArticles: MutableList<KeywordAndBlogArticleContent> = mutableListOf()

    /**
     * Returns the in-memory list without touching disk. It stays empty until loadHistory,
     * refreshHistory or a history change has run.
     */
    fun getHistory(): List<Articles> = historyList

    /**
     * Answers from disk, not from memory: loadBookmarks rereads status.json, and may reorder and
     * rewrite it. It calls back synchronously, which is why result, set inside the lambda, is
     * already final on return.
     */
    fun isBookmark(context: Context, obj: Any): Boolean {
        // Objects of any other type give id 0, but the match below also checks the type, so they
        // always give false.
        val id = when (obj) {
            is Article -> obj.id
            is Feature -> obj.id
            else -> 0
        }

        var result = false
        loadBookmarks(context) {
            for (item in it) {
                // Articles are compared only with article entries and features only with feature
                // entries, so an article and a feature sharing an id are not confused.
                if ((obj is Article && item.article?.id == id) || (obj is Feature && item.feature?.id == id)) {
                    result = true
                    break
                }
            }
        }

        Timber.d("isBookmark : id %s : %s", id, result)
        return result
    }

    /**
     * Works like isBookmark but checks the favourite flag; loadFavorites rereads status.json
     * without sorting.
     */
    fun isFavorite(context: Context, obj: Any): Boolean {
        val id = when (obj) {
            is Article -> obj.id
            is Feature -> obj.id
            else -> 0
        }

        var result = false
        loadFavorites(context) {
            for (item in it) {
                if ((obj is Article && item.article?.id == id) || (obj is Feature && item.feature?.id == id)) {
                    result = true
                    break
                }
            }
        }

        Timber.d("isFavorite : id %s : %s", id, result)
        return result
    }

    /**
     * setBookmarkStatus sets the flag only on an entry that is already stored; a new entry is
     * appended with the article's own status. It therefore counts as bookmarked only if the caller
     * set isBookmarked first, as toggleBookmark does.
     */
    fun addBookmark(article: Article, vender: Vender?, context: Context) =
        setBookmarkStatus(Articles(article, null, vender, false, false, ""), context)

    /**
     * Reloads status.json into statusArticles and reports the bookmarked subset. If any entry
     * still has position 0, meaning it has not been ordered yet, the read flags are rebuilt, the
     * list is sorted and written back, and the file is read again so the callback sees the new
     * positions. A missing or unreadable file leaves statusArticles empty.
     */
    fun loadBookmarks(context: Context?, callback: ((List<Articles>) -> Unit)? = null) {
        var changed = false
        val items: MutableList<Articles> = mutableListOf()

        try {
            // With a null context, toString on the null directory gives the text null, so the path
            // becomes null/status.json.
            val json = File(context?.filesDir.toString() + "/status.json").readText()
            statusArticles = ContentDeserializer().deserialize(json)?.toMutableList() ?: mutableListOf()

            // sort
            for (item in statusArticles) {
                // An entry with an article is judged by the article's position; only entries
                // without one fall back to the feature. An entry with neither gives null, which is
                // not 0.
                val noPosition = if (item.article != null) {
                    item.article.position == 0
                } else {
                    item.feature?.position == 0
                }
                if (noPosition) {
                    changed = true
                }
            }
            // Sorting needs a context to write the file; without one the file is only reread.
            if (changed) {
                if (context != null) {
                    // Read flags must be rebuilt before sorting, because sortArticles groups
                    // entries by alreadyRead.
                    updateReadFlags(context)
                    // Passing null marks nothing as read but forces the reorder and the write to
                    // status.json.
                    sortArticles(null, context)
                }

                // sort 後に再読み込み
                val sortedJson = File(context?.filesDir.toString() + "/status.json").readText()
                // Rereading replaces the objects just sorted with fresh ones parsed from the file
                // the sort wrote.
                statusArticles = ContentDeserializer().deserialize(sortedJson)?.toMutableList() ?: mutableListOf()
            }

            for (item in statusArticles) {
                if (item.article != null) {
                    // A null article status counts as not bookmarked; feature status is read
                    // directly.
                    if (item.article.status?.isBookmarked == true) {
                        items.add(item)
                    }
                } else if (item.feature != null) {
                    if (item.feature.status.isBookmarked) {
                        items.add(item)
                    }
                }
            }
        } catch (e: Exception) {
            Timber.w("warning failed to load bookmark")
            // On any failure the in-memory list is discarded, and the callback below still runs
            // with whatever was gathered before the failure.
            statusArticles = mutableListOf()
        }

        callback?.invoke(items)
    }

    /**
     * Replaces bookmarkHistory with the file contents, or with an empty list on any read or parse
     * failure.
     */
    private fun loadBookmarkHistory(context: Context, callback: ((List<Articles>) -> Unit)? = null) {
        val items = try {
            val json = File(context.filesDir.toString() + "/bookmark_history.json").readText()
            ContentDeserializer().deserialize(json)?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            Timber.w("warning failed to load bookmark history")
            mutableListOf()
        }

        bookmarkHistory = items

        callback?.invoke(items)
    }

    /**
     * Reloads status.json into statusArticles and reports entries whose favourite flag is set.
     * Unlike loadBookmarks it never sorts or rewrites the file, so entries with position 0 keep
     * it.
     */
    fun loadFavorites(context: Context?, callback: ((List<Articles>) -> Unit)? = null) {
        val items = mutableListOf<Articles>()

        try {
            val json = File(context?.filesDir.toString() + "/status.json").readText()
            statusArticles = ContentDeserializer().deserialize(json)?.toMutableList() ?: mutableListOf()

            for (item in statusArticles) {
                if (item.article != null) {
                    if (item.article?.status?.isFavourited == true) {
                        items.add(item)
                    }
                } else if (item.feature != null) {
                    if (item.feature?.status?.isFavourited == true) {
                        items.add(item)
                    }
                }
            }
        } catch (e: Exception) {
            Timber.w("warning failed to load favorite")
            statusArticles = mutableListOf()
        }

        callback?.invoke(items)
    }

    /**
     * Replaces historyList from history.json and hands the same list object to the callback, so a
     * caller that changes it also changes the stored history until the next reassignment.
     */
    fun loadHistory(context: Context?, callback: ((List<Articles>) -> Unit)? = null) {
        val items = try {
            val json = File(context?.filesDir.toString() + "/history.json").readText()
            ContentDeserializer().deserialize(json)?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            Timber.w("warning failed to load history")
            mutableListOf()
        }

        historyList = items
        callback?.invoke(items)
    }

    /**
     * Performs the same read as loadHistory, for callers that only need historyList refreshed.
     */
    fun refreshHistory(context: Context) {
        val items = try {
            val json = File(context.filesDir.toString() + "/history.json").readText()
            ContentDeserializer().deserialize(json)?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            Timber.w("warning failed to load history")
            mutableListOf()
        }

        historyList = items
    }

    /**
     * Reads keyword_and_blog_articles.json and returns its first element, the single one that
     * saveKeywordAndBlogArticles writes.
     */
    fun loadKeywordAndBlogArticles(context: Context): KeywordAndBlogArticleContent {
        val items = try {
            val json = File(context.filesDir.toString() + "/keyword_and_blog_articles.json").readText()
            KeywordAndBlogArticlesDeserlizer().deserialize(json)?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            Timber.w("warning failed to load bookmark history")
            mutableListOf()
        }

        keywordAndBlogArticles = items
        return items[0]
    }

    /**
     * Replaces the stored list with the one given element before writing, so after a save the file
     * holds a single entry.
     */
    fun saveKeywordAndBlogArticles(contents: KeywordAndBlogArticleContent, context: Context) {
        keywordAndBlogArticles.clear()
        keywordAndBlogArticles.add(contents)
        persistCache(CacheType.KeywordAndBlogArticles, context)
    }

    /**
     * Returns the list that is also stored in keywordsAndBlogs, not a copy.
     */
    fun loadKeywordAndBlogIconFollowed(context: Context): MutableList<KeywordsAndBlogsContent> {
        val items = try {
            val json = File(context.filesDir.toString() + "/keyword_and_blog_icon_followed.json").readText()
            FollowIconDeserializer().deserialize(json)?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            Timber.w("warning failed to load bookmark history")
            mutableListOf()
        }

        keywordsAndBlogs = items
        return items
    }

    /**
     * Replaces the stored contents with this one element and rewrites
     * keyword_and_blog_icon_followed.json.
     */
    fun saveKeywordAndBlogIconFollowed(contents: KeywordsAndBlogsContent, context: Context) {
        keywordsAndBlogs.clear()
        keywordsAndBlogs.add(contents)
        persistCache(CacheType.KeywordAndBlogIconFollowed, context)
    }

    /**
     * Parses a comma-separated id file in the format joinToString writes: "3, 7, 12" gives [3, 7,
     * 12]. Any part that fails toInt empties the whole list.
     */
    private fun loadDeletedArticles(context: Context, callback: ((List<Int>) -> Unit)? = null) {
        val items = try {
            File(context.filesDir.toString() + "/deleteArticle.cache")
                .readText().split(",").map { it.trim().toInt() }.toMutableList()
        } catch (e: Exception) {
            Timber.w("warning failed to load notInterested")
            mutableListOf()
        }

        deletedArticleIds = items
        callback?.invoke(items)
    }

    /**
     * Returns the very list stored in topicKeywords, not a copy.
     */
    fun loadTopicKeywords(context: Context): MutableList<Keyword> {
        val items = try {
            val json = File(context.filesDir.toString() + "/topic_keyword.json").readText()
            TopicKeywordDeserializer().deserialize(json)?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            Timber.w("warning failed to load bookmark history")
            mutableListOf()
        }

        topicKeywords = items
        return items
    }

    /**
     * Clears the stored list and copies the given items in. contents must be a different list
     * object: passing the list loadTopicKeywords returned would clear it before the copy, and
     * nothing would be saved.
     */
    fun saveTopicKeywords(contents: List<Keyword>, context: Context) {
        topicKeywords.clear()
        for (content in contents) {
            topicKeywords.add(content)
        }
        persistCache(CacheType.TopicKeyword, context)
    }

    /**
     * Returns the very list stored in rankingBlogs, not a copy.
     */
    fun loadRankingBlogs(context: Context): MutableList<Blogs> {
        val items = try {
            val json = File(context.filesDir.toString() + "/ranking_blog.json").readText()
            RankingBlogDeserializer().deserialize(json)?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            Timber.w("warning failed to load bookmark history")
            mutableListOf()
        }

        rankingBlogs = items
        return items
    }

    /**
     * Follows the same clear-then-copy rule as saveTopicKeywords, so contents must not be the list
     * loadRankingBlogs returned.
     */
    fun saveRankingBlogs(contents: MutableList<Blogs>, context: Context) {
        rankingBlogs.clear()
        for (content in contents) {
            rankingBlogs.add(content)
        }
        persistCache(CacheType.RankingBlog, context)
    }

    /**
     * Always rereads stories_history.json, unlike the lazy loads elsewhere, then reports the
     * stored list itself.
     */
    fun loadStories(context: Context, callback: ((List<Story>) -> Unit)? = null) {
        loadStoryHistory(context)
        callback?.invoke(stories)
    }

    /**
     * Public entry to the private sortArticles; markAsOpened delegates here.
     */
    fun sortArticles2(obj: Any?, context: Context, isQuery: Boolean = false) = sortArticles(obj, context, isQuery)

    /**
     * Debug helper that logs the header, the count and the ids, for example "[x] 2(5,9,)". The map
     * runs only for its side effect.
     */
    private fun logArticles(header: String, items: List<Articles>) {
        var s = "[$header] ${items.size}("
        items.map {
            if (null != it.article) {
                s += "${it.article?.id},"
            }
            if (null != it.feature) {
                s += "${it.feature?.id},"
            }
        }
        Timber.d("ApiCache %s)",s)
    }


    /**
     * Writes position + 1 into every stored entry whose article or feature id equals articleId, so
     * an article and a feature with the same id both receive it.
     */
    private fun updatePosition(position: Int, articleId: Int) {
        statusArticles.map {
            it.article?.let { article ->
                if (article.id == articleId) {
                    article.position = position + 1
                    Timber.d("ApiCache setPosition %s : %s(Article)(既読: %s)", article.position, article.id, article.alreadyRead)
                }
            }
            it.feature?.let { feature ->
                if (feature.id == articleId) {
                    feature.position = position + 1
                    Timber.d("ApiCache setPosition %s : %s(Feature)(既読: %s)", feature.position, feature.id, feature.alreadyRead)
                }
            }
        }
    }

    /**
     * Reorders the bookmark positions, splitting entries by alreadyRead and marking obj read when
     * it is found among the unread ones. If a reorder is due, the new order is: unread entries
     * with position 0, the other unread ones in reverse list order, the ones just marked read, and
     * then the previously read ones reversed. Positions 1, 2 and so on follow that order, and
     * status.json is rewritten.
     */
    private fun sortArticles(obj: Any?, context: Context, isQuery: Boolean = false) {
        // loadFavorites fills statusArticles without the sort that loadBookmarks can trigger.
        if (statusArticles.isEmpty()) {
            loadFavorites(context)
        }

        // A null obj or a query forces the reorder even when nothing new has been read.
        var fixedChanged = obj == null || isQuery

        // 旧の未読リスト作成
        val fixedUnreadOld = statusArticles
            .filter { it.article?.alreadyRead == false || it.feature?.alreadyRead == false }
        // These strings are built only for the log lines.
        var sUnreadOld = ""
        fixedUnreadOld.map {
            sUnreadOld += if (null != it.article) "${it.article?.id}(A)," else ""
            sUnreadOld += if (null != it.feature) "${it.feature?.id}(F)," else ""
        }
        Timber.d("ApiCache [旧　未読] %s",sUnreadOld)

        // 旧の既読リスト作成
        val fixedReadOld = statusArticles
            .filter { it.article?.alreadyRead == true || it.feature?.alreadyRead == true }
        var sReadOld = ""
        fixedReadOld.map {
            sReadOld += if (null != it.article) "${it.article?.id}(A)," else ""
            sReadOld += if (null != it.feature) "${it.feature?.id}(F)," else ""
        }
        Timber.d("ApiCache [旧　既読] %s",sReadOld)

        // 既読処理
        val setRead = { it: Articles ->
            it.article?.let { article ->
                if (article.id == (obj as? Article)?.id) {
                    fixedChanged = true
                    article.alreadyRead = true
                }
            }

            it.feature?.let { feature ->
                if (feature.id == (obj as? Feature)?.id) {
                    fixedChanged = true
                    feature.alreadyRead = true
                }
            }
        }
        // Only the unread entries are searched, so opening an item that is already read leaves
        // fixedChanged false and causes no reorder unless isQuery is set.
        obj?.let {
            // The lists hold the same objects as statusArticles, so setting alreadyRead here also
            // changes the stored entries.
            fixedUnreadOld.map(setRead)
        }

        // Example: A1 unread at 0, A2 unread at 1, A3 unread at 2, A4 read at 3, and obj is A2.
        // The groups are [A1], [A3], [A2] and [A4], so A1 gets 1, A3 gets 2, A2 gets 3 and A4 gets
        // 4.
        if (fixedChanged) {
            Timber.d("ApiCache ###sort : start")
            // 現在の最新の未読リスト取得
            var fixedUnreadNew = fixedUnreadOld
                .filter { it.article?.alreadyRead == false || it.feature?.alreadyRead == false }

            logArticles("未読リスト一覧", fixedUnreadNew)

            // 未読リストの中で新規(ポジションなし)の抽出
            val fixedUnreadNewItems = fixedUnreadNew.filter { it.article?.position == 0 || it.feature?.position == 0 }

            logArticles("未読リストの中で新規（ポジションなし）", fixedUnreadNewItems)

            // 未読リストの中でポジションのある
            val fixedPositionWithUnreadItems = fixedUnreadNew.filter {
                (it.article != null && it.article.position != 0) || (it.feature != null && it.feature.position != 0)
            }

            logArticles("未読リストの中でポジションがある", fixedPositionWithUnreadItems)

            // 未読リストの中で既読になったもの
            val fixedReadItems = fixedUnreadOld
                .filter { it.article?.alreadyRead == true || it.feature?.alreadyRead == true }

            logArticles("未読リストの中で、既読になったもの", fixedReadItems)

            // The order of concatenation decides the final positions; the positioned unread group
            // and the old read group are reversed against their current list order each time.
            fixedUnreadNew = arrayListOf(
                fixedUnreadNewItems, // 未読(新規分)
                fixedPositionWithUnreadItems.reversed(), // 未読(既存分)
                fixedReadItems, // 既読
                fixedReadOld.reversed() // 旧の既読
            ).flatten()

            Timber.d("ApiCache ###sort : end")

            // Every entry first gets 99, so an entry the loop below does not number still ends
            // with a value.
            var position = 0
            // 99番にすべて設定
            statusArticles.map {
                it.article?.position = 99
                it.feature?.position = 99
            }

            // position advances for every entry, including ones skipped for id 0, so each number
            // equals the list index plus one.
            fixedUnreadNew.map {
                it.article?.let { article ->
                    if (article.id != 0) {
                        updatePosition(position, article.id)
                    }
                }
                it.feature?.let { feature ->
                    if (feature.id != 0) {
                        updatePosition(position, feature.id)
                    }
                }
                position++
            }

            // Bookmark and Favorite both write statusArticles to status.json.
            persistCache(CacheType.Bookmark, context)
        }
    }


    /**
     * 既読を作成
     */
    private fun updateReadFlags(context: Context) {
        // Both loads run only when their in-memory list is empty.
        if (statusArticles.isEmpty()) {
            loadBookmarks(context)
        }
        if (bookmarkHistory.isEmpty()) {
            loadBookmarkHistory(context)
        }

        // ブックマークに既読フラグ設定
        for (article in statusArticles) {
            article.article?.let {
                it.alreadyRead = bookmarkHistory.any { item ->
                    item.article?.id == it.id
                }
            }
            article.feature?.let {
                it.alreadyRead = bookmarkHistory.any { item ->
                    item.feature?.id == it.id
                }
            }
        }
    }

    /**
     * Wraps the article with no feature; addFavorites stores this wrapper only if no entry with
     * the same id exists.
     */
    fun addFavoriteArticle(article: Article, vender: Vender?, context: Context) {
        val articles = Articles(article, null, vender, false, false, "")
        addFavorites(articles, context)
    }

    fun addFavoriteFeature(feature: Feature, vender: Vender?, context: Context) {
        val articles = Articles(null, feature, vender, false, false, "")
        addFavorites(articles, context)
    }

    /**
     * Only the id is used to find the entry, so vender is left null.
     */
    fun removeFavoriteArticle(article: Article, context: Context) {
        val articles = Articles(article, null, null, false, false, "")
        removeFavorite(articles, context)
    }

    fun removeFavoriteFeature(feature: Feature, context: Context) {
        val articles = Articles(null, feature, null, false, false, "")
        removeFavorite(articles, context)
    }

    fun removeHistoryArticle(article: Article, context: Context) {
        val articles = Articles(article, null, null, false, false, "")
        removeHistory(articles, context)
    }

    fun removeHistoryFeature(feature: Feature, context: Context) {
        val articles = Articles(null, feature, null, false, false, "")
        removeHistory(articles, context)
    }

    /**
     * entryList is stored with the history entry.
     */
    fun addFeatureHistory(feature: Feature, vender: Vender?, context: Context, entryList: String?) {
        val articles = Articles(null, feature, vender, false, false, entryList)
        addHistory(articles, context)
    }

    fun addArticleHistory(article: Article, vender: Vender?, context: Context, entryList: String?) {
        val articles = Articles(article, null, vender, false, false, entryList)
        addHistory(articles, context)
    }

    /**
     * addStory2 marks the story read before storing it.
     */
    fun addStory(story: Story, context: Context) = addStory2(story, context)

    /**
     * Wraps the channel in a set whose other two fields are null.
     */
    fun addChannelSet(channel: Channel, context: Context) {
        val set = ChannelArticleSet(channel, null, null)
        addChannel(set, context)
    }

    fun removeChannelArticle(channel: Channel, context: Context) {
        val set = ChannelArticleSet(channel, null, null)
        removeChannel(set, context)
    }

    /**
     * Records that a bookmarked article was read; updateReadFlags later derives alreadyRead from
     * this list.
     */
    fun addBookmarkHistory(article: Article, vender: Vender?, context: Context, entryList: String?) {
        val articles = Articles(article, null, vender, false, false, entryList)
        addBookmarkHistory(articles, context)
    }

    fun addBookmarkHistory(feature: Feature, vender: Vender?, context: Context, entryList: String?) {
        val articles = Articles(null, feature, vender, false, false, entryList)
        addBookmarkHistory(articles, context)
    }

    /**
     * After the lazy load, any earlier entry for the same article or feature is removed and the
     * new one appended, so a repeat read moves the item to the end. This list has no size cap.
     */
    private fun addBookmarkHistory(articles: Articles, context: Context) {
        if (bookmarkHistory.isEmpty()) {
            loadBookmarkHistory(context)
        }

        if (articles.article != null) {
            val itemId = articles.article.id
            // Only article-only entries are matched, so a feature with the same id stays.
            bookmarkHistory = bookmarkHistory.filterNot { item ->
                item.feature == null && item.article != null && item.article.id == itemId
            }.toMutableList()
        } else if (articles.feature != null) {
            val itemId = articles.feature.id
            bookmarkHistory = bookmarkHistory.filterNot { item ->
                item.article == null && item.feature != null && item.feature.id == itemId
            }.toMutableList()
        }

        bookmarkHistory.add(articles)

        persistCache(CacheType.BookmarkHistory, context)
    }

    /**
     * Removes every history entry with the given article id, or feature id, posts a DELETE event
     * with the wrapper passed in, and rewrites history.json. The event is posted even when nothing
     * matched.
     */
    private fun removeHistory(articles: Articles, context: Context) {
        if (historyList.isEmpty()) {
            loadHistory(context)
        }

        if (articles.article != null) {
            val itemId = articles.article.id
            val itr = historyList.iterator()
            while (itr.hasNext()) {
                val item = itr.next()
                if (item.article != null && item.article.id == itemId) {
                    itr.remove()
                }
            }
        } else if (articles.feature != null) {
            val itemId = articles.feature.id
            val itr = historyList.iterator()
            while (itr.hasNext()) {
                val item = itr.next()
                if (item.feature != null && item.feature.id == itemId) {
                    itr.remove()
                }
            }
        }
        EventBus.post(ArticleListEvent(ArticleListEvent.Kind.DELETE, articles))
        persistCache(CacheType.History, context)
    }

    /**
     * Moves the item to the end of historyList. Earlier entries with the same id are dropped, the
     * oldest entry is trimmed once more than 100 remain, the new one is appended, an ADD event is
     * posted and history.json is rewritten.
     */
    private fun addHistory(articles: Articles, context: Context) {
        if (historyList.isEmpty()) {
            loadHistory(context)
        }

        // A null vender also takes this branch. Any earlier entry for the same article is dropped,
        // whatever its vender.
        if (articles.article != null && articles.vender?.code == null) {
            val itemArticle = articles.article
            val itemVender = articles.vender
            historyList = historyList.filterNot { item ->
                (item.feature == null) && (item.article != null && item.article.id == itemArticle.id)
            }.toMutableList()
        } else if (articles.article != null) {
            val itemId = articles.article.id
            historyList = historyList.filterNot { item ->
                (item.feature == null) && (item.article != null && item.article.id == itemId)
            }.toMutableList()
        } else if (articles.feature != null) {
            val itemId = articles.feature.id
            historyList = historyList.filterNot { item ->
                (item.article == null) && (item.feature != null && item.feature.id == itemId)
            }.toMutableList()
        }

        // The count is checked before the append and only one entry is trimmed, so 101 entries
        // become 100 and then 101 again after the append.
        if (historyList.count() > 100) {
            val post = historyList[0]
            // Listeners get a DELETE for the trimmed entry before the ADD for the new one.
            EventBus.post(ArticleListEvent(ArticleListEvent.Kind.DELETE, post))
            historyList.removeAt(0)
        }

        historyList.add(articles)

        EventBus.post(ArticleListEvent(ArticleListEvent.Kind.ADD, articles))
        persistCache(CacheType.History, context)
    }

    /**
     * If an entry with the same article or feature id exists, only its favourite flag is set.
     * Otherwise the wrapper is appended as passed, so its item must already carry isFavourited =
     * true, which toggleFavorite sets first.
     */
    private fun addFavorites(articles: Articles, context: Context) {
        if (statusArticles.isEmpty()) {
            loadFavorites(context)
        }

        var flag = false
        var items = mutableListOf<Articles>()
        for (item in statusArticles) {
            if (item.article != null) {
                // For a feature wrapper articles.article is null, and a stored id never equals
                // null, so article entries are left unchanged.
                if (item.article.id == articles.article?.id) {
                    item.article.status?.isFavourited = true
                    flag = true
                }
                items.add(item)
            }
            if (item.feature != null) {
                if (item.feature.id == articles.feature?.id) {
                    item.feature.status.isFavourited = true
                    flag = true
                }
                items.add(item)
            }
        }

        // flag stays false when nothing matched, including when statusArticles is still empty
        // after loading.
        if (!flag) {
            statusArticles.add(articles)
        }

        persistCache(CacheType.Favorite, context)
    }

    /**
     * Clears the favourite flag of the matching entry and drops the entry only when it is not
     * bookmarked either, so a bookmarked item keeps its place in status.json.
     */
    private fun removeFavorite(articles: Articles, context: Context) {
        if (statusArticles.isEmpty()) {
            loadFavorites(context)
        }

        var iter = statusArticles.listIterator()
        if (articles.article != null) {
            while (iter.hasNext()) {
                val item = iter.next()
                if (item.article != null) {
                    if (item.article.id == articles.article.id) {
                        item.article.status?.isFavourited = false
                        // A null article status counts as neither bookmarked nor favourited, so
                        // such an entry is removed.
                        if (item.article.status?.isBookmarked != true &&
                            item.article.status?.isFavourited != true
                        ) {
                            iter.remove()
                        }
                    }
                }
            }
        } else if (articles.feature != null) {
            while (iter.hasNext()) {
                val item = iter.next()
                if (item.feature != null) {
                    if (item.feature.id == articles.feature.id) {
                        item.feature.status.isFavourited = false
                        // Feature status is not nullable, so plain false checks cover it.
                        if (item.feature.status.isBookmarked == false &&
                            item.feature.status.isFavourited == false
                        ) {
                            iter.remove()
                        }
                    }
                }
            }
        }

        persistCache(CacheType.Favorite, context)
    }

    /**
     * Updates memory first, so getNotificationSettings returns the new values even if the write
     * fails; only IOException is caught.
     */
    fun saveNotificationSettings(context: Context, value: List<NotificationSetting>) {
        notificationSettings = value

        try {
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            // The List adapter has no element type, so Moshi serializes each element through the
            // adapter for its runtime class, with KotlinJsonAdapterFactory covering Kotlin
            // classes.
            val adapter: JsonAdapter<List<*>> = moshi.adapter(List::class.java)
            val json = adapter.toJson(notificationSettings)
            File(context.filesDir.toString() + "/notificationSetting.json").writeText(json)
        } catch (e: IOException) {
            Timber.e("error failed to save: ${e.message}")
        }
    }

    /**
     * Returns memory only; call loadNotificationSettings first to get saved values.
     */
    fun getNotificationSettings(): List<NotificationSetting> {
        return notificationSettings
    }

    /**
     * Replaces notificationSettings with the file contents, or with an empty list on failure.
     */
    fun loadNotificationSettings(
        context: Context,
        callback: ((List<NotificationSetting>) -> Unit)? = null
    ) {
        val items = try {
            val json = File(context.filesDir.toString() + "/notificationSetting.json").readText()
            NotificationSettingDeserializer().deserialize(json)?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            Timber.w("warning failed to load history")
            mutableListOf()
        }

        notificationSettings = items
        callback?.invoke(items)
    }


    /**
     * Marks the channel subscribed and appends it without looking for an existing entry with the
     * same channel id.
     */
    private fun addChannel(set: ChannelArticleSet, context: Context) {
        if (channels.isEmpty()) {
            loadChannels(context)
        }

        // The flag is set on the caller's Channel object, which the set holds by reference.
        set.channels.status.subscribed = true
        channels.add(set)
        persistCache(CacheType.Channel, context)
    }

    /**
     * Matches by channel id, so a set holding a different Channel object with the same id is still
     * removed. The subscribed flag is cleared on the stored object, not on the one passed in.
     */
    private fun removeChannel(set: ChannelArticleSet, context: Context) {
        if (channels.isEmpty()) {
            loadChannels(context)
        }

        var iter = channels.listIterator()
        while (iter.hasNext()) {
            val item = iter.next()
            if (item.channels.id == set.channels.id) {
                item.channels.status.subscribed = false
                iter.remove()
            }
        }
        persistCache(CacheType.Channel, context)
    }

    /**
     * Replaces channels with the file contents; the callback gets that same list.
     */
    fun loadChannels(
        context: Context,
        callback: ((List<ChannelArticleSet>) -> Unit)? = null
    ) {
        val items = try {
            val json = File(context.filesDir.toString() + "/channel.json").readText()
            ChannelArticleSetDeserializer().
                deserialize(json)?.
                toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            Timber.w("warning failed to load channel")
            mutableListOf()
        }

        channels = items
        callback?.invoke(items)
    }

    /**
     * Reads filesDir/name.cache through the given Fuel deserializer and passes the list to the
     * callback, with an unchecked cast. Any failure, including one thrown by the callback itself,
     * is logged and the callback runs with an empty list, so it can run twice.
     */
    fun <T> loadCache(
        name: String,
        des: ResponseDeserializable<out List<T>>,
        context: Context,
        callback: ((List<T>) -> Unit)
    ) {
        try {
            val items = des.deserialize(File(context.filesDir.toString() + "/$name.cache").readText()) as List<T>

            callback(items)
        } catch (e: Exception) {
            Timber.e("read cache error %s",e.message)
            callback(emptyList())
        }
    }

    /**
     * Writes obj as JSON to filesDir/name.cache with an adapter for clsObj. Only IOException is
     * caught, so Moshi errors reach the caller.
     */
    fun <T> saveCache(
        name: String,
        obj: T,
        clsObj: Class<T>,
        context: Context
    ) {
        try {
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val adapter: JsonAdapter<T> = moshi.adapter(clsObj)
            val json = adapter.toJson(obj)
            File(context.filesDir.toString() + "/$name.cache").writeText(json)
        } catch (e: IOException) {
            Timber.w("warning failed to save the cache of home ${e.message}")
        }
    }

    /**
     * Replaces stories with the contents of stories_history.json, or with an empty list on
     * failure.
     */
    fun loadStoryHistory(context: Context) {
        val items = try {
            val json = File(context.filesDir.toString() + "/stories_history.json").readText()
            StoryListDeserializer().deserialize(json)?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            Timber.w("warning failed to load history")
            mutableListOf()
        }

        stories = items
    }

    /**
     * Marks the story read and moves it to the end of stories, removing duplicates by id. The
     * oldest entry is trimmed once more than 100 remain, an ADD event is posted and the file is
     * written.
     */
    private fun addStory2(story: Story, context: Context) {
        story.alreadyRead = true

        // loadStories rereads the file, replacing the empty list.
        if (stories.isEmpty()) {
            loadStories(context)
        }

        val itemId = story.id
        stories = stories.filterNot { item ->
            item.id == itemId
        }.toMutableList()

        // As in addHistory, the check comes before the append, and a DELETE event goes out for the
        // dropped story.
        if (stories.count() > 100) {
            val post = stories[0]
            EventBus.post(StoryEvent(StoryEvent.Kind.DELETE, post))
            stories.removeAt(0)
        }

        stories.add(story)

        EventBus.post(StoryEvent(StoryEvent.Kind.ADD, story))
        persistCache(CacheType.Stories, context)
    }

    /**
     * Replaces the blacklist and writes it as comma-separated ids, the format loadBlackList parses
     * back.
     */
    fun saveBlackList(contents: List<Int>, context: Context) {
        blackList = contents.toMutableList()

        try {
            File(context.filesDir.toString() + "/black_list.cache")
                .writeText(blackList.joinToString())
        } catch (e: IOException) {
            Timber.w("warning failed to save the cache of home ${e.message}")
        }
    }

    /**
     * Parses the ids; any part that is not a number leaves the list empty.
     */
    fun loadBlackList(context: Context, callback: ((List<Int>) -> Unit)? = null) {
        val items = try {
            File(context.filesDir.toString() + "/black_list.cache")
                .readText().split(",").map { it.trim().toInt() }.toMutableList()
        } catch (e: Exception) {
            Timber.w("warning failed to load blacklist")
            mutableListOf()
        }

        blackList = items
        callback?.invoke(items)
    }

    /**
     * After the lazy load, the id moves to the end without duplicates, so [4, 9] plus 4 gives [9,
     * 4], and the whole file is rewritten.
     */
    fun addDeletedArticle(id: Int, context: Context) {
        if (deletedArticleIds.isEmpty()) {
            loadDeletedArticles(context)
        }
        deletedArticleIds = deletedArticleIds.filter { it != id }.toMutableList()
        deletedArticleIds.add(id)

        try {
            File(context.filesDir.toString() + "/deleteArticle.cache")
                .writeText(deletedArticleIds.joinToString())
        } catch (e: IOException) {
            Timber.w("warning failed to save the cache of home ${e.message}")
        }
    }

    /**
     * Follows the same pattern as addDeletedArticle, for NotInterested.cache; hideArticle calls
     * it.
     */
    fun addNotInterested(id: Int, context: Context) {
        if (notInterestedIds.isEmpty()) {
            loadNotInterested(context)
        }
        notInterestedIds = notInterestedIds.filter { it != id }.toMutableList()
        notInterestedIds.add(id)

        try {
            File(context.filesDir.toString() + "/NotInterested.cache")
                .writeText(notInterestedIds.joinToString())
        } catch (e: IOException) {
            Timber.w("warning failed to save the cache of home ${e.message}")
        }
    }

    /**
     * Accepts a null context, which makes the path begin with the text null, as in loadBookmarks.
     */
    fun loadNotInterested(
        context: Context?,
        cb: ((List<Int>) -> Unit)? = null
    ) {
        val items = try {
            File(context?.filesDir.toString() + "/NotInterested.cache")
                .readText().split(",").map { it.trim().toInt() }
                .toMutableList()
        } catch (e: Exception) {
            Timber.w("warning failed to load notInterested")
            mutableListOf()
        }

        notInterestedIds = items
        cb?.invoke(items)
    }


    /**
     * Unbookmarks the article, and drops it from status.json and from bookmark history unless it
     * is still a favourite.
     */
    fun removeBookmarkItem(article: Article, context: Context) {
        val articles = Articles(article, null, null, false, false, "")
        setBookmarkStatusRemove(articles, context)
    }

    fun removeBookmarkHistoryItem(article: Article, context: Context) {
        val articles = Articles(article, null, null, false, false, "")
        removeBookmarkHistory(articles, context)
    }

    fun removeBookmarkHistoryFeature(feature: Feature, context: Context) {
        val articles = Articles(null, feature, null, false, false, "")
        removeBookmarkHistory(articles, context)
    }

    /**
     * Removes all entries with the given id from bookmarkHistory, so the item reads as unread
     * after the next updateReadFlags, and rewrites bookmark_history.json.
     */
    private fun removeBookmarkHistory(articles: Articles, context: Context) {
        if (bookmarkHistory.isEmpty()) {
            loadBookmarkHistory(context)
        }

        if (articles.article != null) {
            val itemId = articles.article.id
            val itr = bookmarkHistory.iterator()
            while (itr.hasNext()) {
                val item = itr.next()
                if (item.article != null && item.article.id == itemId) {
                    itr.remove()
                }
            }
        } else if (articles.feature != null) {
            val itemId = articles.feature.id
            val itr = bookmarkHistory.iterator()
            while (itr.hasNext()) {
                val item = itr.next()
                if (item.feature != null && item.feature.id == itemId) {
                    itr.remove()
                }
            }
        }
        persistCache(CacheType.BookmarkHistory, context)
    }


    /**
     * Sets isBookmarked on the stored entry with the same id, or appends the wrapper as passed
     * when none matches, in which case the item's own flag decides whether it counts as
     * bookmarked.
     */
    private fun setBookmarkStatus(articles: Articles, context: Context) {
        var items = mutableListOf<Articles>()
        var flag = false

        // loadBookmarks may sort and rewrite status.json while it fills the list.
        if (statusArticles.isEmpty()) {
            loadBookmarks(context)
        }

        for (item in statusArticles) {
            if (item.article != null) {
                if (item.article.id == articles.article?.id) {
                    item.article.status?.isBookmarked = true
                    flag = true
                }
                items.add(item)
            }
            if (item.feature != null) {
                if (item.feature.id == articles.feature?.id) {
                    item.feature.status.isBookmarked = true
                    flag = true
                }
                items.add(item)
            }
        }

        if (!flag) {
            statusArticles.add(articles)
        }

        persistCache(CacheType.Bookmark, context)
    }

    /**
     * Clears the bookmark flag, read flag and position of the matching entry; position 0 makes the
     * next loadBookmarks reorder the list. An entry that is not a favourite either is removed,
     * together with its bookmark history.
     */
    private fun setBookmarkStatusRemove(articles: Articles, context: Context) {
        if (statusArticles.isEmpty()) {
            loadBookmarks(context)
        }

        var iter = statusArticles.listIterator()
        if (articles.article != null) {
            val article = articles.article
            while (iter.hasNext()) {
                val item = iter.next()
                if (item.article != null) {
                    if (item.article.id == article?.id) {
                        item.article.status?.isBookmarked = false
                        item.article.alreadyRead = false
                        item.article.position = 0
                        if (item.article.status?.isBookmarked != true &&
                            item.article.status?.isFavourited != true
                        ) {
                            iter.remove()
                            // This rewrites bookmark_history.json during the status.json
                            // iteration; the two use separate lists.
                            removeBookmarkHistoryItem(articles.article, context)
                        }
                    }
                }
            }
        } else if (articles.feature != null) {
            val feature = articles.feature
            while (iter.hasNext()) {
                val item = iter.next()
                if (item.feature != null) {
                    if (item.feature.id == feature?.id) {
                        item.feature.status.isBookmarked = false
                        item.feature.alreadyRead = false
                        item.feature.position = 0
                        if (item.feature.status.isBookmarked == false &&
                            item.feature.status.isFavourited == false
                        ) {
                            iter.remove()
                            removeBookmarkHistoryFeature(articles.feature, context)
                        }
                    }
                }
            }
        }
        persistCache(CacheType.Bookmark, context)
    }

    /**
     * Flips the favourite state based on the stored state, not the article's own flag, then shows
     * a snackbar and sends a tracking event. The flag is set on the article before the store call,
     * because addFavorites appends the article as passed when it is not stored yet.
     */
    fun toggleFavorite(
            button: View?,
            article: Article,
            vender: Vender?,
            trackedPosition: Int,
            scene: String,
            tsEvent: TrackingParams,
            visible: Boolean,
            entryList: String? = null
    ) {
        // An article without a status is ignored, and so is a null button, whose context the file
        // access needs.
        article.status ?: return
        button ?: return

        var operation: ScrollTracker.TsOperation
        if (isFavorite(button.context, article)) {
            article.status?.isFavourited = false
            removeFavoriteArticle(article, button.context)
            SnackbarUtil.showSnackbar(button, AppResources.getString(R.string.information_delete_favorite))
            operation = ScrollTracker.TsOperation.FAVORITE_DEL
        } else {
            article.status?.isFavourited = true
            addFavoriteArticle(article, vender, button.context)
            SnackbarUtil.showSnackbar(button, AppResources.getString(R.string.information_add_favorite))
            operation = ScrollTracker.TsOperation.FAVORITE_ADD
        }
        // visible is passed through here; the feature and bookmark overloads always send true.
        ScrollTracker.trackOperationEvent(
            operation, article, null, trackedPosition, scene, entryList, tsEvent, visible)
    }

    /**
     * In this feature version Feature.status is not nullable, so only the button is checked.
     */
    fun toggleFavorite(
            button: View?,
            feature: Feature,
            vender: Vender?,
            trackedPosition: Int,
            scene: String,
            tsEvent: TrackingParams,
            entryList: String? = null
    ) {
        button ?: return

        var operation: ScrollTracker.TsOperation
        if (isFavorite(button.context, feature)) {
            feature.status.isFavourited = false
            removeFavoriteFeature(feature, button.context)
            SnackbarUtil.showSnackbar(button, AppResources.getString(R.string.information_delete_favorite))
            operation = ScrollTracker.TsOperation.FAVORITE_DEL
        } else {
            feature.status.isFavourited = true
            addFavoriteFeature(feature, vender, button.context)
            SnackbarUtil.showSnackbar(button, AppResources.getString(R.string.information_add_favorite))
            operation = ScrollTracker.TsOperation.FAVORITE_ADD
        }
        ScrollTracker.trackOperationEvent(
            operation, null, feature, trackedPosition, scene, entryList, tsEvent, true)
    }

    /**
     * Same pattern for bookmarks: setting isBookmarked before addBookmark makes a newly appended
     * entry count as bookmarked.
     */
    fun toggleBookmark(
        button: View?,
        article: Article,
        vender: Vender?,
        trackedPosition: Int,
        scene: String,
        tsEvent: TrackingParams,
        entryList: String? = null
    ) {
        article.status ?: return
        button ?: return

        var operation: ScrollTracker.TsOperation
        // isBookmark rereads status.json, and may reorder it, before the toggle.
        if (isBookmark(button.context, article)) {
            article.status?.isBookmarked = false
            removeBookmarkItem(article, button.context)
            SnackbarUtil.showSnackbar(button, AppResources.getString(R.string.information_delete_bookmark))
            operation = ScrollTracker.TsOperation.BOOKMARK_DEL
        }
        else {
            article.status?.isBookmarked = true
            addBookmark(article, vender, button.context)
            SnackbarUtil.showSnackbar(button, AppResources.getString(R.string.information_add_bookmark))
            operation = ScrollTracker.TsOperation.BOOKMARK_ADD
        }
        ScrollTracker.trackOperationEvent(
            operation, article, null, trackedPosition, scene, entryList, tsEvent, true)
    }

    /**
     * Toggles the bookmark of a feature; only the button is checked, because Feature.status is not
     * nullable.
     */
    fun toggleBookmark(
        button: View?,
        feature: Feature,
        vender: Vender?,
        trackedPosition: Int,
        scene: String,
        tsEvent: TrackingParams,
        entryList: String? = null
    ) {
        button ?: return

        var operation: ScrollTracker.TsOperation
        if (isBookmark(button.context, feature)) {
            feature.status.isBookmarked = false
            removeBookmark(feature, button.context)
            SnackbarUtil.showSnackbar(button, AppResources.getString(R.string.information_delete_bookmark))
            operation = ScrollTracker.TsOperation.BOOKMARK_DEL
        }
        else {
            feature.status.isBookmarked = true
            addBookmark(feature, vender, button.context)
            SnackbarUtil.showSnackbar(button, AppResources.getString(R.string.information_add_bookmark))
            operation = ScrollTracker.TsOperation.BOOKMARK_ADD
        }
        ScrollTracker.trackOperationEvent(
            operation, null, feature, trackedPosition, scene, entryList, tsEvent, true)
    }

    /**
     * Works like the article addBookmark: the feature's own isBookmarked decides whether a newly
     * appended entry counts as bookmarked.
     */
    fun addBookmark(feature: Feature, vender: Vender?, context: Context) {
        val articles = Articles(null, feature, vender, false, false, "")
        setBookmarkStatus(articles, context)
    }

    /**
     * Unbookmarks the feature through setBookmarkStatusRemove, which can also drop its bookmark
     * history.
     */
    fun removeBookmark(feature: Feature, context: Context) {
        val articles = Articles(null, feature, null, false, false, "")
        setBookmarkStatusRemove(articles, context)
    }

    /**
     * The names that screens use for the members above.
     */
    val history: List<Articles>
        /**
         * The JVM name avoids a clash with the getHistory() function, whose signature the default
         * getter name would repeat.
         */
        @JvmName("history") get() = historyList

    /**
     * This and the following members forward unchanged to the methods above.
     */
    fun addChannel(channel: Channel, context: Context) = addChannelSet(channel, context)

    fun removeChannel(channel: Channel, context: Context) = removeChannelArticle(channel, context)

    fun addHistory(article: Article, vender: Vender?, context: Context, entryList: String?) =
        addArticleHistory(article, vender, context, entryList)

    fun removeHistory(article: Article, context: Context) = removeHistoryArticle(article, context)

    fun addHistory(feature: Feature, vender: Vender?, context: Context, entryList: String?) =
        addFeatureHistory(feature, vender, context, entryList)

    fun removeHistory(feature: Feature, context: Context) = removeHistoryFeature(feature, context)

    /**
     * Reading an article is recorded as a history entry; saveReadArticle and addHistory do the
     * same thing.
     */
    fun saveReadArticle(article: Article, vender: Vender?, context: Context, entryList: String?) =
        addArticleHistory(article, vender, context, entryList)

    fun saveReadFeature(feature: Feature, vender: Vender?, context: Context, entryList: String?) =
        addFeatureHistory(feature, vender, context, entryList)

    /**
     * Hiding stores the id in NotInterested.cache.
     */
    fun hideArticle(id: Int, context: Context) = addNotInterested(id, context)

    /**
     * Each of these getters rereads its file on every call.
     */
    fun getKeywordsAndBlogs(context: Context) = loadKeywordAndBlogIconFollowed(context)

    fun getKeywordAndBlogArticles(context: Context) = loadKeywordAndBlogArticles(context)

    fun getFollowedKeywords(context: Context) = loadTopicKeywords(context)

    fun removeBookmark(article: Article, context: Context) = removeBookmarkItem(article, context)

    fun removeFavorite(article: Article, context: Context) = removeFavoriteArticle(article, context)

    fun removeFavorite(feature: Feature, context: Context) = removeFavoriteFeature(feature, context)

    fun addFavorite(article: Article, vender: Vender?, context: Context) =
        addFavoriteArticle(article, vender, context)

    fun addFavorite(feature: Feature, vender: Vender?, context: Context) =
        addFavoriteFeature(feature, vender, context)

    fun removeArticleHistory(article: Article, context: Context) = removeHistoryArticle(article, context)

    fun removeFeatureHistory(feature: Feature, context: Context) = removeHistoryFeature(feature, context)

    fun reloadHistory(context: Context) = refreshHistory(context)

    /**
     * Passes the callback straight through; the load may reorder and rewrite status.json.
     */
    fun getBookmarks(context: Context?, callback: ((List<Articles>) -> Unit)? = null) =
        loadBookmarks(context, callback)

    fun getFavorites(context: Context?, callback: ((List<Articles>) -> Unit)? = null) =
        loadFavorites(context, callback)

    /**
     * These three names cover the two checks, and each one rereads status.json.
     */
    fun bookmarkStatusFlg(context: Context, obj: Any): Boolean = isBookmark(context, obj)

    fun isBookmarked(context: Context, obj: Any): Boolean = isBookmark(context, obj)

    fun favoriteStatusFlg(context: Context, obj: Any): Boolean = isFavorite(context, obj)

    /** Marks the item read and moves the fixed positions, as the library lists do on opening. */
    fun markAsOpened(obj: Any?, context: Context, isQuery: Boolean = false) =
        sortArticles2(obj, context, isQuery)

    /**
     * Serializes the whole list for type and overwrites its file, so after a successful write the
     * file mirrors memory. Favorite and Bookmark write the same list to the same file. Only
     * IOException is caught, so Moshi serialization errors propagate to the caller.
     */
    private fun persistCache(type: CacheType, context: Context) {
        var file: String = ""
        var items: MutableList<*>? = null

        when (type) {
            CacheType.History -> {
                file = context.filesDir.toString() + "/history.json"
                items = historyList
            }
            CacheType.Favorite -> {
                file = context.filesDir.toString() + "/status.json"
                items = statusArticles
            }
            CacheType.Bookmark -> {
                file = context.filesDir.toString() + "/status.json"
                items = statusArticles
            }
            CacheType.Channel -> {
                file = context.filesDir.toString() + "/channel.json"
                items = channels
            }
            CacheType.BookmarkHistory -> {
                file = context.filesDir.toString() + "/bookmark_history.json"
                items = bookmarkHistory
            }
            CacheType.Stories -> {
                file = context.filesDir.toString() + "/stories_history.json"
                items = stories
            }
            CacheType.KeywordAndBlogIconFollowed -> {
                file = context.filesDir.toString() + "/keyword_and_blog_icon_followed.json"
                items = keywordsAndBlogs
            }
            CacheType.TopicKeyword -> {
                file = context.filesDir.toString() + "/topic_keyword.json"
                items = topicKeywords
            }
            CacheType.RankingBlog -> {
                file = context.filesDir.toString() + "/ranking_blog.json"
                items = rankingBlogs
            }
            CacheType.KeywordAndBlogArticles -> {
                file = context.filesDir.toString() + "/keyword_and_blog_articles.json"
                items = keywordAndBlogArticles
            }
            else -> {

            }
        }

        try {
            // A new Moshi instance is built on every save.
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val adapter: JsonAdapter<List<*>> = moshi.adapter(List::class.java)
            val json = adapter.toJson(items)
            File(file).writeText(json)
        } catch (e: IOException) {
            Timber.e("error failed to save: ${e.message}")
        }
    }
}
