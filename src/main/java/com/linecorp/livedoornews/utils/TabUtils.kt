/*
 * Builds, persists and reconciles the ordered list of news tabs (SortLabel entries) and the
 * time-limited keyword tabs that feed into it. Two in-memory lists, the saved tab order and the
 * keyword tabs, are loaded from DownloadCache by init. init also migrates the stored layout
 * according to a version entry. Both lists are written back as JSON through saveSortLabels and
 * saveKeywordTabs. Fixed catalogues of labels are rebuilt from string and integer resources on
 * every call, and isUnlisted and mergeLabels compare stored labels against them by title, topicsId
 * and keywordId. getKeywordLabels, getDefaultLabels and mergeLabels read keywordTabs, so init or
 * saveKeywordTabs has to run before them.
 */
package com.linecorp.livedoornews.utils

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.KeywordTab
import com.linecorp.livedoornews.data.SortLabel
import java.util.Date
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import timber.log.Timber

object TabUtils {
    /**
     * In-memory copy of the saved tab order. saveSortLabels and init replace the whole list, and
     * getSortLabels and savedLabels return it as it is. The label objects in it are mutable:
     * activateDefaultTabs and the version 1 migration change them in place.
     */
    private var sortLabels: List<SortLabel> = listOf()
    /**
     * Keyword tabs currently in use. init keeps only those whose endTime lies in the future, but
     * saveKeywordTabs stores whatever it is given. getKeywordLabels, getDefaultLabels and
     * mergeLabels all read this list.
     */
    private var keywordTabs: List<KeywordTab> = listOf()

    /**
     * ソートラベルのリストをJson文字列に変換する
     * @return String
     */
    private fun labelsToJson(listSortLabel: List<SortLabel>): String {
        // An empty list returns the literal "[]" without calling the serializer. Either branch
        // hands the cache a JSON array, which init decodes back to a list.
        var label = "[]"

        if (listSortLabel.isNotEmpty()) {
            label = Json.encodeToString(ListSerializer(SortLabel.serializer()), listSortLabel)
            Timber.d("TabUtils getTabLabelJson : %s", label)
        } else {
            Timber.d("TabUtils getTabLabelJson : %s", label)
        }

        return label
    }

    /**
     * キーワードタブのリストをJson文字列に変換する
     * @return String
     */
    private fun keywordTabsToJson(items: List<KeywordTab>): String {
        // Works like labelsToJson: empty input yields "[]", anything else is encoded with the
        // KeywordTab serializer, and the result is logged either way.
        var json = "[]"

        if (items.isNotEmpty()) {
            json = Json.encodeToString(ListSerializer(KeywordTab.serializer()), items)
            Timber.d("TabUtils getKeywordTabsJson : %s", json)
        } else {
            Timber.d("TabUtils getKeywordTabsJson : %s", json)
        }

        return json
    }

