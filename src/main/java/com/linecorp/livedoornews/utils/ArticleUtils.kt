/*
 * Keeps the app's reading state in memory and uses it to filter, deduplicate and flag news items
 * before adapters show them. That state is the history entries, the not-interested, bookmark and
 * exclusion id lists, and a cached last-update time. Each wrapper type (Articles, ArticlesNew,
 * SocialRanking, ArticlesUnder) carries an article, a feature or both, and most methods use the
 * article's id when present and otherwise the feature's. Read marks come from ArticleStore's
 * history, bookmark ids are refilled through an ArticleStore callback, and the exclusion and
 * not-interested lists are public fields read at check time, so they must hold current values
 * before filtering. buildItemFor runs its checks in a fixed order (not-interested flags, empty
 * data, status flag, excluded venders, excluded ids, missing thumbnail), then marks the item read
 * and picks the cell type. The sync and applyStatusFlg methods copy a wrapper's status flag down
 * onto its article or feature so later part-level checks see it.
 */
package com.linecorp.livedoornews.utils

import timber.log.Timber
import android.content.Context
import android.content.SharedPreferences
import android.widget.TextView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article.ArticleAdapter
import app.article.outline.ArticleOutlineAdapter
import app.home.common.HomeAdapter
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticleDetailContent
import com.linecorp.livedoornews.data.ArticleUnder
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.ArticlesContentNew
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.ArticlesUnder
import com.linecorp.livedoornews.data.SocialRanking
import java.util.Date

/**
 * A Kotlin object, so every field below is a single process-wide copy shared by all callers.
 */
object ArticleUtils {

    /** The object itself, for callers that reach these members through an instance. */
    @JvmField
    val instance = this

    /**
     * Ids of one read entry; deduplicate compares only articleId against these, and an articleId
     * of 0 never matches.
     */
    data class HistoryItem(val articleId: Int, val categoryId: Int, val venderId: Int) {
        /**
         * Prints snake_case field names instead of the data-class default, e.g.
         * HistoryItem(article_id=5, category_id=2, vender_id=9).
         */
        override fun toString(): String {
            return "HistoryItem(article_id=$articleId, category_id=$categoryId, vender_id=$venderId)"
        }
    }

    /**
     * Opened lazily from the first non-null context given to getLastUpdate or saveLastUpdate and
     * reused after that; it stays null while only null contexts arrive.
     */
    private var prefs: SharedPreferences? = null

    /**
     * Read by deduplicate when isForList is true; the read checks elsewhere use
     * ArticleStore.getHistory() instead.
     */
    var historyItems: MutableList<HistoryItem> = arrayListOf()

    fun refreshHistory(context: Context) {
        ArticleStore.reloadHistory(context)
    }

    /**
     * Resets the title to full opacity first because the TextView may be recycled from a dimmed
     * row, then dims it to 0.35 if any history entry's article or feature id equals id.
     */
    fun applyReadAlpha(id: Int, articleTitle: TextView) {
        // 透明度適用
        articleTitle.alpha = 1.0f

        // Id 0 never dims, so items without a real id always look unread.
        if (id == 0) {
            return
        }
        // Keeps scanning after a match; every match sets the same alpha.
        ArticleStore.getHistory().forEach {
            if (it.article != null && id == it.article?.id ||
                it.feature != null && id == it.feature?.id) {
                articleTitle.alpha = 0.35f
            }
        }
    }

    // 履歴に含まれるかどうか
    fun isAlreadyRead(articles: Articles): Boolean {
        // The article id wins over the feature id; when both are null, id is null and equals any
        // history entry whose ids are also both null.
        val id = if (articles.article != null) articles.article?.id else articles.feature?.id
        var found = false
        ArticleStore.getHistory().forEach { hist ->
            val histId = if (hist.article != null) hist.article?.id else hist.feature?.id
            if (id == histId) {
                found = true
            }
        }
        return found
    }

    /**
     * Same id match as isAlreadyRead, but instead of returning a result it sets alreadyRead on
     * whichever part, article or feature, the wrapper carries.
     */
    fun markAlreadyRead(articles: Articles) {
        val id = if (articles.article != null) articles.article?.id else articles.feature?.id
        ArticleStore.getHistory().forEach { hist ->
            val histId = if (hist.article != null) hist.article?.id else hist.feature?.id
            if (id == histId) {
                if (articles.article != null) {
                    articles.article?.alreadyRead = true
                } else if (articles.feature != null) {
                    articles.feature?.alreadyRead = true
                }
            }
        }
    }

    /**
     * ArticlesNew counterpart of markAlreadyRead; buildItemFor calls it on each item that passes
     * its filters, so alreadyRead reflects history at build time and is never cleared here.
     */
    fun markArticleRead(articles: ArticlesNew) {
        val id = if (articles.article != null) articles.article?.id else articles.feature?.id
        ArticleStore.getHistory().forEach { hist ->
            val histId = if (hist.article != null) hist.article?.id else hist.feature?.id
            if (id == histId) {
                if (articles.article != null) {
                    articles.article?.alreadyRead = true
                } else if (articles.feature != null) {
                    articles.feature?.alreadyRead = true
                }
            }
        }
    }

