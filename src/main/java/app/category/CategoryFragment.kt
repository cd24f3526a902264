/*
 * Runs one tab of the home pager and also holds companion helpers that turn the pager's sortLabels
 * into tab indexes, titles, ProgressEvent places and analytics screen names. A load starts in
 * onFetch, which goes through fetchFromNewApi to getHeadLine. Here the HTTP result is passed to
 * success and failure handler objects that receive this fragment. endProcessing and failProcessing
 * are internal and are not called inside this class. endProcessing hands the response to
 * addArticles, which rebuilds items in a fixed order (headline, topics, ad cells, a blank cell,
 * archive articles with ads mixed in) and pushes the list to the adapter. The ad counters, items
 * and articlesContent are shared by these steps and are reset before each full refresh. When
 * isLoaded is true the tab behaves as a preview: no ad cells, no pull-to-refresh, and preview
 * analytics.
 */
package app.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.listener.FeatureArticleActions
import app.event.ArticleListEvent
import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.event.MainViewEvent
import app.event.ProgressEvent
import app.event.TypeEvent
import app.actiondialog.ArticleActionSheet
import app.home.BaseHomeFragment
import app.home.HomePagerFragment
import app.home.HomePagerUi
import app.news.ui.screen.home.top.HomeFragment
import app.home.common.AdItem
import app.home.common.BlankItem
import app.home.common.CellItem
import app.home.common.GoogleAdOtherList1Item
import app.home.common.GoogleAdOtherList2Item
import app.home.common.GoogleAdOtherList3Item
import app.home.common.GoogleTopicAd2Item
import app.home.common.GoogleTopicAdItem
import app.home.common.HeadlineItem
import app.home.common.TopicItem
import app.home.common.ViewType
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.android.gms.ads.nativead.NativeAd
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.recycler.cell.GoogleNativeAdCell
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.ArticlesContentNew
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGetHeadLine
import com.linecorp.livedoornews.data.httpGetTopics
import com.linecorp.livedoornews.data.httpGetTopicsArchive
import com.linecorp.livedoornews.utils.DataRefresher
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.LogUtils as ScrollTracker
import com.linecorp.livedoornews.utils.TrackingParams
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity
import timber.log.Timber

class CategoryFragment : BaseHomeFragment() {