    /**
     * 基本ラベルを返す
     * @return List<SortLabel>
     */
    fun getBasicTabLabels(): List<SortLabel> {
        // Five inactive labels with positions 1 to 5. They are the first five entries of
        // getMainTabLabels, in the same order and with the same positions. Every call reads the
        // resources again and returns a new list.
        val list = mutableListOf<SortLabel>()
        val order = 1

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_main
                ),
                AppResources.getString(
                    R.string.tab_sub_title_main
                ),
                false, order, AppResources.getInteger(
                    R.integer.topic_id_today
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_entertainment
                ),
                AppResources.getString(
                    R.string.tab_sub_title_entertainment
                ),
                false, 2, AppResources.getInteger(
                    R.integer.topic_id_entertainment
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_domestic
                ),
                AppResources.getString(
                    R.string.tab_sub_title_domestic
                ),
                false, 3, AppResources.getInteger(
                    R.integer.topic_id_domestic
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_world
                ),
                AppResources.getString(
                    R.string.tab_sub_title_world
                ),
                false, 4, AppResources.getInteger(
                    R.integer.topic_id_world
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_economy
                ),
                AppResources.getString(
                    R.string.tab_sub_title_economy
                ),
                false, 5, AppResources.getInteger(
                    R.integer.topic_id_economy
                )
            )
        )

        return list
    }

    /**
     * 通常タブのラベルを返す
     * @return List<SortLabel>
     */
    fun getMainTabLabels(): List<SortLabel> {
        // The nine fixed category tabs, inactive and numbered 1 to 9. isUnlisted and getAllLabels
        // treat these as known, so mergeLabels never discards a stored label that equals one of
        // them by title, topicsId and keywordId as unlisted.
        val list = mutableListOf<SortLabel>()
        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_main
                ),
                AppResources.getString(
                    R.string.tab_sub_title_main
                ),
                false, 1, AppResources.getInteger(
                    R.integer.topic_id_today
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_entertainment
                ),
                AppResources.getString(
                    R.string.tab_sub_title_entertainment
                ),
                false, 2, AppResources.getInteger(
                    R.integer.topic_id_entertainment
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_domestic
                ),
                AppResources.getString(
                    R.string.tab_sub_title_domestic
                ),
                false, 3, AppResources.getInteger(
                    R.integer.topic_id_domestic
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_world
                ),
                AppResources.getString(
                    R.string.tab_sub_title_world
                ),
                false, 4, AppResources.getInteger(
                    R.integer.topic_id_world
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_economy
                ),
                AppResources.getString(
                    R.string.tab_sub_title_economy
                ),
                false, 5, AppResources.getInteger(
                    R.integer.topic_id_economy
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_sports
                ),
                AppResources.getString(
                    R.string.tab_sub_title_sports
                ),
                false, 6, AppResources.getInteger(
                    R.integer.topic_id_sports
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_trend
                ),
                AppResources.getString(
                    R.string.tab_sub_title_trend
                ),
                false, 7, AppResources.getInteger(
                    R.integer.topic_id_trend
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_girls
                ),
                AppResources.getString(
                    R.string.tab_sub_title_girls
                ),
                false, 8, AppResources.getInteger(
                    R.integer.topic_id_girls
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_summary
                ),
                AppResources.getString(
                    R.string.tab_sub_title_summary
                ),
                false, 9, AppResources.getInteger(
                    R.integer.topic_id_summary
                )
            )
        )

        return list
    }

    /**
     * キーワードタブのリスト作成
     * @return List<SortLabel>
     */
    fun getKeywordLabels(): List<SortLabel> {
        // Built from the in-memory keywordTabs. Before init or saveKeywordTabs has run, the result
        // holds only the two fixed trailing labels, at positions 1 and 2.
        val result = mutableListOf<SortLabel>()
        var position = 1

        for (tab in keywordTabs) {
            // A tab whose id is not an integer is skipped without using up a position. Example:
            // ids "10", "x", "12" give keyword labels at positions 1 and 2, the summary blog label
            // at 3 and the feature label at 4.
            val keywordId = tab.id.toIntOrNull() ?: continue

            result.add(
                SortLabel(
                    tab.title,
                    tab.description,
                    false,
                    position++,
                    topicsId = 0,
                    keywordId = keywordId,
                )
            )
        }

        // Because position++ is a post-increment, position already holds the next free number
        // after the loop. The summary blog and feature labels take position and position + 1.
        result.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_summary_blog
                ),
                AppResources.getString(
                    R.string.tab_sub_title_summary_blog
                ),
                false,
                position,
                AppResources.getInteger(
                    R.integer.topic_id_summary_blog
                )
            ),
        )

        result.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_feature
                ),
                AppResources.getString(
                    R.string.tab_sub_title_feature
                ),
                false, position + 1, AppResources.getInteger(
                    R.integer.topic_id_feature
                )
            ),
        )

        return result
    }

    /**
     * ソートラベルリストを保存して保持しておく
     * @param items:List<SortLabel>
     */
    fun saveSortLabels(items: List<SortLabel>) {
        // Memory is updated before the cache write, so getSortLabels returns the new list even if
        // the write throws. The reference is kept as given, so later changes to the caller's list
        // or its labels also show up in sortLabels.
        sortLabels = items
        DownloadCache.putString(
            AppResources.getString(R.string.tab_sort_data),
            labelsToJson(items)
        )
    }

    /**
     * キーワードリストを保存して保持しておく
     * @param items:List<KeywordTab>
     */
    fun saveKeywordTabs(items: List<KeywordTab>) {
        // The list is stored unfiltered. The endTime filter applies only when init reads it back.
        keywordTabs = items
        DownloadCache.putString(
            AppResources.getString(R.string.tab_keyword_data),
            keywordTabsToJson(items)
        )
    }

    /**
     * ソートラベルリストを返す
     * @return List<SortLabel>
     */
    fun getSortLabels(): List<SortLabel> {
        // Returns the in-memory list, which is empty until init or saveSortLabels has run.
        return sortLabels
    }

    /**
     * ソートラベルリストを初期化
     */
    suspend fun init() {
        // A missing cache entry is treated as "[]". Any exception while reading or decoding leaves
        // sortLabels empty instead of propagating.
        sortLabels = try {
            val json = DownloadCache.getEntry(
                AppResources.getString(R.string.tab_sort_data)
            ) ?: "[]"

            Timber.d("TabUtils init tabs : %s", json)
            Json.decodeFromString(ListSerializer(SortLabel.serializer()), json).toList()
        } catch (e: Exception) {
            mutableListOf()
        }

        // Keyword tabs use the same fallback: a missing entry becomes "[]", and any exception
        // thrown while reading, decoding or filtering leaves the list empty.
        keywordTabs = try {
            val keywords = DownloadCache.getEntry(
                AppResources.getString(
                    R.string.tab_keyword_data
                )
            ) ?: "[]"
            Timber.d("TabUtils init keywords : %s", keywords)

            // endTimeを過ぎていないキーワードタブのみ使用する
            Json.decodeFromString(ListSerializer(KeywordTab.serializer()), keywords)
                .toList()
                .filter { tab ->
                    val endTime = DateUtils.parseDate(
                        tab.endTime,
                        AppResources.getString(R.string.date_time_format)
                    )
                    // A tab is dropped when its endTime cannot be parsed (a null result) or has
                    // already passed. The current time is taken afresh for each tab.
                    endTime != null && Date() < endTime
                }
                .toList()
        } catch (e: Exception) {
            mutableListOf()
        }

        // The version entry records which stored layout sortLabels has. It is read after both
        // lists are decoded, so the migration below works on the loaded labels.
        val versionRaw = DownloadCache.getEntry(
            AppResources.getString(R.string.tab_sort_data_version)
        )

        // 保存されたバージョンがない場合は0、数値でない場合は2として扱う
        val version = if (versionRaw == null) {
            0
        } else {
            try {
                // Example: a stored "1" parses to 1 and triggers renumbering below. " 1" or "abc"
                // throw here, are treated as 2, and skip migration.
                versionRaw.toInt()
            } catch (e: Exception) {
                2
            }
        }
        Timber.d("TabUtils init readVersion: %d", version)

        // A number other than 0, 1 and 2, such as 3, matches no branch and leaves the labels
        // untouched. The version entry is still overwritten with "2" below.
        when (version) {
            0 -> {
                // Version 0 also covers a first launch with no cache. sortLabels is then empty, so
                // activateDefaultTabs changes no label but still writes "[]" back to the cache.
                activateDefaultTabs()
            }
            1 -> {
                // Positions are rewritten in place on the existing label objects as a contiguous
                // 1-based sequence in stored order. For example, stored positions 1, 5, 9 become
                // 1, 2, 3.
                val temp = mutableListOf<SortLabel>()
                var index = 1
                for (label in sortLabels) {
                    label.position = index
                    temp.add(label)
                    index++
                }
                saveSortLabels(temp)
                sortLabels = temp
            }
            2 -> {
            }
        }

        // Writing "2" keeps the migration branches from running again on the next init. An
        // already-current version skips the write.
        if (version != 2) {
            DownloadCache.putString(
                AppResources.getString(R.string.tab_sort_data_version),
                "2"
            )
        }
    }

    /**
     * サマリタブと特集タブを有効にして保存する
     */
    fun activateDefaultTabs() {
        // Works on the in-memory sortLabels, so it depends on init having loaded them. Matching
        // labels are mutated in place, and the whole list is then saved with its order unchanged.
        val temp = mutableListOf<SortLabel>()
        for (label in sortLabels) {
            // Only labels with keywordId 0 are considered. A label is activated when its title and
            // its topicsId both equal the resource values for the summary tab or for the feature
            // tab; a label matching only one of the two values is left as it is.
            if (label.keywordId == 0) {
                if (label.title == AppResources.getString(
                        R.string.tab_name_summary
                    )
                    && label.topicsId == AppResources.getInteger(
                        R.integer.topic_id_summary
                    )
                ) {
                    label.isActive = true
                }

                if (label.title == AppResources.getString(
                        R.string.tab_name_feature
                    )
                    && label.topicsId == AppResources.getInteger(
                        R.integer.topic_id_feature
                    )
                ) {
                    label.isActive = true
                }
            }
            temp.add(label)
        }

        saveSortLabels(temp.toList())
    }

    /**
     * ラベルがメインタブかアクティブかチェックする
     * @param label:SortLabel
     * @return boolean
     */
    fun isMainLabel(label: SortLabel): Boolean {
        // Passes the label's fields to isMainLabelOrActive. The main tab counts whatever its
        // isActive flag says, and any other label counts only when it is active.
        return isMainLabelOrActive(
            label.title,
            label.topicsId,
            label.keywordId,
            label.isActive
        )
    }

    /**
     * 通常タブかアクティブタブかチェックする
     * @return boolean
     */
    fun isMainLabelOrActive(
        title: String,
        topicsId: Int,
        keywordId: Int,
        isActive: Boolean,
    ): Boolean {
        val flag = isMainTab(title, topicsId, keywordId)

        if (flag) return true

        return isActive
    }

    /**
     * メインタブかチェックする
     * @return boolean
     */
    fun isMainTab(title: String, topicsId: Int, keywordId: Int): Boolean {
        // All three conditions must hold. A label with a nonzero keywordId and the main title is
        // not the main tab, and neither is a label with the main title but another topicsId.
        if (keywordId == 0
            && title == AppResources.getString(R.string.tab_name_main)
            && topicsId == AppResources.getInteger(R.integer.topic_id_today)) {
            return true
        }

        return false
    }

    /**
     * ラベルが未リストかチェックする
     * @param label: SortLabel
     * @return boolean
     */
    fun isUnlisted(label: SortLabel): Boolean {
        // A label is unlisted when it matches none of the known catalogues: the main tabs, the
        // keyword-derived labels (which end with the summary blog and feature labels), the feature
        // label, the topics keyword label and every new-tab category. Matching goes through
        // isSameLabel, so subtitle, position and isActive play no part.
        var result = true
        getMainTabLabels().forEach { if (isSameLabel(it, label)) result = false }
        getKeywordLabels().forEach { if (isSameLabel(it, label)) result = false }
        // The index passed here has no effect, because isSameLabel ignores position.
        if (isSameLabel(createFeatureLabel(0), label)) result = false
        getTopicsKeywordLabels().forEach { if (isSameLabel(it, label)) result = false }
        getAllNewTabLabels().forEach { if (isSameLabel(it, label)) result = false }
        return result
    }

    /**
     * ２つのラベルが同じかどうかチェックする
     * @param p1:SortLabel
     * @param p2:SortLabel
     */
    fun isSameLabel(p1: SortLabel, p2: SortLabel): Boolean {
        // A tab's identity is its title plus topicsId plus keywordId. Subtitle, position and
        // isActive are ignored, so a reordered or toggled label still counts as the same tab.
        return p1.title == p2.title
                && p1.topicsId == p2.topicsId
                && p1.keywordId == p2.keywordId
    }

    /**
     * 全てのラベルを返す
     * @return List<SortLabel>
     */
    fun getAllLabels(): List<SortLabel> {
        // Concatenates the main, keyword (ending with summary blog and feature), topics keyword
        // and new-tab labels in that order. Positions restart at 1 within each part, and
        // duplicates are not removed.
        val labelAll = mutableListOf<SortLabel>()
        labelAll.addAll(getMainTabLabels())
        labelAll.addAll(getKeywordLabels())
        labelAll.addAll(getTopicsKeywordLabels())
        labelAll.addAll(getAllNewTabLabels())

        return labelAll
    }

    /**
     * マージされたラベルリストを返す
     * @params org:List<SortLabel>
     * @return List<SortLabel>
     */
    fun mergeLabels(org: MutableList<SortLabel>): List<SortLabel> {
        // org is the stored order, and this method mutates it by inserting any missing summary,
        // summary blog, keyword and topics keyword labels. baseItems is the subset isMainLabel
        // accepts, the main tab plus every active label, in stored order. Each insertion goes into
        // both lists, so the returned view and the saved list gain the same tabs.
        val baseItems = mutableListOf<SortLabel>()

        // 通常タブ生成
        org.forEach {
            // An inactive label other than the main tab stays in org, and so in the saved list,
            // but is left out of baseItems and the returned result.
            if (isMainLabel(it)) {
                baseItems.add(it)
            }
        }

        // Set whenever org gains a label, or a label is dropped or gets a new subtitle. The stored
        // list is saved at the end only when this is true.
        var isModified = false

        // 概要タブのラベルがない場合
        if (org.none {
                it.title == AppResources.getString(R.string.tab_name_summary)
        }) {
            // The summary label is created inactive and inserted at index 1, right after the first
            // entry. add(1, ...) on an empty list throws IndexOutOfBoundsException. Although
            // inactive, the label still goes into baseItems and therefore appears in the returned
            // list. The position 2 is replaced during renumbering.
            val summaryTab = createSummaryLabel(2)
            baseItems.add(1, summaryTab)
            org.add(1, summaryTab)
            isModified = true
        }

        // 全般ブログタブのラベルがない場合
        if (org.none {
                it.title == AppResources.getString(R.string.tab_name_summary_blog)
        }) {
            val summaryBlogTab = createBlogSummaryLabel(2)
            // TopicsKeywordがGirlsの直後にある場合、Girlsの後に追加する
            if (isGirlsFollowedByTopicsKeyword(baseItems)) {
                // The check runs on baseItems, and the index found there is also used for org.
                // Inserting at the topics keyword's index puts the blog label between the girls
                // and topics keyword tabs.
                val index = baseItems.indexOfFirst {
                    it.title == AppResources.getString(R.string.tab_name_topics_keyword)
                }
                baseItems.add(index, summaryBlogTab)
                org.add(index, summaryBlogTab)
            } else {
                // Otherwise the blog label is appended at the end of both lists.
                baseItems.add(summaryBlogTab)
                org.add(summaryBlogTab)
            }
            // Setting isActive on the label in org also changes the entry in baseItems, because
            // both lists hold the same summaryBlogTab object.
            org.forEach {
                if (it.title == AppResources.getString(R.string.tab_name_summary_blog)) {
                    it.isActive = true
                }
            }
            isModified = true
        }

        // キーワードラベルがない場合、追加
        keywordTabs.forEach {
            // A non-numeric id gives null, and no Int keywordId equals null. Such a tab is
            // therefore treated as missing and is added with keywordId 0.
            val keywordId: Int? = it.id.toIntOrNull()
            if (org.none { label ->
                    label.title == it.title && label.keywordId == keywordId
                }) {
                // New keyword labels start active with topicsId 0, so isMainLabel would accept
                // them. Each is inserted at index 1, so when several are missing the later tabs
                // end up ahead of the earlier ones. Example: missing tabs A then B give first
                // entry, B, A, and the rest.
                val label = SortLabel(
                    it.title,
                    it.description,
                    true,
                    2,
                    0,
                    keywordId ?: 0
                )
                baseItems.add(1, label)
                org.add(1, label)
                isModified = true
            }
        }

        // トピックスキーワードラベルがない場合
        if (org.none {
                it.title == AppResources.getString(R.string.tab_name_topics_keyword)
        }) {
            // baseItems and org get separate instances, each positioned after its own list's size.
            // For example, sizes 6 and 11 give positions 7 and 12; renumbering overwrites both.
            val topicsKeyTab = createTopicsKeywordLabel(baseItems.size + 1, true)
            baseItems.add(topicsKeyTab)
            org.add(createTopicsKeywordLabel(org.size + 1, true))
            isModified = true
        }

        // The two passes copy each list into new SortLabel objects with positions counted from 1,
        // so this step changes neither the input labels nor org. Known labels are copied with only
        // their position changed. Unlisted labels survive only if a current keyword tab has the
        // same title and an id string equal to their keywordId.
        var index = 1
        val resultItems: MutableList<SortLabel> = mutableListOf()
        val safeItems: MutableList<SortLabel> = mutableListOf()
        // main list
        baseItems.toList().forEach {
            // マージされたラベルリストのサブタイトルはキーワードタブ更新の場合ここで上書きする
            val newLabel = if (isUnlisted(it)) {
                // The id comparison is textual: keywordId 7 matches tab id "7" but not "07".
                val matchedTab = keywordTabs.firstOrNull { tab ->
                    it.title == tab.title && it.keywordId.toString() == tab.id
                }

                // 対応するkeywordTabが見つからない場合、スキップしてリストを更新
                // => isModified = true

                if (matchedTab == null) {
                    isModified = true
                    // Returning from the lambda skips this label without incrementing index, so
                    // the remaining labels stay contiguously numbered.
                    return@forEach
                }

                // A changed tab description becomes the label's new subtitle and marks the list
                // for saving.
                if (it.subTitle != matchedTab.description) {
                    isModified = true
                }

                SortLabel(it.title, matchedTab.description, it.isActive, index, it.topicsId, it.keywordId)
            } else {
                SortLabel(it.title, it.subTitle, it.isActive, index, it.topicsId, it.keywordId)
            }

            resultItems.add(newLabel)
            index++
        }

        // The second pass applies the same rules to org. Its copies go to safeItems, which is
        // persisted, while resultItems from baseItems is returned.
        index = 1
        // stored list
        org.toList().forEach {

            val newLabel = if (isUnlisted(it)) {
                val matchedTab = keywordTabs.firstOrNull { tab ->
                    it.title == tab.title && it.keywordId.toString() == tab.id
                }

                if (matchedTab == null) {
                    isModified = true
                    return@forEach

                }

                if (it.subTitle != matchedTab.description) {
                    isModified = true
                }

                SortLabel(it.title, matchedTab.description, it.isActive, index, it.topicsId, it.keywordId)
            } else {
                SortLabel(it.title, it.subTitle, it.isActive, index, it.topicsId, it.keywordId)
            }

            safeItems.add(newLabel)
            index++
        }

        // Saving only on change avoids a cache write on every call. When it does save, the full
        // stored order, inactive tabs included, is persisted rather than the filtered view.
        if (isModified) {
            saveSortLabels(safeItems)
        }

        // Returns the main-plus-active view in baseItems order with positions 1 to n, including
        // any inactive summary label inserted above.
        return resultItems
    }

    /**
     * 概要ブログラベルを返す
     * @params position:Int
     * @return SortLabel
     */
    private fun createBlogSummaryLabel(position: Int): SortLabel {
        // The label is inactive. Its only caller, mergeLabels, passes position 2, which is
        // overwritten during renumbering.
        return SortLabel(
            AppResources.getString(R.string.tab_name_summary_blog),
            AppResources.getString(
                R.string.tab_sub_title_summary_blog
            ),
            false, position, AppResources.getInteger(
                R.integer.topic_id_summary_blog
            )
        )
    }

    /**
     * 新しいタブ用の簡易ラベルリストを返す
     * @return List<SortLabel>
     */
    fun getSimpleNewTabLabels(): List<SortLabel> {
        // Five new-tab categories numbered 1 to 5. Each subtitle is the category name followed by
        // the new_tab_detail text, and topicsId is read from the category's integer resource.
        val list = mutableListOf<SortLabel>()
        var order = 1
        listOf(
            NewTabItem(R.string.new_tab_name_government, R.integer.category_id_government),
            NewTabItem(R.string.new_tab_name_gadget, R.integer.category_id_gadget),
            NewTabItem(R.string.new_tab_name_baseball, R.integer.category_id_baseball),
            NewTabItem(R.string.new_tab_name_movie, R.integer.category_id_movie),
            NewTabItem(R.string.new_tab_name_lifestyle, R.integer.category_id_lifestyle)
        ).forEach {
            list.add(
                SortLabel(
                    AppResources.getString(it.titleRes),
                    AppResources.getString(
                        it.titleRes
                    )
                        .plus(
                            AppResources.getString(
                                R.string.new_tab_detail
                            )
                        ),
                    false,
                    order++,
                    AppResources.getInteger(
                        it.topicId
                    )
                )
            )
        }

        return list
    }

    /**
     * 新しいタブ用ラベルリストを返す
     * @return List<SortLabel>
     */
    fun getAllNewTabLabels(): List<SortLabel> {
        // The full new-tab catalogue of 29 categories, numbered 1 to 29 in the order listed and
        // built like getSimpleNewTabLabels. It contains all five categories of that list, but
        // mostly at different positions.
        val list = mutableListOf<SortLabel>()
        var order = 1
        listOf(
            NewTabEntry(R.string.new_tab_name_government, R.integer.category_id_government),
            NewTabEntry(R.string.new_tab_name_korea, R.integer.category_id_korea),
            NewTabEntry(R.string.new_tab_name_china, R.integer.category_id_china),
            NewTabEntry(R.string.new_tab_name_it, R.integer.category_id_it),
            NewTabEntry(R.string.new_tab_name_gadget, R.integer.category_id_gadget),
            NewTabEntry(R.string.new_tab_name_tv, R.integer.category_id_tv),
            NewTabEntry(R.string.new_tab_name_animation, R.integer.category_id_animation),
            NewTabEntry(R.string.new_tab_name_game, R.integer.category_id_game),
            NewTabEntry(R.string.new_tab_name_movie, R.integer.category_id_movie),
            NewTabEntry(R.string.new_tab_name_music, R.integer.category_id_music),
            NewTabEntry(R.string.new_tab_name_book, R.integer.category_id_book),
            NewTabEntry(
                R.string.new_tab_name_korean_pop_culture,
                R.integer.category_id_korean_pop_culture
            ),
            NewTabEntry(R.string.new_tab_name_baseball, R.integer.category_id_baseball),
            NewTabEntry(
                R.string.new_tab_name_world_baseball,
                R.integer.category_id_world_baseball
            ),
            NewTabEntry(R.string.new_tab_name_soccer, R.integer.category_id_soccer),
            NewTabEntry(R.string.new_tab_name_j_league, R.integer.category_id_j_league),
            NewTabEntry(
                R.string.new_tab_name_soccer_international,
                R.integer.category_id_soccer_international
            ),
            NewTabEntry(
                R.string.new_tab_name_world_soccer,
                R.integer.category_id_world_soccer
            ),
            NewTabEntry(R.string.new_tab_name_tennis, R.integer.category_id_tennis),
            NewTabEntry(R.string.new_tab_name_golf, R.integer.category_id_golf),
            NewTabEntry(R.string.new_tab_name_fighting_sport, R.integer.category_id_fighting_sport),
            NewTabEntry(R.string.new_tab_name_wrestling, R.integer.category_id_wrestling),
            NewTabEntry(R.string.new_tab_name_horse_racing, R.integer.category_id_horse_racing),
            NewTabEntry(R.string.new_tab_name_car, R.integer.category_id_car),
            NewTabEntry(R.string.new_tab_name_health, R.integer.category_id_health),
            NewTabEntry(R.string.new_tab_name_life, R.integer.category_id_life),
            NewTabEntry(
                R.string.new_tab_name_fashion_beatuty,
                R.integer.category_id_fashion_beauty
            ),
            NewTabEntry(R.string.new_tab_name_lifestyle, R.integer.category_id_lifestyle),
            NewTabEntry(R.string.new_tab_name_love, R.integer.category_id_love),
        ).forEach {
            list.add(
                SortLabel(
                    AppResources.getString(it.titleRes),
                    AppResources.getString(
                        it.titleRes
                    )
                        .plus(
                            AppResources.getString(
                                R.string.new_tab_detail
                            )
                        ),
                    false,
                    order++,
                    AppResources.getInteger(
                        it.topicId
                    )
                )
            )
        }

        return list
    }

    /**
     * タブ作成に必要なデータクラス
     */
    class NewTabItem(val titleRes: Int, val topicId: Int) {
        /**
         * 文字列で確認する場合に使用
         */
        override fun toString(): String {
            // Produces the same text as NewTabEntry.toString, so the string does not show which of
            // the two types an object is.
            return "NewTab(title=$titleRes, topic_id=$topicId)"
        }

        /**
         * 特定のプロパティを比較する場合に使用(同値の判定)
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            // Equality is type-specific: a NewTabEntry with the same fields never equals a
            // NewTabItem.
            if (other !is NewTabItem) {
                return false
            }

            if (titleRes != other.titleRes) return false
            if (topicId != other.topicId) return false

            return true
        }

        /**
         * ハッシュテーブルやハッシュマップなどで使うためのコードを生成する
         */
        override fun hashCode(): Int {
            // Combines both fields as 31 * titleRes + topicId, wrapping on Int overflow. For
            // example, titleRes 3 and topicId 4 give 97. equals compares the same two fields, so
            // equal items always hash alike.
            var result = titleRes
            result = 31 * result + topicId
            return result
        }
    }

    /**
     * タブ作成に必要なデータクラス
     */
    class NewTabEntry(val titleRes: Int, val topicId: Int) {
        /**
         * 文字列で確認する場合に使用
         */
        override fun toString(): String {
            return "NewTab(title=$titleRes, topic_id=$topicId)"
        }

        /**
         * 特定のプロパティを比較する場合に使用(同値の判定)
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            // Mirrors NewTabItem.equals: equality holds only between two NewTabEntry instances
            // with matching titleRes and topicId.
            if (other !is NewTabEntry) {
                return false
            }

            if (titleRes != other.titleRes) return false
            if (topicId != other.topicId) return false

            return true
        }

        /**
         * ハッシュテーブルやハッシュマップなどで使うためのコードを生成する
         */
        override fun hashCode(): Int {
            // Uses the same formula as NewTabItem, so an item and an entry with equal fields hash
            // alike while remaining unequal.
            var result = titleRes
            result = 31 * result + topicId
            return result
        }
    }

    /**
     * トピックスキーワードのラベルリストを返す
     * @return List<SortLabel>
     */
    fun getTopicsKeywordLabels(): List<SortLabel> {
        // A one-element list, so the topics keyword label can be concatenated and searched like
        // the other catalogues. The label is inactive at position 1.
        val items = mutableListOf<SortLabel>()

        items.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_topics_keyword
                ),
                AppResources.getString(
                    R.string.tab_sub_title_topics_keyword
                ),
                false, 1, AppResources.getInteger(
                    R.integer.topic_id_topics_keyword
                )
            )
        )

        return items
    }

    /**
     * ソートラベルのデフォルトリスト
     * @return List<SortLabel>
     */
    fun getDefaultLabels(): List<SortLabel> {
        // Every label built here is active, unlike the labels from the catalogue builders above.
        Timber.d("TabUtils call getDefaultLabel")

        val list = mutableListOf<SortLabel>()

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_main
                ),
                AppResources.getString(
                    R.string.tab_sub_title_main
                ),
                true, 1, AppResources.getInteger(
                    R.integer.topic_id_today
                )
            )
        )

        // Keyword tabs take positions from 2, directly after the main tab, and non-numeric ids are
        // skipped. Example with two valid tabs: main 1, keywords 2 and 3, entertainment 4 through
        // girls 10, summary blog 11, topics keyword 12, feature 13.
        var order = 2

        for (keyword in keywordTabs) {
            val keywordId = keyword.id.toIntOrNull() ?: continue

            list.add(
                SortLabel(
                    keyword.title,
                    keyword.description,
                    true,
                    order++,
                    0,
                    keywordId
                )
            )
        }

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_entertainment
                ),
                AppResources.getString(
                    R.string.tab_sub_title_entertainment
                ),
                true, order++, AppResources.getInteger(
                    R.integer.topic_id_entertainment
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_domestic
                ),
                AppResources.getString(
                    R.string.tab_sub_title_domestic
                ),
                true, order++, AppResources.getInteger(
                    R.integer.topic_id_domestic
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_world
                ),
                AppResources.getString(
                    R.string.tab_sub_title_world
                ),
                true, order++, AppResources.getInteger(
                    R.integer.topic_id_world
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_economy
                ),
                AppResources.getString(
                    R.string.tab_sub_title_economy
                ),
                true, order++, AppResources.getInteger(
                    R.integer.topic_id_economy
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_sports
                ),
                AppResources.getString(
                    R.string.tab_sub_title_sports
                ),
                true, order++, AppResources.getInteger(
                    R.integer.topic_id_sports
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_trend
                ),
                AppResources.getString(
                    R.string.tab_sub_title_trend
                ),
                true, order++, AppResources.getInteger(
                    R.integer.topic_id_trend
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_girls
                ),
                AppResources.getString(
                    R.string.tab_sub_title_girls
                ),
                true, order++, AppResources.getInteger(
                    R.integer.topic_id_girls
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_summary_blog
                ),
                AppResources.getString(
                    R.string.tab_sub_title_summary_blog
                ),
                true, order++, AppResources.getInteger(
                    R.integer.topic_id_summary_blog
                )
            )
        )

        // order is not incremented here. The feature label takes order + 1, so the numbering stays
        // contiguous.
        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_topics_keyword
                ),
                AppResources.getString(
                    R.string.tab_sub_title_topics_keyword
                ),
                true, order, AppResources.getInteger(
                    R.integer.topic_id_topics_keyword
                )
            )
        )

        list.add(
            SortLabel(
                AppResources.getString(
                    R.string.tab_name_feature
                ),
                AppResources.getString(
                    R.string.tab_sub_title_feature
                ),
                true, order + 1, AppResources.getInteger(
                    R.integer.topic_id_feature
                )
            )
        )

        return list
    }

    /**
     * Answers whether the topics keyword label sits directly after the girls label, by comparing
     * the first index of each title.
     */
    private fun isGirlsFollowedByTopicsKeyword(list: MutableList<SortLabel>): Boolean {
        val indexOfGirls = list.indexOfFirst {
            it.title == AppResources.getString(R.string.tab_name_girls)
        }

        val indexOfTopicsKeyword = list.indexOfFirst {
            it.title == AppResources.getString(R.string.tab_name_topics_keyword)
        }

        // indexOfFirst returns -1 when a title is absent. With no girls label and the topics
        // keyword at index 0, the difference is 0 - (-1) = 1, so the result is true. With both
        // absent, the difference is 0 and the result is false.
        return indexOfTopicsKeyword - indexOfGirls == 1
    }

    /**
     * サマリタブを作成
     * @param index:Int
     * @return SortLabel
     */
    fun createSummaryLabel(index: Int): SortLabel {
        // The label is inactive and its position is the given index. mergeLabels passes 2 and
        // renumbers afterwards.
        return SortLabel(
            AppResources.getString(R.string.tab_name_summary),
            AppResources.getString(R.string.tab_sub_title_summary),
            false,
            index,
            AppResources.getInteger(R.integer.topic_id_summary)
        )
    }

    /**
     * トピックスキーワードタブ
     * @param index:Int
     * @param isActive:Boolean
     * @return SortLabel
     */
    fun createTopicsKeywordLabel(index: Int, isActive: Boolean): SortLabel {
        // Unlike the other factories here, the caller chooses the active state. mergeLabels passes
        // true.
        return SortLabel(
            AppResources.getString(R.string.tab_name_topics_keyword),
            AppResources.getString(R.string.tab_sub_title_topics_keyword),
            isActive,
            index,
            AppResources.getInteger(R.integer.topic_id_topics_keyword)
        )
    }

    /**
     * ダイジェストタブのラベルを返す
     */
    fun createDigestLabel(index: Int): SortLabel {
        return SortLabel(
            AppResources.getString(R.string.tab_name_digest),
            AppResources.getString(R.string.tab_sub_title_digest),
            false, index, AppResources.getInteger(
                R.integer.topic_id_digest
            )
        )
    }

    /**
     * 特集タブのラベルを返す
     */
    fun createFeatureLabel(index: Int): SortLabel {
        // isUnlisted calls this with index 0 only to compare title, topicsId and keywordId, so the
        // index has no effect there.
        return SortLabel(
            AppResources.getString(
                R.string.tab_name_feature
            ),
            AppResources.getString(
                R.string.tab_sub_title_feature
            ),
            false, index, AppResources.getInteger(
                R.integer.topic_id_feature
            )
        )
    }

    /**
     * The names that the launch and the deep links use for the members above.
     */
    val savedLabels: List<SortLabel>
        get() = sortLabels

    val defaultLabels: List<SortLabel>
        @JvmName("defaultLabels") get() = getDefaultLabels()

    /**
     * Runs the same loading and migration as init and must likewise be called from a coroutine.
     */
    suspend fun load() = init()

    /**
     * Replaces the in-memory order and persists it, exactly as saveSortLabels does.
     */
    fun saveLabels(items: List<SortLabel>) = saveSortLabels(items)

    /** The saved order merged with the tabs that must exist: only main or active labels. */
    fun filterLabels(labels: List<SortLabel>): List<SortLabel> = mergeLabels(labels.toMutableList())

    /**
     * The label carries the topics keyword title, subtitle and topic id, with the given position
     * and active state.
     */
    fun createThemeLabel(index: Int, isActive: Boolean): SortLabel = createTopicsKeywordLabel(index, isActive)

    /**
     * The digest label is inactive, with the given index as its position.
     */
    fun createRegularNotificationLabel(index: Int): SortLabel = createDigestLabel(index)
}
