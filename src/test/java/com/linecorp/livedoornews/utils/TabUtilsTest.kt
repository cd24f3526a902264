package com.linecorp.livedoornews.utils

import com.linecorp.livedoornews.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The tab order the user saves is what the next launch loads. */
@RunWith(RobolectricTestRunner::class)
class TabUtilsTest {

    private fun entry(id: Int) = runBlocking { DownloadCache.getEntry(AppResources.getString(id)) }

    @Test
    fun savedTabOrderComesBackOnTheNextLaunch() {
        runBlocking { TabUtils.load() } // the first launch, as MainActivity.startSetup does
        // The load writes the labels it read in the background: that write lands first, so it can't overwrite those saved here.
        val first = System.currentTimeMillis() + 5000
        while (entry(R.string.tab_sort_data) == null && System.currentTimeMillis() < first) Thread.sleep(20)
        val labels = TabUtils.defaultLabels.reversed().mapIndexed { i, label -> label.copy(position = i + 1) }
        assertTrue(labels.size > 1)
        TabUtils.saveLabels(labels)

        val end = System.currentTimeMillis() + 5000
        while ((entry(R.string.tab_sort_data_version) != "2" || entry(R.string.tab_sort_data)?.contains(labels[0].title) != true)
            && System.currentTimeMillis() < end) Thread.sleep(20)

        runBlocking { TabUtils.load() } // the next launch reads the store again
        assertEquals(labels, TabUtils.savedLabels)
    }
}
