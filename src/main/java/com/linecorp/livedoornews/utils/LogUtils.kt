/*
 * Builds tracking parameters and debug log lines for article and feature operations, bottom-menu
 * taps and scroll-to-top actions, turning tab indexes and operations into screen and click-target
 * strings from app resources. trackOperation and trackOperationEvent pick a click-target pair per
 * operation and pass it, with the article or feature, to buildTsParams, which assembles the
 * parameter map. sendArticleTrack and sendFeatureTrack feed sendTrackLog, which resolves screen,
 * tab and target from the tab index and logs them. trackTapEvent records the selected tab and
 * starts a delayed check of pendingScrollTrack, which scrollToTopAndTrack sets, so a scroll-to-top
 * within 300 ms of a tap suppresses that tap's debug line.
 */
package com.linecorp.livedoornews.utils

import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import app.category.CategoryFragment
import app.home.HomePagerFragment
import app.event.EventBus
import app.event.MainViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

object LogUtils {
    @JvmStatic
    var pendingScrollTrack = false
    /**
     * Starts at home_tab, so the very first tap on the home tab already counts as a repeated home
     * tap in setSelectedTab.
     */
    private var lastTabName: String? = "home_tab"
    /**
     * Holds the previously selected menu position until setSelectedTab replaces it. trackTapEvent
     * reads it first, so the logged screen is the one being left.
     */
    private var selectedTabPosition = R.id.bottom_menu_home


    /**
     * Each value except NONE maps to a click-target pair in trackOperationEvent. NONE reaches the
     * else branch and produces no parameters.
     */
    enum class TsOperation {
        FAVORITE_ADD,
        FAVORITE_DEL,
        BOOKMARK_ADD,
        BOOKMARK_DEL,
        NOT_INTERESTED,
        NOT_INTERESTED_COMMAND,
        NONE
    }

    /**
     * With isDebug false the map has screen, click target, id, type and the A/B-test JSON. With
     * isDebug true it also adds position, and when the item's topic category is nonzero and its
     * tab title differs from ts_click_tab_main, it adds specific type, topic id, tab and tab
     * index. It returns null when article and feature are both null or when building throws.
     * Article is checked before feature.
     */
    private fun buildTsParams(
        clickTargetParam: Pair<String, String>,
        article: Article?,
        feature: Feature?,
        position: Int,
        customSceneName: String,
        customCategoryName: String?,
        tsParams: TrackingParams,
        isDebug: Boolean
    ): Map<String, String>? {
        Timber.d("getContents screenName: %s, tabName: %s", customSceneName, customCategoryName)
        try {
            if (isDebug) {
                if (article != null) {
                    // A null topicCategoryId becomes 0, which selects the shorter debug map.
                    val categoryId = article.topicCategoryId ?: 0;
                    if (categoryId != 0
                        && CategoryFragment.getTabTitle(categoryId) != AppResources.getString(R.string.ts_click_tab_main)
                    ) {
                        return mapOf(
                            tsParams.screenParam(customSceneName),
                            clickTargetParam,
                            tsParams.articleIdParam(article.id.toString()),
                            tsParams.articleTypeParam(AppResources.getString(R.string.key_article)),
                            tsParams.positionParam(position.toString()),
                            tsParams.specificTypeParam(article.debugType ?: ""),
                            tsParams.topicIdParam(categoryId.toString()),
                            tsParams.tabParam(customCategoryName ?: CategoryFragment.getTabTitle(categoryId)),
                            tsParams.tabIndexParam(
                                if (customCategoryName != null) {
                                    // A given customCategoryName decides both tab and tab index.
                                    // Otherwise both come from the topic id; for example, a null
                                    // name with categoryId 5 uses getTabTitle(5) and
                                    // indexOfTopicId(5).
                                    CategoryFragment.indexOfTab(customCategoryName)
                                } else {
                                    CategoryFragment.indexOfTopicId(categoryId)
                                }
                            ),
                            AppResources.getString(R.string.ab_test_ts_title) to getAbTestJson()
                        )
                    } else {
                        return mapOf(
                            tsParams.screenParam(customSceneName),
                            clickTargetParam,
                            tsParams.articleIdParam(article.id.toString()),
                            tsParams.articleTypeParam(AppResources.getString(R.string.key_article)),
                            tsParams.positionParam(position.toString()),
                            AppResources.getString(R.string.ab_test_ts_title) to getAbTestJson()
                        )
                    }
                } else if (feature != null) {
                    // Same tab-title rule as the article branch, but the type is key_feature and
                    // topicCategoryId is used without a null default.
                    val categoryId = feature.topicCategoryId;
                    if (categoryId != 0
                        && CategoryFragment.getTabTitle(categoryId) != AppResources.getString(R.string.ts_click_tab_main)
                    ) {
                        return mapOf(
                            tsParams.screenParam(customSceneName),
                            clickTargetParam,
                            tsParams.articleIdParam(feature.id.toString()),
                            tsParams.articleTypeParam(AppResources.getString(R.string.key_feature)),
                            tsParams.positionParam(position.toString()),
                            tsParams.specificTypeParam(feature.debugType ?: ""),
                            tsParams.topicIdParam(categoryId.toString()),
                            tsParams.tabParam(customCategoryName ?: CategoryFragment.getTabTitle(categoryId)),
                            tsParams.tabIndexParam(
                                if (customCategoryName != null) {
                                    CategoryFragment.indexOfTab(customCategoryName)
                                } else {
                                    CategoryFragment.indexOfTopicId(categoryId)
                                }
                            ),
                            AppResources.getString(R.string.ab_test_ts_title) to getAbTestJson()
                        )
                    } else {
                        return mapOf(
                            tsParams.screenParam(customSceneName),
                            clickTargetParam,
                            tsParams.articleIdParam(feature.id.toString()),
                            tsParams.articleTypeParam(AppResources.getString(R.string.key_feature)),
                            tsParams.positionParam(position.toString()),
                            AppResources.getString(R.string.ab_test_ts_title) to getAbTestJson()
                        )
                    }

                }
            } else if (article != null) {
                // The non-debug maps leave out position, specific type, topic and tab fields.
                return mapOf(
                    tsParams.screenParam(customSceneName),
                    clickTargetParam,
                    tsParams.articleIdParam(article.id.toString()),
                    tsParams.articleTypeParam(AppResources.getString(R.string.key_article)),
                    AppResources.getString(R.string.ab_test_ts_title) to getAbTestJson()
                )
            } else if (feature != null) {
                return mapOf(
                    tsParams.screenParam(customSceneName),
                    clickTargetParam,
                    tsParams.articleIdParam(feature.id.toString()),
                    tsParams.articleTypeParam(AppResources.getString(R.string.key_feature)),
                    AppResources.getString(R.string.ab_test_ts_title) to getAbTestJson()
                )
            }
        } catch (e: java.lang.Exception) {
            // Any exception while building is printed, and control falls through to return null.
            e.printStackTrace()
        }
        return null
    }