    /**
     * Counts one more read in preferences and sets the review-confirm flag when the new count
     * equals any of the three configured thresholds; a null context skips both steps.
     */
    fun incrementReadingCount(context: Context?) {
        if (context != null) {
            // アプリのレビュー依頼
            // (インクリメントしたうえで照合)
            val readingCount = PreferenceUtils.getPreference(context, R.string.pref_reading_count, 0) + 1
            // For example, with a stored count of 4 and a low threshold of 5, readingCount is 5
            // and the flag is set; at 6 nothing matches and the flag keeps its old value.
            if (readingCount == AppResources.getInteger(R.integer.review_confirm_count_low) ||
                readingCount == AppResources.getInteger(R.integer.review_confirm_count_middle) ||
                readingCount == AppResources.getInteger(R.integer.review_confirm_count_high)) {
                PreferenceUtils.putPreference(context, R.string.pref_review_confirm, true)
            }
            // Written after the comparison, so the stored count always equals the value just
            // compared.
            PreferenceUtils.putPreference(context, R.string.pref_reading_count, readingCount)
        }
    }

    /**
     * The same read marking, applied to SocialRanking entries.
     */
    fun markRankingRead(articles: SocialRanking) {
        val id = if (articles.article != null) articles.article?.id else articles.feature?.id
        ArticleStore.getHistory().forEach { hist ->
            val histId = if (hist.article != null) hist.article?.id else hist.feature?.id
            if (id == histId) {
                if (articles.article != null) {
                    articles.article?.alreadyRead = true
                } else if (articles.feature != null) {
                    articles.feature?.alreadyRead = true
                }
            }
        }
    }

    var articles: MutableList<Articles> = arrayListOf()

    /** A category taken from the reading history for the home tab's recommendations. */
    data class HistoryEntry(val articleId: Int, val categoryId: Int, val venderId: Int)

    /**
     * historyCategories() returns this list itself, not a copy, so callers change this same list.
     */
    private val historyCategories: MutableList<HistoryEntry> = arrayListOf()

    /** The distinct categories of the latest history entries (at most 10), gathered by the home tab. */
    fun historyCategories(): MutableList<HistoryEntry> = historyCategories
    /**
     * Checked with contains by buildItemFor, updateNotInterested, markNotInterestedNew and
     * setLimitedFlags; one list holds both article and feature ids.
     */
    var notInterestedIds: List<Int> = listOf()
    /**
     * Rebuilt by activateBookmarks; buildItemFor copies membership into each item's isBookmarked.
     */
    var bookmarkIds: MutableList<Int> = arrayListOf()
    /**
     * Vender ids to hide; a vender id of 0 is never hidden, even when 0 is listed.
     */
    var excludedVenderIds: MutableList<Int> = arrayListOf()
    /**
     * Article or feature ids to hide; the filters skip id 0.
     */
    var excludedIds: MutableList<Int> = arrayListOf()
    val excludedWords: MutableList<String> = arrayListOf()
    /**
     * Cached Date that getLastUpdate overwrites in place.
     */
    private var lastUpdate = Date()

    val domains = listOf(
            "twitter.com",
            "instagram.com",
            "youtube.com",
            "nicovideo.jp",
            "tiktok.com",
            "abema.tv",
            "facebook.com",
            "wikipedia.org",
            "fc2.com",
            "t.co",
            "ameblo.jp",
            "pixiv.net",
            "note.com",
            "goo.ne.jp",
            "line.me",
            "5ch.net",
            "tabelog.com",
            "cookpad.com",
            "mercari.com",
            "nhk.or.jp",
            "anond.hatelabo.jp",
            "togetter.com",
            "qiita.com",
            "kyoko-np.net",
            "mhlw.go.jp"
    )

    /**
     * Returns the stored last-update time, or the current time when nothing is stored or no
     * preferences could be opened.
     */
    fun getLastUpdate(context: Context?): Date {
        if (prefs == null) {
            prefs = context?.getSharedPreferences("time", Context.MODE_PRIVATE)
        }
        // Read from the "time" preferences under a key taken from string resources; a missing key
        // and a null prefs both give 0.
        lastUpdate.time = prefs?.getLong(AppResources.getString(R.string.home_last_update), 0) ?: 0
        // 0 means never saved, so a fresh Date for now is returned instead of the epoch.
        if (lastUpdate.time == 0L) lastUpdate = Date()
        // The returned Date is the cached field itself, and the next call overwrites its time.
        return lastUpdate
    }

    // 最終更新日時を現在時刻で保存
    fun saveLastUpdate(context: Context?) {
        // Opens the preferences lazily, as getLastUpdate does; with a null context and no earlier
        // prefs, nothing is saved.
        if (prefs == null) {
            prefs = context?.getSharedPreferences("time", Context.MODE_PRIVATE)
        }
        prefs?.let {
            val editor = it.edit()
            editor.putLong(AppResources.getString(R.string.home_last_update), Date().time)
            // apply writes asynchronously: the value is visible in memory at once and reaches disk
            // later.
            editor.apply()
        }
    }

