/*
 * Saves bookmarks, favourites, history, not-interested ids and excluded ids through ArticleStore
 * and DownloadCache, then reads them back to check that they return as saved. For the
 * not-interested and excluded ids, the check also covers the in-memory lists of ArticleUtils that
 * filter list items. Writes that land in the background are polled with waitFor before anything is
 * read back.
 */
package com.linecorp.livedoornews.utils

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Status
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** What the library and the lists keep in local files and preferences comes back as it was saved. */
@RunWith(RobolectricTestRunner::class)
class ArticleStoreTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Only the article id matters to the checks below; the other fields are left empty.
     */
    private fun cell(id: Int) = ArticlesNew(0, Article(id = id, title = "t$id"), null, null, true,
        null, null, null, null, null, null)

    @Test
    fun bookmarkFavouriteAndHistoryAreReadBackFromTheirFiles() {
        // The toggles set the flag before storing, as here.
        ArticleStore.addBookmark(Article(id = 101, title = "b", status = Status(true, false)), null, context)
        ArticleStore.addFavorite(Feature(201, null, "f", null, thumbURL = null, topicTime = null,
            status = Status(false, true)), null, context)
        ArticleStore.addHistory(Article(id = 102, title = "h"), null, context, null)

        var bookmarks = listOf<Int?>()
        var favourites = listOf<Int?>()
        var history = listOf<Int?>()
        // The assertions follow with no wait, so these loaders must call back before they return.
        ArticleStore.getBookmarks(context) { list -> bookmarks = list.map { it.article?.id } }
        ArticleStore.getFavorites(context) { list -> favourites = list.map { it.feature?.id } }
        ArticleStore.loadHistory(context) { list -> history = list.map { it.article?.id } }

        assertEquals(listOf(101), bookmarks)
        assertEquals(listOf(201), favourites)
        assertEquals(listOf(102), history)
    }

    @Test
    fun notInterestedArticleIsLeftOutOfListsAfterReload() {
        ArticleStore.addNotInterested(301, context)
        // Loading fills ArticleUtils.notInterestedIds, which buildListItem consults: the item for
        // 301 comes back null, and the one for 302 is built.
        ArticleStore.loadNotInterested(context) { ArticleUtils.notInterestedIds = it }

        assertNull(ArticleUtils.buildListItem(cell(301), true, null, null))
        assertNotNull(ArticleUtils.buildListItem(cell(302), true, null, null))
    }

    @Test
    fun deletedArticleStaysExcludedAcrossARestart() {
        DownloadCache.addExcludedArticle(401)
        val key = AppResources.getString(R.string.pref_exclude_list)
        // The exclusion reaches the store asynchronously, so poll the entry under that key until
        // it holds "401".
        waitFor { runBlocking { DownloadCache.getEntry(key) }?.contains("401") == true }

        // With the in-memory list cleared, 401 can only come back if InitialDataStore.load reads
        // it from the store.
        ArticleUtils.excludedIds = arrayListOf() // a new process starts with none
        InitialDataStore.load()
        waitFor { ArticleUtils.excludedIds.contains(401) }

        assertFalse(ArticleUtils.isValid(cell(401)))
        assertTrue(ArticleUtils.isValid(cell(402)))
    }

    /**
     * Polls every 20 ms for at most five seconds and returns quietly on timeout, leaving the
     * assertions that follow to report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(20)
    }
}