    /**
     * Delegates with a null custom category name, so debug tab data is derived from the item's
     * topic id.
     */
    fun trackOperation(
        operation: TsOperation,
        article: Article?,
        feature: Feature?,
        position: Int,
        sceneName: String,
        tsEvent: TrackingParams,
        isDebug: Boolean
    ) {
        trackOperationEvent(
            operation,
            article,
            feature,
            position,
            sceneName,
            null,
            tsEvent,
            isDebug
        )
    }

    fun trackOperationEvent(
        operation: TsOperation,
        article: Article?,
        feature: Feature?,
        position: Int,
        sceneName: String,
        customCategoryName: String?,
        tsEvent: TrackingParams,
        isDebug: Boolean
    ) {
        // Maps the operation to the click_target value; NONE yields null and stops the method.
        val clickTargetParam = when (operation) {
            TsOperation.FAVORITE_ADD -> {
                tsEvent.clickTargetParam("add_favorite")
            }
            TsOperation.FAVORITE_DEL -> {
                tsEvent.clickTargetParam("delete_favorite")
            }
            TsOperation.BOOKMARK_ADD -> {
                tsEvent.clickTargetParam("add_read_later")
            }
            TsOperation.BOOKMARK_DEL -> {
                tsEvent.clickTargetParam("delete_read_later")
            }
            TsOperation.NOT_INTERESTED -> {
                tsEvent.clickTargetParam("not_intrested")
            }
            TsOperation.NOT_INTERESTED_COMMAND -> {
                tsEvent.clickTargetParam("not_intrested_command")
            }
            else -> null
        }
        // When both are passed, the article is used and the feature is ignored. When neither is
        // passed, nothing is built.
        clickTargetParam?.also {
            when {
                article != null -> {
                    buildTsParams(
                        it,
                        article,
                        null,
                        position,
                        sceneName,
                        customCategoryName,
                        tsEvent,
                        isDebug
                    )
                }
                feature != null -> {
                    buildTsParams(
                        it,
                        null,
                        feature,
                        position,
                        sceneName,
                        customCategoryName,
                        tsEvent,
                        isDebug
                    )
                }
            }
        }
    }