    /**
     * Only the cached Date changes; the saved preference is untouched, so the next getLastUpdate
     * reads the stored value again.
     */
    fun resetLastUpdate() {
        lastUpdate = Date()
    }

    // Articlesから重複を削除（IDで判定）
    fun removeDuplicateArticles(target: MutableList<ArticleAdapter.ListItem>): MutableList<ArticleAdapter.ListItem> {
        Timber.d("articleDuplicateCheck call")

        // Keeps the first item for each id, in input order; every item is compared with all items
        // kept so far.
        val result = mutableListOf<ArticleAdapter.ListItem>()
        for (item in target) {
            val id = getArticleId(item)
            var found = false
            result.forEach {
                val otherId = getArticleId(it)
                // Id 0 never counts as a duplicate, so items without an id are all kept; e.g. ids
                // 3, 0, 3, 0 give 3, 0, 0.
                if (otherId != 0 && otherId == id) {
                    found = true
                }
            }
            if (!found) {
                result.add(item)
            }
        }
        return result
    }

    // baseに含まれる記事を除外
    fun excludeBase(target: MutableList<ArticleAdapter.ListItem>, base: MutableList<ArticleAdapter.ListItem>): MutableList<ArticleAdapter.ListItem> {
        // Keeps target items whose id, article first and then feature, is absent from base; every
        // item's content in both lists must be Articles, or the cast throws ClassCastException.
        val result = mutableListOf<ArticleAdapter.ListItem>()
        for (item in target) {
            val a = item.content as Articles
            val id = if (a.article != null) a.article?.id else a.feature?.id
            var found = false
            for (other in base) {
                val b = other.content as Articles
                val id2 = if (b.article != null) b.article?.id else b.feature?.id
                if (id == id2) {
                    found = true
                }
            }
            if (!found) {
                result.add(item)
            }
        }
        return result
    }

    // 指定IDの記事をリストから除く
    fun removeArticleById(target: MutableList<ArticleAdapter.ListItem>, id: Int): MutableList<ArticleAdapter.ListItem> {
        // Returns a new list; items whose id is null always stay. Content must be Articles for the
        // cast to succeed.
        val result = mutableListOf<ArticleAdapter.ListItem>()
        for (item in target) {
            val a = item.content as Articles
            val articleId = if (a.article != null) a.article?.id else a.feature?.id
            if (articleId == null || articleId != id) {
                result.add(item)
            }
        }
        return result
    }

    // Articlesから重複を削除（IDで判定）
    fun removeDuplicateOutlines(target: MutableList<ArticleOutlineAdapter.CellItem>): MutableList<ArticleOutlineAdapter.CellItem> {
        Timber.d("searchDuplicateCheck call")

        // Same first-wins rule as removeDuplicateArticles, applied to outline cells; items with id
        // 0 are all kept.
        val result = mutableListOf<ArticleOutlineAdapter.CellItem>()
        for (item in target) {
            val id = getItemArticleId(item)
            var found = false
            result.forEach { other ->
                val otherId = getItemArticleId(other)
                if (otherId != 0 && otherId == id) {
                    found = true
                }
            }
            if (!found) {
                result.add(item)
            }
        }
        return result
    }

    // IDを取得する
    private fun getArticleId(o: ArticleAdapter.ListItem): Int {
        // The three item kinds read the same content fields; any other ListItem type, or content
        // with neither part, yields 0, which the callers treat as no id.
        if (o is ArticleAdapter.ArticleItem) {
            if (o.content.article != null) {
                return o.content.article?.id ?: 0
            } else if (o.content.feature != null) {
                return o.content.feature?.id ?: 0
            }
        } else if (o is ArticleAdapter.TopicItem) {
            if (o.content.article != null) {
                return o.content.article?.id ?: 0
            } else if (o.content.feature != null) {
                return o.content.feature?.id ?: 0
            }
        } else if (o is ArticleAdapter.FeatureItem) {
            if (o.content.article != null) {
                return o.content.article?.id ?: 0
            } else if (o.content.feature != null) {
                return o.content.feature?.id ?: 0
            }
        }
        return 0
    }

    /**
     * Outline version of getArticleId: the article id, else the feature id, else 0 for other cell
     * types.
     */
    private fun getItemArticleId(o: ArticleOutlineAdapter.CellItem): Int {
        var ret = 0
        if (o is ArticleOutlineAdapter.ArticleItem) {
            val a = o
            if (a.content.article != null) {
                ret = a.content.article?.id ?: 0
            } else if (a.content.feature != null) {
                ret = a.content.feature?.id ?: 0
            }
        } else if (o is ArticleOutlineAdapter.FeatureItem) {
            val a = o
            if (a.content.article != null) {
                ret = a.content.article?.id ?: 0
            } else if (a.content.feature != null) {
                ret = a.content.feature?.id ?: 0
            }
        }
        return ret
    }