    companion object {

        /**
         * Native ads keyed by screen place, kept in the companion and so shared by every instance.
         * A LinkedHashMap keeps insertion order. Only the companion can replace the map, but any
         * caller can still add to it or remove from it through the MutableMap it gets.
         * nativeAdMap2 below follows the same pattern.
         */
        var nativeAdMap: MutableMap<ProgressEvent.Place, NativeAd> = LinkedHashMap()
            private set
        var nativeAdMap2: MutableMap<ProgressEvent.Place, NativeAd> = LinkedHashMap()
            private set

        /**
         * Finds the label whose topicsId matches and returns its position field. It returns 0 both
         * when nothing matches and when reading sortLabels throws, so 0 can't tell the first tab
         * apart from an unknown id.
         */
        fun indexOfTopicId(topicId: Int): Int = try {
            HomePagerFragment.sortLabels.find { topicId == it.topicsId }?.let { it.position } ?: 0
        } catch (e: Exception) {
            0
        }
        /**
         * Matches on the analytics screen name built from each label's id and title, not on the
         * visible title. The first label whose getTabScreenName equals tabName wins, and 0 is
         * returned when none does.
         */
        fun indexOfTab(tabName: String): Int = try {
            HomePagerFragment.sortLabels.find {
                getTabScreenName(it.topicsId, it.title) == tabName
            }?.let { it.position } ?: 0
        } catch (e: Exception) {
            0
        }
        /**
         * Returns the visible title of the first label with this topic id. If none is found or an
         * exception occurs, it falls back to the ts_click_tab_main string resource.
         */
        fun getTabTitle(topicsId: Int): String = try {
            HomePagerFragment.sortLabels.find {
                topicsId == it.topicsId
            }?.let { it.title } ?: AppResources.getString(R.string.ts_click_tab_main)
        } catch (e: Exception) {
            AppResources.getString(R.string.ts_click_tab_main)
        }
        /**
         * Indexes sortLabels directly. An out-of-range position throws, is caught, and gives the
         * literal "main", unlike getTabTitle, which falls back to a string resource.
         */
        fun getTabTitleOrMain(position: Int): String = try {
            HomePagerFragment.sortLabels[position].title
        } catch (e: Exception) {
            "main"
        }

        /**
         * Maps the label at position to a ProgressEvent.Place through its topic id. An id that
         * matches no branch gives HOME_SPECIAL, and any exception, such as an out-of-range
         * position, gives HOME.
         */
        fun getScreenId(position: Int): ProgressEvent.Place {
            return try {
                val id = HomePagerFragment.sortLabels[position].topicsId
                // Kotlin checks when branches top to bottom against values read from resources, so
                // if two resources held the same integer, only the earlier branch could match.
                when(id) {
                    // The today topic id is shared by several tabs, so the title decides the
                    // place. The summary title gives HOME_SUMMARY, the topics-keyword title gives
                    // HOME_TOPICS_KEYWORD, and any other title gives HOME.
                    AppResources.getInteger(R.integer.topic_id_today) -> when (HomePagerFragment.sortLabels[position].title) {
                        AppResources.getString(R.string.tab_name_summary) -> ProgressEvent.Place.HOME_SUMMARY
                        AppResources.getString(R.string.tab_name_topics_keyword) -> ProgressEvent.Place.HOME_TOPICS_KEYWORD
                        else -> ProgressEvent.Place.HOME
                    }
                    AppResources.getInteger(R.integer.topic_id_feature) -> ProgressEvent.Place.HOME_FEATURE
                    AppResources.getInteger(R.integer.topic_id_domestic) -> ProgressEvent.Place.HOME_DOMESTIC
                    AppResources.getInteger(R.integer.topic_id_world) -> ProgressEvent.Place.HOME_OVERSEA
                    AppResources.getInteger(R.integer.topic_id_economy) -> ProgressEvent.Place.HOME_IT
                    AppResources.getInteger(R.integer.topic_id_sports) -> ProgressEvent.Place.HOME_SPORT
                    AppResources.getInteger(R.integer.topic_id_entertainment) -> ProgressEvent.Place.HOME_ENTERTAINMENT
                    AppResources.getInteger(R.integer.topic_id_girls) -> ProgressEvent.Place.HOME_PEACHY
                    AppResources.getInteger(R.integer.topic_id_trend) -> ProgressEvent.Place.HOME_TREND
                    AppResources.getInteger(R.integer.category_id_government) -> ProgressEvent.Place.HOME_GOVERNMENT
                    AppResources.getInteger(R.integer.category_id_korea) -> ProgressEvent.Place.HOME_KOREA
                    AppResources.getInteger(R.integer.category_id_china) -> ProgressEvent.Place.HOME_CHINA
                    AppResources.getInteger(R.integer.category_id_it) -> ProgressEvent.Place.HOME_IT_SUB
                    AppResources.getInteger(R.integer.category_id_gadget) -> ProgressEvent.Place.HOME_GADGET
                    AppResources.getInteger(R.integer.category_id_tv) -> ProgressEvent.Place.HOME_TV
                    AppResources.getInteger(R.integer.category_id_animation) -> ProgressEvent.Place.HOME_ANIMATION
                    AppResources.getInteger(R.integer.category_id_game) -> ProgressEvent.Place.HOME_GAME
                    AppResources.getInteger(R.integer.category_id_movie) -> ProgressEvent.Place.HOME_MOVIE
                    AppResources.getInteger(R.integer.category_id_music) -> ProgressEvent.Place.HOME_MUSIC
                    AppResources.getInteger(R.integer.category_id_book) -> ProgressEvent.Place.HOME_BOOK
                    AppResources.getInteger(R.integer.category_id_korean_pop_culture) -> ProgressEvent.Place.HOME_KOREAN_POP_CULTURE
                    AppResources.getInteger(R.integer.category_id_baseball) -> ProgressEvent.Place.HOME_BASEBALL
                    AppResources.getInteger(R.integer.category_id_world_baseball) -> ProgressEvent.Place.HOME_WORLD_BASEBALL
                    AppResources.getInteger(R.integer.category_id_soccer) -> ProgressEvent.Place.HOME_SOCCER
                    AppResources.getInteger(R.integer.category_id_j_league) -> ProgressEvent.Place.HOME_J_LEAGUE
                    AppResources.getInteger(R.integer.category_id_soccer_international) -> ProgressEvent.Place.HOME_SOCCER_INTERNATIONAL
                    AppResources.getInteger(R.integer.category_id_world_soccer) -> ProgressEvent.Place.HOME_WORLD_SOCCER
                    AppResources.getInteger(R.integer.category_id_tennis) -> ProgressEvent.Place.HOME_TENNIS
                    AppResources.getInteger(R.integer.category_id_golf) -> ProgressEvent.Place.HOME_GOLF
                    AppResources.getInteger(R.integer.category_id_fighting_sport) -> ProgressEvent.Place.HOME_FIGHTING_SPORT
                    AppResources.getInteger(R.integer.category_id_wrestling) -> ProgressEvent.Place.HOME_WRESTLING
                    AppResources.getInteger(R.integer.category_id_horse_racing) -> ProgressEvent.Place.HOME_HORSE_RACING
                    AppResources.getInteger(R.integer.category_id_car) -> ProgressEvent.Place.HOME_CAR
                    AppResources.getInteger(R.integer.category_id_health) -> ProgressEvent.Place.HOME_HEALTH
                    AppResources.getInteger(R.integer.category_id_life) -> ProgressEvent.Place.HOME_LIFE
                    AppResources.getInteger(R.integer.category_id_fashion_beauty) -> ProgressEvent.Place.HOME_FASHION_BEATUTY
                    AppResources.getInteger(R.integer.category_id_lifestyle) -> ProgressEvent.Place.HOME_LIFESTYLE
                    AppResources.getInteger(R.integer.category_id_love) -> ProgressEvent.Place.HOME_LOVE
                    else -> ProgressEvent.Place.HOME_SPECIAL
                }
            } catch (e: Exception) {
                ProgressEvent.Place.HOME
            }
        }

        /**
         * Reads id and title from the label at position and delegates to getTabScreenName. An
         * out-of-range position falls back to the main screen name.
         */
        fun getScreenName(position: Int): String = try {
            val id = HomePagerFragment.sortLabels[position].topicsId
            val title = HomePagerFragment.sortLabels[position].title
            getTabScreenName(id, title)
        } catch (e: Exception) {
            AppResources.getString(R.string.screen_name_main)
        }
        /**
         * Topic-level ids are resolved here and anything else goes to categoryScreenName. For the
         * today id, only the summary title gets its own screen name, and every other title is
         * treated as the main screen.
         */
        private fun getTabScreenName(topicId: Int, title: String?): String = try {
            when(topicId) {
                AppResources.getInteger(R.integer.topic_id_today) -> when (title) {
                    AppResources.getString(R.string.tab_name_summary) -> AppResources.getString(R.string.screen_name_summary)
                    else -> AppResources.getString(R.string.screen_name_main)
                }
                // The multiple-id topic is told apart only by title. A null title maps to main,
                // the digest and topics-keyword titles map to their own names, and any other title
                // maps to the keyword screen name.
                AppResources.getInteger(R.integer.topic_id_multiple_id) -> when (title) {
                    null -> AppResources.getString(R.string.screen_name_main)
                    AppResources.getString(R.string.tab_name_digest) -> AppResources.getString(R.string.screen_name_digest)
                    AppResources.getString(R.string.tab_name_topics_keyword) -> AppResources.getString(R.string.screen_name_topics_keyword)
                    else -> AppResources.getString(R.string.screen_name_keyword)
                }
                AppResources.getInteger(R.integer.topic_id_feature) -> AppResources.getString(R.string.screen_name_feature)
                AppResources.getInteger(R.integer.topic_id_domestic) -> AppResources.getString(R.string.screen_name_domestic)
                AppResources.getInteger(R.integer.topic_id_world) -> AppResources.getString(R.string.screen_name_world)
                AppResources.getInteger(R.integer.topic_id_economy) -> AppResources.getString(R.string.screen_name_economy)
                AppResources.getInteger(R.integer.topic_id_sports) -> AppResources.getString(R.string.screen_name_sports)
                AppResources.getInteger(R.integer.topic_id_entertainment) -> AppResources.getString(R.string.screen_name_entertainment)
                AppResources.getInteger(R.integer.topic_id_girls) -> AppResources.getString(R.string.screen_name_girls)
                AppResources.getInteger(R.integer.topic_id_trend) -> AppResources.getString(R.string.screen_name_trend)
                else -> categoryScreenName(topicId)
            }
        } catch (e: Exception) {
            AppResources.getString(R.string.screen_name_main)
        }

        /**
         * Covers only the category ids. An id that matches none of them ends as the keyword screen
         * name, so unknown topic ids reaching getTabScreenName are reported as keyword screens.
         */
        private fun categoryScreenName(categoryId: Int): String = when(categoryId) {
            AppResources.getInteger(R.integer.category_id_government) -> AppResources.getString(R.string.screen_name_government)
            AppResources.getInteger(R.integer.category_id_korea) -> AppResources.getString(R.string.screen_name_korea)
            AppResources.getInteger(R.integer.category_id_china) -> AppResources.getString(R.string.screen_name_china)
            AppResources.getInteger(R.integer.category_id_it) -> AppResources.getString(R.string.screen_name_it)
            AppResources.getInteger(R.integer.category_id_gadget) -> AppResources.getString(R.string.screen_name_gadget)
            AppResources.getInteger(R.integer.category_id_tv) -> AppResources.getString(R.string.screen_name_tv)
            AppResources.getInteger(R.integer.category_id_animation) -> AppResources.getString(R.string.screen_name_animation)
            AppResources.getInteger(R.integer.category_id_game) -> AppResources.getString(R.string.screen_name_game)
            AppResources.getInteger(R.integer.category_id_movie) -> AppResources.getString(R.string.screen_name_movie)
            AppResources.getInteger(R.integer.category_id_music) -> AppResources.getString(R.string.screen_name_music)
            AppResources.getInteger(R.integer.category_id_book) -> AppResources.getString(R.string.screen_name_book)
            AppResources.getInteger(R.integer.category_id_korean_pop_culture) -> AppResources.getString(R.string.screen_name_korean_pop_culture)
            AppResources.getInteger(R.integer.category_id_baseball) -> AppResources.getString(R.string.screen_name_baseball)
            AppResources.getInteger(R.integer.category_id_world_baseball) -> AppResources.getString(R.string.screen_name_world_baseball)
            AppResources.getInteger(R.integer.category_id_soccer) -> AppResources.getString(R.string.screen_name_soccer)
            AppResources.getInteger(R.integer.category_id_j_league) -> AppResources.getString(R.string.screen_name_j_league)
            AppResources.getInteger(R.integer.category_id_soccer_international) -> AppResources.getString(R.string.screen_name_soccer_international)
            AppResources.getInteger(R.integer.category_id_world_soccer) -> AppResources.getString(R.string.screen_name_world_soccer)
            AppResources.getInteger(R.integer.category_id_tennis) -> AppResources.getString(R.string.screen_name_tennis)
            AppResources.getInteger(R.integer.category_id_golf) -> AppResources.getString(R.string.screen_name_golf)
            AppResources.getInteger(R.integer.category_id_fighting_sport) -> AppResources.getString(R.string.screen_name_fighting_sport)
            AppResources.getInteger(R.integer.category_id_wrestling) -> AppResources.getString(R.string.screen_name_wrestling)
            AppResources.getInteger(R.integer.category_id_horse_racing) -> AppResources.getString(R.string.screen_name_horse_racing)
            AppResources.getInteger(R.integer.category_id_car) -> AppResources.getString(R.string.screen_name_car)
            AppResources.getInteger(R.integer.category_id_health) -> AppResources.getString(R.string.screen_name_health)
            AppResources.getInteger(R.integer.category_id_life) -> AppResources.getString(R.string.screen_name_life)
            AppResources.getInteger(R.integer.category_id_fashion_beauty) -> AppResources.getString(R.string.screen_name_fashion_beauty)
            AppResources.getInteger(R.integer.category_id_lifestyle) -> AppResources.getString(R.string.screen_name_lifestyle)
            AppResources.getInteger(R.integer.category_id_love) -> AppResources.getString(R.string.screen_name_love)
            else -> AppResources.getString(R.string.screen_name_keyword)
        }

        /**
         * True only for the category_id_* resources listed here. It is the same set that
         * categoryScreenName and the lower half of getScreenId recognise.
         */
        fun isCategoryTopic(TopicsId: Int): Boolean {
            return when (TopicsId) {
                AppResources.getInteger(R.integer.category_id_government),
                AppResources.getInteger(R.integer.category_id_korea),
                AppResources.getInteger(R.integer.category_id_china),
                AppResources.getInteger(R.integer.category_id_it),
                AppResources.getInteger(R.integer.category_id_gadget),
                AppResources.getInteger(R.integer.category_id_tv),
                AppResources.getInteger(R.integer.category_id_animation),
                AppResources.getInteger(R.integer.category_id_game),
                AppResources.getInteger(R.integer.category_id_movie),
                AppResources.getInteger(R.integer.category_id_music),
                AppResources.getInteger(R.integer.category_id_book),
                AppResources.getInteger(R.integer.category_id_korean_pop_culture),
                AppResources.getInteger(R.integer.category_id_baseball),
                AppResources.getInteger(R.integer.category_id_world_baseball),
                AppResources.getInteger(R.integer.category_id_soccer),
                AppResources.getInteger(R.integer.category_id_j_league),
                AppResources.getInteger(R.integer.category_id_soccer_international),
                AppResources.getInteger(R.integer.category_id_world_soccer),
                AppResources.getInteger(R.integer.category_id_tennis),
                AppResources.getInteger(R.integer.category_id_golf),
                AppResources.getInteger(R.integer.category_id_fighting_sport),
                AppResources.getInteger(R.integer.category_id_wrestling),
                AppResources.getInteger(R.integer.category_id_horse_racing),
                AppResources.getInteger(R.integer.category_id_car),
                AppResources.getInteger(R.integer.category_id_health),
                AppResources.getInteger(R.integer.category_id_life),
                AppResources.getInteger(R.integer.category_id_fashion_beauty),
                AppResources.getInteger(R.integer.category_id_lifestyle),
                AppResources.getInteger(R.integer.category_id_love) ->
                    true
                else -> false
            }
        }

        /**
         * Top-level topic tabs. Unlike getScreenId and getTabScreenName, this list includes
         * topic_id_summary, so a summary id counts as a topic tab even though those helpers have
         * no branch for it.
         */
        fun isTopicTab(TopicsId: Int): Boolean {
            return when (TopicsId) {
                AppResources.getInteger(R.integer.topic_id_today),
                AppResources.getInteger(R.integer.topic_id_summary),
                AppResources.getInteger(R.integer.topic_id_feature),
                AppResources.getInteger(R.integer.topic_id_domestic),
                AppResources.getInteger(R.integer.topic_id_world),
                AppResources.getInteger(R.integer.topic_id_economy),
                AppResources.getInteger(R.integer.topic_id_sports),
                AppResources.getInteger(R.integer.topic_id_entertainment),
                AppResources.getInteger(R.integer.topic_id_girls),
                AppResources.getInteger(R.integer.topic_id_trend) ->
                    true
                else -> false
            }
        }

        /**
         * A subset of isTopicTab: the same ids without today, summary and feature.
         */
        fun isRegionTopic(TopicsId: Int): Boolean {
            return when (TopicsId) {
                AppResources.getInteger(R.integer.topic_id_domestic),
                AppResources.getInteger(R.integer.topic_id_world),
                AppResources.getInteger(R.integer.topic_id_economy),
                AppResources.getInteger(R.integer.topic_id_sports),
                AppResources.getInteger(R.integer.topic_id_entertainment),
                AppResources.getInteger(R.integer.topic_id_girls),
                AppResources.getInteger(R.integer.topic_id_trend) ->
                    true
                else -> false
            }
        }

    }