    /**
     * Posts TAP_SAME only when both the previous and the new tab names are home_tab, for example
     * when home is tapped twice. It then stores the new name and position for the next comparison.
     */
    private fun setSelectedTab(position: Int) {
        val tabName = MainActivity.bottomMenuTabNames[position]
        if (tabName == "home_tab" && lastTabName == "home_tab") {
            EventBus.post(MainViewEvent(MainViewEvent.Kind.TAP_SAME))
            Timber.d("LogUtils isSamePositionTap: true")
        }
        lastTabName = tabName
        selectedTabPosition = position
    }

    /**
     * body is passed through as the smooth flag. pendingScrollTrack is set unless the target's
     * params equal HOME_SCROLL_PASSED_REFRESH's params; the maps are compared with equals, not by
     * identity.
     */
    fun scrollToTopAndTrack(
        recyclerView: RecyclerView,
        body: Boolean,
        screen: ScreenType,
        clickTarget: ClickTargetType
    ) {
        Timber.d("doScrollAndTrack call")
        scrollToTop(recyclerView, body)
        if (clickTarget.params != ClickTargetType.HOME_SCROLL_PASSED_REFRESH.params) {
            pendingScrollTrack = true
        }
    }

    /**
     * smooth animates toward position 0, while the other path jumps there at once.
     */
    fun scrollToTop(recyclerView: RecyclerView, smooth: Boolean) {
        if (smooth) {
            recyclerView.smoothScrollToPosition(0)
            Timber.d("doScrollAndTrack smoothScrollToPosition")
        } else {
            recyclerView.scrollToPosition(0)
            Timber.d("doScrollAndTrack scrollToPosition")
        }
    }