    /**
     * Returns true for an excluded vender, a wrapper with neither article nor vender, an excluded
     * id, a status flag of false, or both ids equal to 0, checked in that order.
     */
    private fun isExcluded(articles: Articles): Boolean {
        Timber.d("searchExcludeResult call")
        // 除外ブラックリスト
        for (id in excludedVenderIds) {
            // Vender 0 uses continue rather than return, so the loop goes on through the remaining
            // listed ids.
            if (articles.vender?.id == id) {
                // 企業IDが0の場合は除外しない
                if (articles.vender?.id == 0) {
                    continue
                }
                Timber.d(
                    "endProcessing exclude black list id: %s (%s)",
                    when {
                        articles.article != null -> articles.article?.id
                        else -> articles.feature?.id
                    },
                    id
                )
                return true
            }
        }

        // ID・タイトル・企業がすべてないデータを除外
        if (articles.article == null) {
            // Reached only when there is no article, so this rejects wrappers that carry neither
            // an article nor a vender, even if they have a feature.
            if (articles.article?.title == null &&
                articles.vender == null) {
                return true
            }
        }
        // 除外ID
        // ID(0)の可能性を排除 - 記事
        if (articles.article?.id != 0) {
            // A null id never matches, because the list holds only Ints.
            if (excludedIds.contains(articles.article?.id)) {
                return true
            }
        }
        // ID(0)の可能性を排除 - 特集
        if (articles.feature?.id != 0) {
            if (excludedIds.contains(articles.feature?.id)) {
                return true
            }
        }
        // 記事ステータス
        if (articles.article != null && articles.article?.statusFlg == false) {
            Timber.d("exclude article status_flg: %s", articles.article?.statusFlg)
            return true
        }
        if (articles.feature != null && articles.feature?.statusFlg == false) {
            Timber.d("exclude article status_flg: %s", articles.feature?.statusFlg)
            return true
        }

        // データとして入っていないものを排除
        // ID(0)の可能性を排除
        if (articles.article?.id == 0 && articles.feature?.id == 0) {
            // Both ids must be exactly 0; a null side makes the test false, so a wrapper with only
            // an article of id 0 is kept.
            return true
        }

        return false
    }

    /**
     * Replaces bookmarkIds inside ArticleStore's callback, so the ids are current only after that
     * callback runs; a null context leaves the old ids in place.
     */
    fun activateBookmarks(context: Context?) {
        Timber.d("endProcessing #activateBookmarkStatus")

        if (context != null) {
            ArticleStore.loadBookmarks(context, callback = { newBookmarks ->
                bookmarkIds = arrayListOf()
                if (newBookmarks.isNotEmpty()) {
                    newBookmarks.forEach {
                        if (it.article != null) {
                            // A bookmarked article without an id adds 0.
                            bookmarkIds.add(it.article?.id ?: 0)
                        }
                        if (it.feature != null) {
                            bookmarkIds.add(it.feature?.id ?: 0)
                        }
                    }
                }
            })
        }
    }

    // 開発者向け記事タイプ表示
    fun setDebugTypes(content: ArticlesContentNew): ArticlesContentNew {
        // Tags each section's items with that section's label string, then copies it to the inner
        // article or feature through applyDebugType; null sections are skipped and the same
        // content object is returned.
        content.stocksArticles?.forEach {
            it.debugType = AppResources.getString(R.string.debug_type_stock)
            applyDebugType(it)
        }
        content.recommendsArticles?.forEach {
            it.debugType = AppResources.getString(R.string.debug_type_recommend)
            applyDebugType(it)
        }
        content.headlinesArticles?.forEach {
            it.debugType = AppResources.getString(R.string.debug_type_headline)
            applyDebugType(it)
        }
        content.headlinearchivesArticles?.forEach {
            it.debugType = AppResources.getString(R.string.debug_type_headline_archive)
            applyDebugType(it)
        }
        content.topicsArticles?.forEach {
            it.debugType = AppResources.getString(R.string.debug_type_topics)
            applyDebugType(it)
        }
        content.topicsarchivesArticles?.forEach {
            it.debugType = AppResources.getString(R.string.debug_type_topics_archive)
            applyDebugType(it)
        }
        content.featureArticles?.forEach {
            it.debugType = AppResources.getString(R.string.debug_type_feature_all)
            applyDebugType(it)
        }
        return content
    }

    /**
     * Builds an Article from the lighter ArticleUnder shape. A missing title or thumbnail becomes
     * an empty string, vender, type and debugType start null, and both flags start false; a null
     * input returns null.
     */
    fun toArticle(under: ArticleUnder?): Article? {
        if (under != null) {
            return Article(
                id = under.id,
                title = under.title.orEmpty(),
                publicDatetime = under.publicDatetime,
                thumbURL = under.thumbURL.orEmpty(),
                image = under.image,
                contentURL = under.contentURL,
                shareURL = under.shareURL,
                categoryId = under.categoryId,
                statusFlg = under.statusFlg,
                topicCategoryId = under.topicCategoryId,
                topicTime = "",
                status = under.status,
                vender = null,
                alreadyRead = false,
                isNotInterested = false,
                type = null,
                debugType = null
            )
        }
        return null
    }