    /**
     * The last response handed to addArticles. Its topic lists are replaced by their deduplicated
     * versions before it is stored.
     */
    internal var articlesContent: ArticlesContentNew? = null

    private lateinit var categoryView: View

    /**
     * The cells the adapter currently shows. addArticles replaces the whole list instead of
     * appending, and onGeneralEvent changes the contents in place.
     */
    private var items: MutableList<CellItem> = ArrayList()

    /**
     * Counts archive cells added since the last ad. nextAdItem inserts an ad when this reaches the
     * ad_every_pieces_home resource value and then resets it to 0.
     */
    private var itemsUntilAd = 0
    /**
     * Number of list ads handed out in the current build. Only the first ad uses the special
     * first-slot item, so this is reset to 0 on every refresh and rebuild.
     */
    private var adsInserted = 0

    /**
     * Set on the first visible setUserVisibleHint call, so the initial EXECUTE load runs at most
     * once per fragment instance.
     */
    internal var fetched = false
    private lateinit var ui : ArticleListUi
    /**
     * Tracking parameters created in onCreateView and passed to the not-interested tracking in
     * hideArticle and hideFeature. Those calls need onCreateView to have run first, because this
     * is lateinit.
     */
    private lateinit var tsEvent: TrackingParams

    /**
     * Opens the action sheet with labels shown and bookmark, tracking and editing turned off. The
     * position argument is stored as dialog.scene, and sendArticleEvent and openFeatureScene pass
     * their share_count there. This fragment is both listener and delegate for the sheet.
     */
    private fun showArticleDialog(args: Bundle, scene: String, position: Int) {
        val dialog = ArticleActionSheet()
        dialog.arguments = args
        dialog.screenName = scene
        dialog.showLabels = true
        dialog.showBookmark = false
        dialog.trackingEnabled = false
        dialog.editable = false
        dialog.scene = position
        dialog.listener = this
        dialog.delegate = this
        // The sheet is shown only while the fragment is attached to a FragmentManager. Otherwise
        // the call does nothing.
        fragmentManager?.also { dialog.show(it, dialog.tag) }
    }

