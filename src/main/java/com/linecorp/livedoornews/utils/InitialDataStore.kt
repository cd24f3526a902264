package com.linecorp.livedoornews.utils

import com.linecorp.livedoornews.app.main.LivedoorNews

/**
 * The local files that the launch reads into ArticleStore, through the Application's context:
 * reading history, story history, the blocked ids, the articles marked "not interested" and the
 * deleted (excluded) articles.
 */
object InitialDataStore {

    fun load() {
        val context = LivedoorNews.application ?: return
        ArticleStore.loadHistory(context)
        ArticleStore.loadStoryHistory(context)
        ArticleStore.loadBlackList(context)
        ArticleStore.loadNotInterested(context)
        DownloadCache.loadExcludeList()
    }
}