    // 同じ記事・特集かどうか
    fun isSameArticle(articles1: ArticlesNew, articles2: ArticlesNew): Boolean {
        // Compares by the first wrapper's kind: if it has an article, only article ids are
        // compared, otherwise only feature ids; a first wrapper with neither part is never the
        // same.
        val article = articles1.article
        if (article != null) {
            val other = articles2.article
            return other != null && article.id == other.id
        }
        val feature = articles1.feature
        if (feature != null) {
            val other = articles2.feature
            return other != null && feature.id == other.id
        }
        return false
    }

    // vender以外のnullを除外
    fun isValid(origin: ArticlesNew): Boolean {
        // Checks in order: no article and no vender, status flag not true, excluded vender,
        // excluded non-zero id; any hit returns false.
        if (origin.article == null) {
            if (origin.article?.title == null &&
                origin.vender == null) {
                return false
            }
        }

        if (origin.article != null) {
            // statusFlg != true rejects both false and null, while isExcluded rejects only false.
            if (origin.article?.statusFlg != true) return false
        } else if (origin.feature != null) {
            if (origin.feature?.statusFlg != true) return false
        }

        for (id in excludedVenderIds) {
            if (origin.vender?.id == id) {
                // 企業IDが0の場合は除外しない
                if (origin.vender?.id == 0) continue
                return false
            }
        }

        // An id of 0 in excludedIds is ignored, so items with id 0 are never removed here.
        for (id in excludedIds) {
            if (origin.article?.id == id) {
                if (origin.article?.id != 0) return false
            }
            if (origin.feature?.id == id) {
                if (origin.feature?.id != 0) return false
            }
        }
        return true
    }

    /**
     * The same checks as isValid, applied to a SocialRanking.
     */
    fun isRankingValid(origin: SocialRanking): Boolean {
        if (origin.article == null) {
            if (origin.article?.title == null &&
                origin.vender == null) {
                return false
            }
        }

        if (origin.article != null) {
            if (origin.article?.statusFlg != true) return false
        } else if (origin.feature != null) {
            if (origin.feature?.statusFlg != true) return false
        }

        for (id in excludedVenderIds) {
            if (origin.vender?.id == id) {
                // 企業IDが0の場合は除外しない
                if (origin.vender?.id == 0) continue
                return false
            }
        }

        for (id in excludedIds) {
            if (origin.article?.id == id) {
                if (origin.article?.id != 0) return false
            }
            if (origin.feature?.id == id) {
                if (origin.feature?.id != 0) return false
            }
        }
        return true
    }

    // 重複と履歴済みの記事を除去
    fun filterDuplicates(articles: MutableList<ArticlesNew>?): MutableList<ArticlesNew>? {
        // Always runs the list variant, so items whose article id matches historyItems are removed
        // too.
        return deduplicate(true, articles)
    }

    /**
     * Shortcut for buildItemFor with isForList fixed to true, so the thumbnail and not-interested
     * exclusions can apply.
     */
    fun buildListItem(
        origin: ArticlesNew,
        canExcludeNotInterested: Boolean,
        history: MutableList<ArticlesNew>?,
        bookmark: MutableList<ArticlesNew>?,
        canUseSummary: Boolean = false,
        canExcludeMissingThumb: Boolean = false,
        canExcludeRead: Boolean = true
    ): HomeAdapter.CellItem? {
        return buildItemFor(
            isForList = true,
            origin = origin,
            canExcludeNotInterested = canExcludeNotInterested,
            history = history,
            bookmark = bookmark,
            canUseSummary = canUseSummary,
            canExcludeMissingThumb = canExcludeMissingThumb,
            canExcludeRead = canExcludeRead
        )
    }

