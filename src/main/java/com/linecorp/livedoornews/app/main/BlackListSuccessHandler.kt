/*
 * Adds each blacklisted vendor ID from the response to ArticleUtils.excludedVenderIds, then saves
 * that whole collection through ArticleStore using the application context.
 */
package com.linecorp.livedoornews.app.main

import com.linecorp.livedoornews.data.BlackLlist
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ArticleUtils
import timber.log.Timber

internal class BlackListSuccessHandler(private val activity: MainActivity) :
    (BlackLlist) -> Unit {
    override fun invoke(blackLlist: BlackLlist) {
        try {
            Timber.d("httpGetBlackLists success list: %s", blackLlist.lists.toString())
            // If toInt throws for an item, control jumps to the catch, so later items and the save
            // are skipped while earlier additions stay in excludedVenderIds.
            blackLlist.lists.forEach { item ->
                ArticleUtils.excludedVenderIds.add(item.toInt())
            }
            // 永続化しておく
            ArticleStore.saveBlackList(
                ArticleUtils.excludedVenderIds,
                activity.applicationContext
            )
        } catch (e: Exception) {
            // Any exception from parsing or saving is only printed; nothing is reported back to
            // the activity.
            e.printStackTrace()
        }
    }
}