    /**
     * Pull-to-refresh handler. It acts only while the refresher reports itself enabled, dismisses
     * the main view's pending UI, posts a TypeEvent for this screen, and reloads with
     * PULL_REFRESH.
     */
    private fun refreshFromSwipe(ui: ArticleListUi) {
        if (ui.refresher.getEnabled()) {
            ui.refresher.checkEnable()
            EventBus.post(MainViewEvent(MainViewEvent.Kind.DISMISS_ONLY))
            EventBus.post(TypeEvent(screen))
            // Resets the ad counters so the rebuilt list places its ads as a fresh list would.
            itemsUntilAd = 0
            adsInserted = 0
            onFetch(HomeFragment.LoadType.PULL_REFRESH)
        }
    }

    /**
     * Returns an ad cell when itemsUntilAd has reached the configured spacing, and null otherwise.
     * Example with a spacing of 5: addArticles starts the counter at 4, so the first archive cell
     * brings it to 5 and an ad follows it. The counter then resets, and the next ads follow the
     * 6th and 11th archive cells.
     */
    private fun nextAdItem(): CellItem? {
        // Preview tabs never get list ads.
        if (isLoaded) return null
        var adItem: CellItem? = null
        val adCount = AppResources.getInteger(R.integer.ad_every_pieces_home)

        // An exact equality test, so the caller must call this after every increment. A counter
        // that skipped past the spacing would never produce another ad.
        if (itemsUntilAd == adCount) {
            // The first ad of a build increments adsInserted to 1 and is GoogleAdOtherList1Item.
            // After that adsInserted is at least 1, so every later ad in the same build is a plain
            // AdItem.
            val ad = if (adsInserted < 1) {
                when (++adsInserted) {
                    1 -> GoogleAdOtherList1Item()
                    2 -> GoogleAdOtherList2Item()
                    else -> GoogleAdOtherList3Item()
                }
            } else {
                AdItem()
            }
            itemsUntilAd = 0
            adItem = ad
            Timber.d("endProcessing adItem make (adCount: %s)", 0)
        }
        Timber.d("endProcessing adItem add")
        return adItem
    }