    fun buildItemFor(
        isForList: Boolean,
        origin: ArticlesNew?,
        canExcludeNotInterested: Boolean,
        history: MutableList<ArticlesNew>?,
        bookmark: MutableList<ArticlesNew>?,
        canUseSummary: Boolean = false,
        canExcludeMissingThumb: Boolean = false,
        canExcludeRead: Boolean = true
    ): HomeAdapter.CellItem? {
        // Runs before any filter, even for items later dropped; isForList doubles as
        // updateNotInterested's canExclude, so non-list builds clear the flag.
        origin?.let { updateNotInterested(isForList, it) }

        // ID・タイトル・企業がすべてないデータを除外
        if (origin?.article?.id == null) {
            // With no article id, drops data that has neither a title nor a vender; a null origin
            // also returns here, because every chain on it is null.
            if (origin?.article?.title == null && origin?.vender == null) {
                Timber.d("endProcessing exclude all null")
                return null
            }
        }
        val an = origin ?: return null

        // 記事ステータス
        if (an.article != null) {
            // Only the part present is checked, article before feature; null is rejected just like
            // false.
            if (an.article?.statusFlg != true) {
                Timber.d("endProcessing exclude article status_flg: %s", an.article?.statusFlg)
                return null
            }
        } else if (an.feature != null) {
            if (an.feature?.statusFlg != true) {
                Timber.d("endProcessing exclude article status_flg: %s", an.feature?.statusFlg)
                return null
            }
        }

        // 除外ブラックリスト
        for (id in excludedVenderIds) {
            if (an.vender?.id == id) {
                // 企業IDが0の場合は除外しない
                if (an.vender?.id == 0) continue
                Timber.d(
                    "endProcessing exclude black list id: %s (%s)",
                    if (an.article != null) an.article?.id else an.feature?.id,
                    id
                )
                return null
            }
        }

        // 除外ID
        for (id in excludedIds) {
            if (an.article?.id == id) {
                if (an.article?.id != 0) {
                    Timber.d("endProcessing exclude excludeList id: %s", id)
                    return null
                }
            }
            if (an.feature?.id == id) {
                if (an.feature?.id != 0) {
                    Timber.d("endProcessing exclude excludeList id: %s", id)
                    return null
                }
            }
        }

        // サムネイルのないものを除外
        if (isForList && !canUseSummary && canExcludeMissingThumb) {
            // Runs only for list cells that are not summaries and only when the caller asks; the
            // item is dropped only when both thumbnail URLs are null.
            if (an.article?.thumbURL == null && an.feature?.thumbURL == null) {
                Timber.d(
                    "endProcessing exclude no thumbURL id: %s",
                    if (an.article != null) an.article?.id else an.feature?.id
                )
                return null
            }
        }

        // Marks alreadyRead from ArticleStore history only after every filter has passed.
        markArticleRead(an)

        // Starts null; an article cell and then, when a feature is present, a feature cell are
        // assigned in turn.
        var item: HomeAdapter.CellItem? = null
        if (an.article != null) {
            // 関心なしの記事は表示しない
            if (!(isForList && canExcludeRead && notInterestedIds.contains(an.article?.id))) {
                // Bookmark state is recomputed from bookmarkIds on every build; a null status
                // leaves nothing to set.
                an.article?.status?.isBookmarked = bookmarkIds.contains(an.article?.id)
                // canUseSummary picks SummaryItem, whichever part the wrapper carries.
                item = if (canUseSummary) {
                    HomeAdapter.SummaryItem(an)
                } else {
                    HomeAdapter.ArticleItem(an)
                }
            }
        }
        // A wrapper with both parts ends up as a feature cell, replacing the article cell built
        // above.
        if (an.feature != null) {
            // 関心なしの特集は表示しない
            if (isForList && canExcludeRead && notInterestedIds.contains(an.feature?.id)) {
                // Returns the article cell built above, or null, instead of a feature cell.
                return item
            }
            an.feature?.status?.isBookmarked = bookmarkIds.contains(an.feature?.id)
            item = if (canUseSummary) {
                HomeAdapter.SummaryItem(an)
            } else {
                HomeAdapter.FeatureItem(an)
            }
        }
        return item
    }

    // 関心なしフラグを設定（canExcludeがfalseなら解除）
    private fun updateNotInterested(canExclude: Boolean, an: ArticlesNew): ArticlesNew {
        // Unlike markNotInterestedNew, this also clears the flag: with canExclude false, or an id
        // not in notInterestedIds, isNotInterested becomes false.
        if (an.article != null && notInterestedIds.contains(an.article?.id) && canExclude) {
            an.article?.isNotInterested = true
            Timber.d("endProcessing isNotInterested true(article)")
        } else {
            an.article?.isNotInterested = false
        }
        if (an.feature != null && notInterestedIds.contains(an.feature?.id) && canExclude) {
            an.feature?.isNotInterested = true
            Timber.d("endProcessing isNotInterested true(feature)")
        } else {
            an.feature?.isNotInterested = false
        }
        return an
    }

    /**
     * Only ever sets isNotInterested to true; an existing true stays even after the id leaves
     * notInterestedIds.
     */
    fun markNotInterestedNew(target: ArticlesNew): ArticlesNew {
        if (target.article != null && notInterestedIds.contains(target.article?.id)) {
            target.article?.isNotInterested = true
            Timber.d("endProcessing isNotInterested true(article)")
        }
        if (target.feature != null && notInterestedIds.contains(target.feature?.id)) {
            target.feature?.isNotInterested = true
            Timber.d("endProcessing isNotInterested true(feature)")
        }
        return target
    }

    // 関心なしフラグを付けずに変換
    fun toArticlesNoFlags(under: ArticlesUnder): Articles {
        // Same conversion as convertUnder without setLimitedFlags, so the article keeps the false
        // isNotInterested that toArticle gives it and the feature keeps its own value.
        val articles = Articles(
            article = toArticle(under.article),
            feature = under.feature,
            vender = under.vender,
            advertisement = false,
            priorityFlg = false,
            topicTime = "",
        )
        return articles
    }

