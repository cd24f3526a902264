/*
 * Turns loaded keywords into keyword tabs, keeps only those whose display time parses and lies in
 * the future, saves the list and then triggers the activity's setup.
 */
package com.linecorp.livedoornews.app.main

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.KeywordTab
import com.linecorp.livedoornews.data.Keywords
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.utils.TabUtils as TabRepository
import java.util.Date

internal class KeywordsLoadedHandler(private val activity: MainActivity) : (Keywords) -> Unit {
    override fun invoke(it: Keywords) {
        val keywordTabs = mutableListOf<KeywordTab>()
        // Keywords with a null display_time are skipped entirely.
        it.keywords.forEach { keyword ->
            keyword.display_time?.let { displayTime ->
                val date = DateUtils.parseDate(
                    displayTime,
                    AppResources.getString(R.string.date_time_format)
                )
                // Date().compareTo(date) < 0 means now is before the display time; for example, a
                // display time one hour ahead is kept, while one already passed or a null parse
                // result is dropped.
                if (date != null && Date().compareTo(date) < 0) {
                    val keywordTab = KeywordTab(
                        keyword.id.toString(),
                        keyword.title ?: "",
                        keyword.description ?: "",
                        displayTime
                    )
                    keywordTabs.add(keywordTab)
                }
            }
        }
        // The list is saved even when empty, and saving happens before triggerStartSetup, as in
        // the failure handler.
        TabRepository.saveKeywordTabs(keywordTabs)
        activity.triggerStartSetup()
    }
}