    /**
     * A tabIndex of 11 or more is treated as the home screen: the tab name comes from the home
     * pager's selected page and the target from ARTICLE's params. Below 11, index 0 gives "search"
     * and every other index gives "library", with the target from getClickTarget. The method only
     * writes debug logs, and exceptions are printed, not thrown.
     */
    private fun sendTrackLog(
        tabIndex: Int,
        position: Int,
        articleId: String?,
        topicId: String?,
        articleType: String?,
        specificType: String?,
        vender: Vender?
    ) {
        try {
            val (screen: String?, tab: String?, target: String?) = if (tabIndex >= 11) {
                Triple(
                    AppResources.getString(R.string.ts_click_screen_home),
                    CategoryFragment.getScreenName(HomePagerFragment.selectedPosition),
                    ClickTargetType.ARTICLE.params[AppResources.getString(R.string.ts_click_target)]
                )
            } else {
                var screen = when (tabIndex) {
                    0 -> {
                        "search"
                    }
                    else -> {
                        "library"
                    }
                }
                Triple(
                    screen,
                    null,
                    getClickTarget(tabIndex)
                )
            }
            Timber.d(
                "LogUtils sendTrack(from: %s) screen: %s tab: %s " +
                    "target: %s id: %s position: %s type: %s topicid: %s specificType: %s",
                tabIndex,
                screen,
                tab,
                target,
                articleId,
                position,
                articleType,
                topicId,
                specificType
            )
            // The vender name is logged only when both vender and its name are non-null.
            vender?.name?.also {
                Timber.d("vender: %s", vender.name)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns "{}" when abTestRecommend is null or empty. Otherwise it returns an object with
     * ab_name from resources and ab_pattern set to abTestRecommend. The values are inserted into
     * the JSON text as they are.
     */
    fun getAbTestJson(): String {
        val abTestJson: String
        if (!TextUtils.isEmpty(MainActivity.abTestRecommend)) {
            abTestJson = "{" +
                "\"ab_name\":" +
                "\"${AppResources.getString(R.string.ab_test_recommend)}\"" +
                if (MainActivity.abTestRecommend != null) {
                    ", \"ab_pattern\"" +
                        ":\"${MainActivity.abTestRecommend}\"}"
                } else {
                    "}"
                }
            Timber.d("getAbTestJson : %s", abTestJson)
        } else {
            abTestJson = "{}"
            Timber.d("getAbTestJson : %s", abTestJson)
        }

        return abTestJson
    }

    /**
     * The pattern starts from abTestRecommend and is replaced by carouselItemType when
     * todayTabCarousel is true and carouselItemType is non-null. ab_name is always present, and
     * ab_pattern is left out when the pattern is null or empty, so this never returns "{}".
     */
    fun getAbTestPatternJson(): String {
        var abTestPattern: String? = ""
        if (MainActivity.abTestRecommend != null) {
            abTestPattern = MainActivity.abTestRecommend
        }
        MainActivity.todayTabCarousel?.also {
            if (it) {
                MainActivity.carouselItemType?.also {
                    abTestPattern = it
                }
            }
        }
        return "{" +
            "\"ab_name\":" +
            "\"${AppResources.getString(R.string.ab_test_recommend)}\"" +
            if (abTestPattern?.isNotEmpty() == true) {
                ", \"ab_pattern\"" +
                    ":\"$abTestPattern\"}"
            } else {
                "}"
            }
    }

    fun getScreenName(tabIndex: Int): String? {
        // The index is shifted by 11, so tabIndex 11 asks CategoryFragment for screen 0.
        return CategoryFragment.getScreenName(tabIndex - 11)
    }

    /**
     * Index 10 and above gives "preview" when the impression helper is enabled, and otherwise the
     * home screen string. Indexes 1 to 5, 6 and 8 look up click_target in ClickTargetType params,
     * which can be null. Index 9 gives the article-activity string. Index 0, 7 and negatives give
     * an empty string.
     */
    fun getClickTarget(tabIndex: Int): String? {
        return when {
            tabIndex >= 10 -> {
                if (ImpressionTracker.helper.isEnabled) {
                    "preview"
                } else {
                    AppResources.getString(R.string.ts_click_screen_home)
                }
            }
            else -> {
                when (tabIndex) {
                    1 -> ClickTargetType.HISTORY.params[AppResources.getString(R.string.ts_click_target)]
                    2 -> ClickTargetType.READ_LATER.params[AppResources.getString(R.string.ts_click_target)]
                    3 -> ClickTargetType.FAVORITE.params[AppResources.getString(R.string.ts_click_target)]
                    4 -> ClickTargetType.SEARCH_CATEGORY.params[AppResources.getString(R.string.ts_click_target)]
                    5 -> ClickTargetType.SEARCH_KEYWORD.params[AppResources.getString(R.string.ts_click_target)]
                    6, 8 -> ClickTargetType.CHANNEL_LIST.params[AppResources.getString(R.string.ts_click_target)]
                    9 -> AppResources.getString(R.string.ts_click_target_article_activity)
                    else -> ""
                }
            }
        }
    }

    /**
     * Passes the article type string from resources; the specific type is the caller's value,
     * which may be null.
     */
    fun sendArticleTrack(
        article: Article,
        vender: Vender?,
        tabIndex: Int,
        position: Int,
        specificType: String?
    ) {
        sendTrackLog(
            tabIndex,
            position,
            article.id.toString(),
            article.topicCategoryId.toString(),
            AppResources.getString(R.string.ts_click_target_article),
            specificType,
            vender
        )
    }

    /**
     * The feature type string fills both articleType and specificType.
     */
    fun sendFeatureTrack(feature: Feature, vender: Vender?, tab: Int, position: Int) {
        val articleId = feature.id.toString()
        val topicId = feature.topicCategoryId.toString()
        val articleType = AppResources.getString(R.string.ts_click_target_feature)
        val specificType = articleType
        sendTrackLog(
            tab,
            position,
            articleId,
            topicId,
            articleType,
            specificType,
            vender
        )
    }

    /**
     * The screen name is resolved from selectedTabPosition before setSelectedTab overwrites it. A
     * missing name falls back to key_home, and on home the screen is the home pager's current
     * page. The menu-tap event is sent at once; only the debug line waits.
     */
    fun trackTapEvent(newTabPosition: Int) {
        // tap event
        val tabType = MainActivity.bottomMenuNames[selectedTabPosition] ?: AppResources.getString(R.string.key_home)
        val screenName = when (tabType) {
            AppResources.getString(R.string.key_home) ->
                CategoryFragment.getScreenName(HomePagerFragment.selectedPosition)
            else -> tabType
        }
        val clickTarget = MainActivity.bottomMenuTabNames[newTabPosition] ?: "home_tab"
        AnalyticsLogger.EventTracker.trackMenuTap(
            screenName,
            clickTarget
        )
        setSelectedTab(newTabPosition)

        // after a short delay, log the tap unless a scroll-to-top was tracked in the meantime
        GlobalScope.launch(Dispatchers.Main) {
            delay(300L)
            if (!pendingScrollTrack) {
                Timber.d(
                    "LogUtils trackTapEvent screen : %s click_target : %s",
                    MainActivity.bottomMenuNames[newTabPosition],
                    MainActivity.bottomMenuTabNames[newTabPosition]
                )
            }
            // The flag is cleared whether or not the line was logged, so a single scroll-to-top
            // suppresses only the first pending check that sees it.
            pendingScrollTrack = false
        }
    }
}