    fun isExcludedUnder(under: ArticlesUnder): Boolean {
        // Wraps the data in a temporary Articles so the private isExcluded checks can run on
        // ArticlesUnder input; the status check sees the flag that toArticle copied from the inner
        // ArticleUnder.
        return isExcluded(
            Articles(
                article = toArticle(under.article),
                feature = under.feature,
                vender = under.vender,
                advertisement = false,
                priorityFlg = false,
                topicTime = "",
            )
        )
    }

    /**
     * Converts and then sets isNotInterested from notInterestedIds; advertisement and priorityFlg
     * are always false and topicTime is empty.
     */
    fun convertUnder(under: ArticlesUnder): Articles {
        val articles = Articles(
            article = toArticle(under.article),
            feature = under.feature,
            vender = under.vender,
            advertisement = false,
            priorityFlg = false,
            topicTime = "",
        )
        setLimitedFlags(articles)
        return articles
    }

    /**
     * Articles counterpart of markNotInterestedNew: it only sets true and never clears.
     */
    private fun setLimitedFlags(articles: Articles): Articles {
        if (articles.article != null && notInterestedIds.contains(articles.article?.id)) {
            articles.article?.isNotInterested = true
            Timber.d("endProcessing isNotInterested true(article)")
        }
        if (articles.feature != null && notInterestedIds.contains(articles.feature?.id)) {
            articles.feature?.isNotInterested = true
            Timber.d("endProcessing isNotInterested true(feature)")
        }
        return articles
    }

    /**
     * Copies the wrapper's topicTime into every part present, so article and feature carry the
     * same value.
     */
    fun setTopicTime(articles: ArticlesNew): ArticlesNew {
        if (articles.article != null) {
            articles.article?.topicTime = articles.topicTime
        }
        if (articles.feature != null) {
            articles.feature?.topicTime = articles.topicTime
        }
        return articles
    }

    // statusFlgの立っている記事から重複を除去し、isForListなら履歴と同じ記事も除く
    fun deduplicate(isForList: Boolean, articles: MutableList<ArticlesNew>?): MutableList<ArticlesNew>? {
        // Keeps only wrappers whose statusFlg is true, dropping false and null; a null input ends
        // as an empty list, not null.
        val arrForStatus: MutableList<ArticlesNew>? = articles?.filter { it.statusFlg == true }?.toMutableList()
        // Logs the count kept and the count removed by the status filter.
        Timber.d("endProcessing duplicateCheck(total: %s\u3000statusFlg: %s)", arrForStatus?.size, (articles?.size ?: 0) - (arrForStatus?.size ?: 0))
        val uniques = mutableListOf<ArticlesNew>()
        arrForStatus?.forEach { a ->
            val articleId = a.article?.id
            // Article ids are compared only with article ids; a wrapper without an article id is
            // deduplicated by feature id instead, and one with neither id is dropped.
            if (articleId != null) {
                // id絡みのnullを排除
                var found = false
                uniques.forEach { u ->
                    val uniqueId = u.article?.id
                    if (uniqueId == a.article?.id) {
                        found = true
                    }
                }
                // Example: article ids 7 and 7 plus feature id 9 give [7, 9]; the first 7 wins.
                if (!found) {
                    uniques.add(a)
                }
            } else {
                a.feature?.id?.let {
                    var found = false
                    uniques.forEach { u ->
                        val uniqueId = u.feature?.id
                        if (uniqueId == a.feature?.id) {
                            found = true
                        }
                    }
                    if (!found) {
                        uniques.add(a)
                    }
                }
            }
        }
        // Non-list callers get the filtered, deduplicated list without the history pass.
        if (!isForList) {
            return uniques
        }
        // 履歴と同じ記事を除去
        val uniqueIsShown = mutableListOf<ArticlesNew>()
        uniques.forEach { item ->
            var isShown = false
            // Only article ids are matched against historyItems; features, and entries with
            // articleId 0, are never removed here.
            for (hit in historyItems) {
                val articleId = hit.articleId
                if (articleId != 0) {
                    if (item.article != null && item.article?.id == articleId) {
                        isShown = true
                    }
                }
            }
            if (!isShown) uniqueIsShown.add(item)
        }

        // Logs the result size, the number removed inside the list (which also counts wrappers
        // with no id) and the number removed by history.
        Timber.d(
                "endProcessing duplicateCheck(result: %s inner duplicate: %s same history: %s)",
                uniqueIsShown.size,
                (arrForStatus?.size ?: 0) - uniques.size,
                uniques.size - uniqueIsShown.size
        )

        return uniqueIsShown
    }

    /**
     * Like setTopicTime over a list, except that only one part is set: the article when present,
     * otherwise the feature.
     */
    fun setTopicTimes(articles: MutableList<ArticlesNew>?): MutableList<ArticlesNew>? {
        articles?.forEach {
            if (it.article != null) {
                Timber.d(
                        "ArticleUtils setTopicTime article: %s %s(%s)",
                        it.topicTime,
                        it.article?.title,
                        it.article?.id
                )
                it.article?.topicTime = it.topicTime
            } else if (it.feature != null) {
                Timber.d(
                        "ArticleUtils setTopicTime feature: %s %s(%s)",
                        it.topicTime,
                        it.feature?.title,
                        it.feature?.id
                )
                it.feature?.topicTime = it.topicTime
            }
        }
        return articles
    }