    /**
     * Finishes a successful load. It clears the shared article list, loads history, and stops
     * early if the response holds no headline, topic or archive list. Otherwise it rebuilds the
     * list through addArticles, then runs complete and attaches impression tracking.
     */
    internal fun endProcessing(loadType: HomeFragment.LoadType, complete: (() -> Unit)?) {
        Timber.d("category endProcessing call")
        if (context == null) return
        // The shared ArticleUtils.articles list is replaced with an empty one before each result
        // is processed.
        ArticleUtils.articles = arrayListOf()
        ArticleStore.loadHistory(context, ArticleHistoryAdder)
        // The check passes when any one of the three lists is present, even an empty one. Only a
        // response with all three null takes this early exit, which still runs complete and stops
        // the refresh spinner.
        if (articlesContent?.headlinesArticles == null && articlesContent?.topicsArticles == null && articlesContent?.topicsarchivesArticles == null) {
            Timber.d("endProcessing #end no data")
            complete?.invoke()
            ui.refresher.finishRefresh()
            return
        }

        articlesContent = articlesContent?.also { ArticleUtils.setDebugTypes(it) }
        try {
            val total = articlesContent?.total?.size
            val headlineCount = articlesContent?.headlinesArticles?.size
            val topicsCount = articlesContent?.topicsArticles?.size
            val topicsArchiveCount = articlesContent?.topicsarchivesArticles?.size
            Timber.d("category endProcessing ###start(total: %s headLine: %s topics: %s topicsArchive: %s)", total, headlineCount, topicsCount, topicsArchiveCount)
            ArticleUtils.activateBookmarks(context)
            // Full refreshes first clear the current cells and push the empty list to the adapter,
            // so stale rows are gone before the rebuild. Other load types keep items until
            // addArticles replaces it.
            if (loadType == HomeFragment.LoadType.PULL_REFRESH || loadType == HomeFragment.LoadType.PASSED_REFRESH) {
                items.clear()
                adapter.updateItems(items)
            }
            // addArticles does the list building; complete runs only after it returns.
            articlesContent?.also { addArticles(it, true, loadType) }
            complete?.invoke()
            // Failure to attach the impression layout listener is printed and ignored, so it can't
            // abort a load that has already rendered.
            try {
                ImpressionTracker.addLayoutListener(context, ui.recycler, HomePagerUi.toolbarHeight)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            // The spinner is stopped in finally, so it stops even when addArticles throws.
            ui.refresher.finishRefresh()
        }
    }

    /**
     * Handles a failed request. Except for MORE loads, it posts FAIL_GET_ARTICLE so the main view
     * can report the error. It then runs fetchIfRefresh and the callback, and always stops the
     * spinner.
     */
    internal fun failProcessing(error: FuelError, loadType: HomeFragment.LoadType, complete: (() -> Unit)?) {
        Timber.d("category failProcessing call %s", loadType)
        try {
            error.printStackTrace()
            if (loadType != HomeFragment.LoadType.MORE) {
                EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
                Timber.d("category failProcessing #call ldnSnackBar")
            }
            // Runs for every load type, as in the success path, so refresh follow-up happens
            // whether the request worked or not.
            fetchIfRefresh(loadType)
            complete?.invoke()
        } finally {
            ui.refresher.finishRefresh()
        }
    }

    /**
     * Starts a network load by requesting the headline. A MORE load makes no request here, and
     * when the fragment has no context nothing is sent.
     */
    private fun fetchFromNewApi(loadType: HomeFragment.LoadType, complete: (() -> Unit)? = null) {
        Timber.d("category fetchFromNewApi call")
        if (context == null) return
        if (loadType != HomeFragment.LoadType.MORE) {
            getHeadLine(loadType, complete)
        }
    }

    /**
     * Turns a response into list cells. For every load type except MORE it deduplicates the topic
     * lists, stores the response, and rebuilds items. In all cases it hides the cover layout,
     * pushes items to the adapter and runs fetchIfRefresh.
     */
    private fun addArticles(articlesContent: ArticlesContentNew, oncreate: Boolean, loadType: HomeFragment.LoadType) {
        ArticleUtils.applyStatusFlgToAll(articlesContent)
        if (context != null) {
            // The not-interested list is loaded before any cells are built, and only while the
            // fragment has a context.
            ArticleStore.loadNotInterested(context, ArticleIdListSaver)
        }
        // A MORE load skips the rebuild, so the adapter is refreshed with the cells it already
        // has.
        if (loadType != HomeFragment.LoadType.MORE) {
            // The deduplicated lists are written back onto the response object, so later readers
            // of articlesContent see the deduplicated lists too.
            articlesContent.topicsArticles = ArticleUtils.deduplicate(false, articlesContent.topicsArticles)
            articlesContent.topicsarchivesArticles = ArticleUtils.deduplicate(false, articlesContent.topicsarchivesArticles)

            this.articlesContent = articlesContent
            logRefreshScroll(loadType, ui.recycler)
            val archiveCount = articlesContent.total?.size
            Timber.d("endProcessing add article start : %s", archiveCount)
            // Counts topic cells for the in-topic ad. It starts at 1 and rises only when a
            // TopicItem is added.
            var index = 1
            val displayedArticles = ArrayList<CellItem>()
            adsInserted = 0
            // Starting one below the spacing makes the first archive cell that builds trigger an
            // ad at once (see nextAdItem).
            itemsUntilAd = AppResources.getInteger(R.integer.ad_every_pieces_home) - 1
            articlesContent.topicsarchivesArticles?.forEach { article ->
                val item = ArticleUtils.buildListItem(article, oncreate, articlesContent.headlinesArticles, articlesContent.topicsArticles)
                if (item != null) {
                    displayedArticles.add(item)
                    // Archive entries that buildListItem rejects return null. They add no cell and
                    // don't advance the ad counter.
                    itemsUntilAd++

                    nextAdItem()?.also {
                        displayedArticles.add(it)
                        Timber.d("endProcessing adItem add")
                    }

                }

            }

            val articles = ArrayList<CellItem>()
            var hasBody = false
            var lastId: ArticlesNew? = null
            // The first headline becomes the lead cell only if buildItemFor accepts it. If not,
            // the first accepted topic takes the lead role below.
            if (articlesContent.headlinesArticles != null && articlesContent.headlinesArticles!!.isNotEmpty()) {
                val item = articlesContent.headlinesArticles?.get(0)?.let { ArticleUtils.buildItemFor(
                    false,
                    articlesContent.headlinesArticles?.get(0),
                    oncreate,
                    articlesContent.headlinesArticles,
                    articlesContent.topicsArticles
                )}
                if (item != null) {
                    Timber.d("endProcessing add headlinesArticles(%s)", articlesContent.headlinesArticles?.size)
                    // lastId remembers the lead headline so the same story is not listed again
                    // among the topics.
                    lastId = articlesContent.headlinesArticles?.get(0)
                    lastId?.also {
                        ArticleUtils.markArticleRead(it)
                        articles.add(HeadlineItem(it))
                    }
                    hasBody = true
                }
            }
            // Every accepted topic is marked read. The first one becomes the lead when no headline
            // was used, and the rest become TopicItems unless they repeat the lead.
            articlesContent.topicsArticles?.forEach {
                val item = ArticleUtils.buildItemFor(
                    false,
                    it,
                    oncreate,
                    articlesContent.headlinesArticles,
                    articlesContent.topicsArticles
                )
                if (item != null) {
                    ArticleUtils.markArticleRead(it)
                    // When a topic becomes the lead, lastId stays null, so no later topic is
                    // skipped as a duplicate.
                    if (!hasBody) {
                        articles.add(HeadlineItem(it))
                        hasBody = true
                    } else {
                        // skip the topic already shown as the headline
                        val headline = lastId
                        // Ids are compared using the article id, or the feature id when there is
                        // no article. Two entries that both lack both ids compare as equal (null
                        // == null) and are skipped.
                        val proceeding = if (headline != null) {
                            val idInArticleCell = it.article?.id ?: it.feature?.id
                            val idInHeadline = headline.article?.id ?: headline.feature?.id
                            idInArticleCell != idInHeadline
                        } else true

                            if (proceeding) {
                                // The topic ad goes just before the seventh TopicItem, that is
                                // after six topic cells. It is left out in preview, and it never
                                // appears when there are six or fewer topics.
                                if (index == 7 && !isLoaded) {
                                    articles.add(GoogleTopicAdItem())
                                }
                                articles.add(TopicItem(it))
                                index++
                            }
                    }
                }
            }
            Timber.d("endProcessing add topicsArticles(%s)",  articlesContent.topicsArticles?.size)
            // A second topic ad closes the topic block unless this is a preview. The BlankItem
            // then separates the topic block from the archive cells.
            if (!isLoaded)
                articles.add(GoogleTopicAd2Item())
            articles.add(BlankItem())
            // Archive cells, with their ads already mixed in, come last. The final order is lead,
            // topics, topic ads, blank, archive.
            articles.addAll(displayedArticles)
            // items is replaced by a new list rather than changed in place.
            items = articles

            val total = articlesContent.total?.size
            val headlineCount = articlesContent.headlinesArticles?.size
            val topicsCount = articlesContent.topicsArticles?.size
            val topicsArchiveCount = articlesContent.topicsarchivesArticles?.size
            Timber.d("endProcessing ###start(total: %s headLine: %s topics: %s topicsArchive: %s)", total, headlineCount, topicsCount, topicsArchiveCount)
        }
        if (oncreate) {
            val itemsearch = mutableListOf<Articles>()
            for (i in 0 until items.size) {
                val item = items[i]
                val article = item.content
                var articleNew: Articles? = null
                if (article is ArticlesNew) {
                    articleNew = Articles(article.article, article.feature, article.vender, false, false, article.statusFlg.toString())
                } else if (article is Articles) {
                    articleNew = article
                }
                articleNew?.also { itemsearch.add(it) }
            }
        }
        // The cover layout is hidden only after cells exist, so it stays over the list until the
        // first response has been handled.
        ui.coverLayout.visibility = View.GONE
        adapter.updateItems(items)
        fetchIfRefresh(loadType)
    }

    /**
     * Requests headlines for the current tab's topic id. Success and failure each go to a handler
     * object that receives this fragment, the load type and the callback.
     */
    private fun getHeadLine(loadType: HomeFragment.LoadType, callback: (() -> Unit)?) {
        Timber.d("category getHeadLine call")
        if (context == null) return
        // getTabTopicsId returns 0 for an unknown position, so the request is then made with id 0.
        httpGetHeadLine(MainActivity.userId, getTabTopicsId(tabPosition)) { _, _, result ->
            result.success(HeadLineSuccessHandler(this, loadType, callback))
            result.failure(HeadLineFailureHandler(this, loadType, callback))
        }
    }

    /**
     * Same pattern as getHeadLine, for the topics endpoint. It sends nothing while the fragment
     * has no context.
     */
    internal fun getTopics(loadType: HomeFragment.LoadType, callback: (() -> Unit)?) {
        Timber.d("category getTopics call")
        if (context == null) return
        httpGetTopics(MainActivity.userId, getTabTopicsId(tabPosition)) { _, _, result ->
            result.success(TopicsSuccessHandler(this, loadType, callback))
            result.failure(TopicsFailureHandler(this, loadType, callback))
        }
    }

    /**
     * Requests archived topics for the tab, capped at the category_topics_archive_limit resource
     * value.
     */
    internal fun getTopicsArchive(loadType: HomeFragment.LoadType, callback: (() -> Unit)?) {
        Timber.d("category getTopicsArchive call")
        if (context == null) return
        val categoryLimit = AppResources.getInteger(R.integer.category_topics_archive_limit)
        httpGetTopicsArchive(MainActivity.userId, getTabTopicsId(tabPosition), categoryLimit) { _, _, result ->
            result.success(TopicsArchiveSuccessHandler(this, loadType, callback))
            result.failure(TopicsArchiveFailureHandler(this, loadType, callback))
        }
    }

    /**
     * Wraps the article and vender in a Bundle under their resource keys and opens the action
     * sheet. share_count goes into the sheet's scene slot.
     */
    override fun sendArticleEvent(
        article: Article,
        vender: Vender?,
        scene: String,
        share_count: Int
    ) {
        val args = Bundle()
        args.putSerializable(AppResources.getString(R.string.key_article), article)
        args.putSerializable(AppResources.getString(R.string.key_vender), vender)
        showArticleDialog(args, scene, share_count)
    }

    /**
     * Passes scene, referrer and snackbar anchor to the hosting activity before it toggles the
     * bookmark. The cast assumes the host is an LDNActivity and throws otherwise.
     */
    override fun bookmarkFeature(
        feature: Feature,
        vender: Vender?,
        position: Int,
        source: Int
    ) {
        (activity as LDNActivity).scene = tabKey
        (activity as LDNActivity).referrer = logScreenName
        (activity as LDNActivity).snackView = ui.coordinatorLayout
        (activity as LDNActivity).bookmarkFeature(feature, vender, position, 56)

        // The bookmark state is read from ArticleStore after the toggle call, so the event records
        // the state the activity left behind. It is skipped when the fragment has no context.
        context?.also {
            AnalyticsLogger.EventTracker.trackReadLaterToggle("tap_home", ArticleStore.bookmarkStatusFlg(it, feature), logScreenName, tabPosition, position, feature.debugType, null, feature, vender, null, null)
        }
    }

    /**
     * Mirrors bookmarkFeature for a plain article and records the article instead of the feature
     * in the event.
     */
    override fun bookmarkArticle(
        article: Article,
        vender: Vender?,
        position: Int,
        source: Int
    ) {
        (activity as LDNActivity).scene = tabKey
        (activity as LDNActivity).referrer = logScreenName
        (activity as LDNActivity).snackView = ui.coordinatorLayout
        (activity as LDNActivity).bookmarkArticle(article, vender, position, 56)

        context?.also {
            AnalyticsLogger.EventTracker.trackReadLaterToggle("tap_home", ArticleStore.bookmarkStatusFlg(it, article), logScreenName, tabPosition, position, article.debugType, article, null, vender, null, null)
        }
    }

    /**
     * Progress events update this screen's progress views through DataRefresher.
     */
    override fun onArticleEventDispatch(event: ProgressEvent) {
        DataRefresher.update(event, screen, ui.beforeProgress, ui.levelProgress)
    }

    /**
     * Only ADD_TEXT updates reach the adapter. A failure while applying one is logged and the list
     * is left as it was.
     */
    override fun onRecommendEventDispatch(event: ArticleUpdateEvent) {
        if (event.event == ArticleUpdateEvent.Kind.ADD_TEXT) {
            try {
                adapter.applyArticleEvent(event)
            } catch (ex: Exception) {
                Timber.d("fail ui change %s", ex.message)
            }
        }
    }

    /**
     * Reacts to main-view events while the fragment has a context. Any exception is logged and
     * swallowed, so a bad event can't crash the host.
     */
    override fun onHomeEventDispatch(event: MainViewEvent) {
        try {
            if (context == null) return
            when (event.event) {
                // An outside request to rebuild the list resets the ad counters and reloads with
                // PASSED_REFRESH, which clears the current cells in endProcessing.
                MainViewEvent.Kind.REFRESH_ADAPTOR -> {
                    EventBus.post(TypeEvent(screen))
                    itemsUntilAd = 0
                    adsInserted = 0
                    onFetch(HomeFragment.LoadType.PASSED_REFRESH)
                }
                MainViewEvent.Kind.ONLINE -> {
                    onFetch(HomeFragment.LoadType.CHANGE_ONLINE)
                }
                // Going offline stops the spinner at once and schedules a CHANGE_OFFLINE follow-up
                // through fetchWithDelay instead of loading.
                MainViewEvent.Kind.OFFLINE -> {
                    ui.refresher.isRefreshing = false
                    ui.refresher.finishRefresh()
                    fetchWithDelay(HomeFragment.LoadType.CHANGE_OFFLINE)
                }
                // Tapping the already-selected tab scrolls this list only when this fragment is
                // the tab on screen.
                MainViewEvent.Kind.TAP_SAME -> {
                    if (HomePagerFragment.selectedPosition == tabPosition) {
                        onScrollEnd(ui.recycler)
                    }
                }
                else -> { }
            }
        } catch (ex: Exception) { Timber.d("fail CategoryFragment ui change %s", ex.message) }
    }

    /**
     * Updates the read flag of every cell that shows the article or feature in the event. ADD sets
     * it to true and every other kind sets it to false.
     */
    override fun onGeneralEvent(event: ArticleListEvent) {
        val status = event.event == ArticleListEvent.Kind.ADD
        // The id comes from the article, or else from the feature. An event with neither gives 0
        // and is ignored.
        val articleId = event.article.article?.id ?: event.article.feature?.id ?: 0
        if (articleId == 0) return

        var updated = false
        for (i in items.indices) {
            val item = items[i]
            if (item.content is ArticlesNew) {
                val content = item.content as ArticlesNew
                val nextId = content.article?.id ?: content.feature?.id ?: 0
                if (nextId == articleId) {
                    content.article?.alreadyRead = status
                    content.feature?.alreadyRead = status
                    updated = true
                }
            }
        }
        // The adapter is refreshed only if at least one cell changed.
        if (updated)
            adapter.updateItems(items)
    }

    /**
     * Lets the activity hide the article, records a not-interested event for the home screen, and
     * then removes the cell from the adapter.
     */
    override fun hideArticle(article : Article, position : Int, source: Int) {
        (activity as LDNActivity).snackView = ui.coordinatorLayout
        (activity as LDNActivity).hideArticle(article, position, source)
        val screen = AppResources.getString(R.string.ts_click_screen_home)
        ScrollTracker.trackOperationEvent(ScrollTracker.TsOperation.NOT_INTERESTED, article, null, position, screen, logScreenName, tsEvent, true)
        AnalyticsLogger.EventTracker.trackNotInterested(logScreenName, tabPosition, position, article.debugType, article, null, null)
        // The cell is removed in addition to the activity's hide call.
        adapter.removeItem(article)
    }

    override fun hideFeature(feature: Feature, position: Int, source: Int) {
        (activity as LDNActivity).snackView = ui.coordinatorLayout
        (activity as LDNActivity).hideFeature(feature, position, source)
        val screen = AppResources.getString(R.string.ts_click_screen_home)
        ScrollTracker.trackOperationEvent(ScrollTracker.TsOperation.NOT_INTERESTED, null, feature, position, screen, logScreenName, tsEvent, true)
        AnalyticsLogger.EventTracker.trackNotInterested(logScreenName, tabPosition, position, feature.debugType, null, feature, null)
        adapter.removeItem(feature)
    }

    /**
     * A clicked article is removed from this tab's adapter.
     */
    override fun onArticleClicked(article: Article) {
        adapter.removeItem(article)
    }

    override fun onFeatureClicked(feature: Feature) {
        adapter.removeItem(feature)
    }

    /**
     * Runs the base handling first, then hands the article to the activity. Preview tabs log a
     * preview event, and normal tabs log a home tap with this tab's topic id.
     */
    override fun openArticle(
        article: Article,
        position: Int,
        amp: Boolean,
        vender: Vender?,
        scene: String?,
        source: Int
    ) {
        super.openArticle(article, position, amp, vender, scene, source)
        // shareURL is overwritten with contentURL before the activity receives the article.
        article.shareURL = article.contentURL
        (activity as LDNActivity).openArticle(article, position, amp, vender, scene, source)
        if (isLoaded)
            AnalyticsLogger.EventTracker.previewArticle(article, logScreenName, position, null, null)
        else
            AnalyticsLogger.EventTracker.tapHomeArticle(
                article,
                position,
                logScreenName,
                tabPosition,
                BaseHomeFragment.companion.getTopicsIdAt(tabPosition),
                vender,
                scene
            )
    }

    /**
     * Same flow as openArticle for features, except the tap event is logged with a null scene.
     */
    override fun openFeature(
        feature: Feature,
        position: Int,
        vender: Vender?,
        source: Int,
        scene: String?
    ) {
        super.openFeature(feature, position, vender, source, scene)
        (activity as LDNActivity).openFeature(feature, position, vender, source, scene)
        when (isLoaded) {
            true -> AnalyticsLogger.EventTracker.previewFeature(feature, logScreenName, position, null, null)
            false -> AnalyticsLogger.EventTracker.tapHomeFeature(
                feature,
                position,
                logScreenName,
                tabPosition,
                BaseHomeFragment.companion.getTopicsIdAt(tabPosition),
                vender,
                null
            )
        }
    }

    /**
     * Same as sendArticleEvent, but the Bundle holds the feature under its key.
     */
    override fun openFeatureScene(feature: Feature, vender: Vender?, scene: String, share_count: Int) {
        val args = Bundle()
        args.putSerializable(AppResources.getString(R.string.key_feature), feature)
        args.putSerializable(AppResources.getString(R.string.key_vender), vender)
        showArticleDialog(args, scene, share_count)
    }

    /**
     * Opens contentURL in the in-app web view for articles and features and logs the matching
     * preview or tap event. Items of any other type are passed to the base call and nothing else
     * happens.
     */
    override fun openInAppBrowser(item: Any, position: Int, amp: Boolean, vender: Vender?) {
        super.openInAppBrowser(item, position, amp, vender)
        if (item is Article) {
            requireActivity().startActivity<CommonWebViewActivity>("url" to item.contentURL)
            if (isLoaded)
                AnalyticsLogger.EventTracker.previewArticle(item, logScreenName, position, null, null)
            else
                AnalyticsLogger.EventTracker.tapHomeArticle(
                    item,
                    position,
                    logScreenName,
                    tabPosition,
                    BaseHomeFragment.companion.getTopicsIdAt(tabPosition),
                    vender,
                    null
                )
        } else if (item is Feature) {
            requireActivity().startActivity<CommonWebViewActivity>("url" to item.contentURL)
            if (isLoaded)
                AnalyticsLogger.EventTracker.previewFeature(item, logScreenName, position, null, null)
            else
                AnalyticsLogger.EventTracker.tapHomeFeature(
                    item,
                    position,
                    logScreenName,
                    tabPosition,
                    BaseHomeFragment.companion.getTopicsIdAt(tabPosition),
                    vender,
                    null
                )
        }
    }

    override fun favoriteArticle(
        article: Article,
        vender: Vender?,
        position: Int,
        source: Int
    ) {
        (activity as LDNActivity).scene = tabKey
        (activity as LDNActivity).referrer = logScreenName
        (activity as LDNActivity).snackView = ui.coordinatorLayout
        (activity as LDNActivity).favoriteArticle(article, vender, position, 56)

        context?.also {
            AnalyticsLogger.EventTracker.trackFavoriteToggle("tap_home", ArticleStore.favoriteStatusFlg(it, article), logScreenName, tabPosition, position, article.debugType, article, null, vender, null, null)
        }
    }

    override fun favoriteFeature(
        feature: Feature,
        vender: Vender?,
        position: Int,
        source: Int
    ) {
        (activity as LDNActivity).scene = tabKey
        (activity as LDNActivity).referrer = logScreenName
        (activity as LDNActivity).snackView = ui.coordinatorLayout
        (activity as LDNActivity).favoriteFeature(feature, vender, position, 56)

        context?.also {
            AnalyticsLogger.EventTracker.trackFavoriteToggle("tap_home", ArticleStore.favoriteStatusFlg(it, feature), logScreenName, tabPosition, position, feature.debugType, null, feature, vender, null, null)
        }
    }

    /**
     * Builds the list UI with the hosting activity as context and sets up the recycler. Preview
     * tabs get pull-to-refresh turned off, and other tabs wire it to refreshFromSwipe.
     */
    override fun createContentView(): View {
        ui = ArticleListUi()
        activity?.also {
            categoryView = ui.createView(AnkoContext.create(it, this))
        }
        setupRecycler(ui.recycler)
        // Lets the recycler keep up to 400 spare holders each for feature and article rows, so
        // long lists reuse rows instead of inflating new ones.
        ui.recycler.recycledViewPool.setMaxRecycledViews(ViewType.FEATURE.code, 400)
        ui.recycler.recycledViewPool.setMaxRecycledViews(ViewType.ARTICLE.code, 400)

        if (isLoaded) {
            ui.refresher.isEnabled = false
        } else {
            ui.refresher.setOnRefreshListener { refreshFromSwipe(ui) }
        }
        return categoryView
    }

    /**
     * Entry point for every load type. It logs the scroll state and runs the delayed refresh step
     * first, then either requests data or, with no network, reports a failure and stops the
     * spinner.
     */
    override fun onFetch(fetch: HomeFragment.LoadType) {
        logRefreshScroll(fetch, ui.recycler)
        fetchIfRefreshDelayed(fetch)
        Timber.d("category items fetch : start")

        // Bookmarks are activated right after the request starts, without waiting for its result.
        if (hasNetwork()) {
            fetchFromNewApi(fetch)
            ArticleUtils.activateBookmarks(context)
        } else {
            try {
                EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
                fetchIfRefresh(fetch)
            } finally {
                ui.refresher.finishRefresh()
            }
            Timber.d("WARNING %s", "NO NETWORK")
        }
    }

    /** True while this tab is the page the home pager shows. */
    internal fun checkHomeScreen(): Boolean = HomePagerFragment.selectedPosition == tabPosition

    /**
     * Triggers the first EXECUTE load when the tab becomes visible, but only if the view already
     * exists.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (!fetched && rootView != null) {
                onFetch(HomeFragment.LoadType.EXECUTE)
            }
            // Set even when rootView was still null, so a tab that becomes visible before its view
            // exists does not load from this hook later.
            fetched = true
        }
    }

    /**
     * Creates the view through the base class, starts loading native ads for this screen, prepares
     * tracking parameters, and sets the analytics screen name from the tab's topic id and title.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        GoogleNativeAdCell.helper.loadAds(context, screen)
        tsEvent = TrackingParams()

        setLogScreenName(BaseHomeFragment.companion.getScreenNameFor(getTabTopicsId(tabPosition), title, null))

        // Preview tabs record their screen view here, as soon as the view is created.
        if (isLoaded) {
            AnalyticsLogger.ScreenEvents.trackHome(logScreenName, null, null)
        }
        return rootView
    }

    /**
     * Topic id used for this tab's requests and screen name. Preview tabs use previewTopicId.
     */
    private fun getTabTopicsId(position: Int): Int {
        if (isLoaded) return previewTopicId
        // An out-of-range position or any other failure gives 0, which the requests then send as
        // the topic id.
        val topicsId = try {
            HomePagerFragment.sortLabels[position].topicsId
        } catch (e: Exception) {
            0
        }

        return topicsId
    }
}