    // 速報記事にトピック時刻を設定
    fun setTopicTimesInContent(acn: ArticlesContentNew?): ArticlesContentNew? {
        // The same per-item rule as setTopicTimes, applied to the topics section only; every other
        // section is left as it is.
        acn?.topicsArticles?.forEach {
            if (it.article != null) {
                Timber.d(
                        "ArticleUtils setTopicTime article: %s %s(%s)",
                        it.topicTime,
                        it.article?.title,
                        it.article?.id
                )
                it.article?.topicTime = it.topicTime
            } else if (it.feature != null) {
                Timber.d(
                        "ArticleUtils setTopicTime feature: %s %s(%s)",
                        it.topicTime,
                        it.feature?.title,
                        it.feature?.id
                )
                it.feature?.topicTime = it.topicTime
            }
        }
        return acn
    }

    /**
     * Pushes each wrapper's statusFlg down into its parts for the total list and every section;
     * each field is reassigned the same list it held.
     */
    fun applyStatusFlgToAll(all: ArticlesContentNew): ArticlesContentNew {
        all.total = applyStatusFlg(all.total)
        all.stocksArticles = applyStatusFlg(all.stocksArticles)
        all.recommendsArticles = applyStatusFlg(all.recommendsArticles)
        all.headlinesArticles = applyStatusFlg(all.headlinesArticles)
        all.headlinearchivesArticles = applyStatusFlg(all.headlinearchivesArticles)
        all.topicsArticles = applyStatusFlg(all.topicsArticles)
        all.topicsarchivesArticles = applyStatusFlg(all.topicsarchivesArticles)
        all.featureArticles = applyStatusFlg(all.featureArticles)
        return all
    }

    /**
     * Copies the wrapper's debugType onto both parts, null included.
     */
    private fun applyDebugType(an: ArticlesNew): ArticlesNew {
        an.article?.debugType = an.debugType
        an.feature?.debugType = an.debugType
        return an
    }

    /**
     * A null wrapper statusFlg leaves the parts' own flags unchanged.
     */
    private fun applyStatusFlg(list: MutableList<ArticlesNew>?): MutableList<ArticlesNew>? {
        list?.forEach { an ->
            an.statusFlg?.let { it ->
                an.article?.statusFlg = it
                an.feature?.statusFlg = it
            }
        }
        return list
    }

    /**
     * Copies the detail wrapper's flag to its article and feature so later status checks on the
     * parts agree with the wrapper.
     */
    fun syncStatusFlg(org: ArticleDetailContent): ArticleDetailContent {
        if (org.articleUnder.article != null) {
            org.articleUnder.article?.statusFlg = org.articleUnder.statusFlg
        }
        if (org.articleUnder.feature != null) {
            org.articleUnder.feature?.statusFlg = org.articleUnder.statusFlg
        }
        return org
    }

    /**
     * Does nothing when statusFlg is null; otherwise sets the flag on both parts and also gives
     * the article the wrapper's vender when one is present.
     */
    fun syncArticleStatus(org: ArticlesNew): ArticlesNew {
        org.statusFlg?.let { flag ->
            if (org.article != null) {
                org.article?.statusFlg = flag
                if (org.vender != null) {
                    org.article?.vender = org.vender
                }
            }
            if (org.feature != null) {
                org.feature?.statusFlg = flag
            }
        }
        return org
    }

    // 状態変更
    fun syncRankingStatus(org: SocialRanking): SocialRanking {
        // Copies the ranking's flag without a null check, and a non-null vender to the article;
        // the feature gets only the flag.
        if (org.article != null) {
            org.article?.statusFlg = org.statusFlg
            if (org.vender != null) {
                org.article?.vender = org.vender
            }
        }
        if (org.feature != null) {
            org.feature?.statusFlg = org.statusFlg
        }
        return org
    }

    /**
     * Copies each entry's flag to both parts in place and returns the same list.
     */
    fun syncUnderStatusList(articlesUnder: MutableList<ArticlesUnder>): MutableList<ArticlesUnder> {
        articlesUnder.forEach {
            it.article?.statusFlg = it.statusFlg
            it.feature?.statusFlg = it.statusFlg
        }
        return articlesUnder
    }

    // 状態変更
    fun syncUnderStatus(org: ArticlesUnder): ArticlesUnder {
        // Single-entry version that also copies a non-null vender to the article, which
        // syncUnderStatusList does not.
        if (org.article != null) {
            org.article?.statusFlg = org.statusFlg
            if (org.vender != null) {
                org.article?.vender = org.vender
            }
        }
        if (org.feature != null) {
            org.feature?.statusFlg = org.statusFlg
        }
        return org
    }
}
