/*
 * Turns a list of Item rows, built elsewhere and handed over whole, into cells: getItemViewType
 * picks a ViewType from each row's class, onCreateViewHolder builds one cell for that type and
 * wraps it in a CellHolder whose bind lambda closes over that cell, and onBindViewHolder runs the
 * lambda with the row and its index. Between full updates the adapter edits its own copy in place:
 * rows removed by article or feature id, loading footers added or taken off, titles prefixed from
 * an ArticleUpdateEvent. Carousel offsets are kept in scrollOffsets so rebinding restores them,
 * and the ad place is resolved once, lazily, from tabIndex.
 */
package app.home.common

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.event.ArticleUpdateEvent
import app.event.ProgressEvent
import app.home.BaseHomeFragment
import app.home.cell.FollowKeywordsAndBlogsSummaryCellItem
import app.home.cell.FollowedKeywordAndBlogArticlesCellItem
import app.home.cell.GoogleADFollowCellItem
import app.home.cell.LoadingCellItem
import app.list.listener.BlogItemListener
import app.list.listener.BlogListener
import app.list.listener.FeatureArticleActions
import app.list.listener.KeywordListener
import app.list.listener.UpdateCallback
import com.linecorp.livedoornews.common.recycler.cell.AdGoogleCellHomeFollowUI
import com.linecorp.livedoornews.common.recycler.cell.AdGoogleCellHomeSummaryUI
import com.linecorp.livedoornews.common.recycler.cell.AdvertisementCellUI
import com.linecorp.livedoornews.common.recycler.cell.ArticleOutlineCellUI
import com.linecorp.livedoornews.common.recycler.cell.CampaignOutlineCellUI
import com.linecorp.livedoornews.common.recycler.cell.FeatureOutlineCellUI
import com.linecorp.livedoornews.common.recycler.cell.FollowedKeywordAndBlogArticlesOutlineCellUI
import com.linecorp.livedoornews.common.recycler.cell.GoogleAdCell
import com.linecorp.livedoornews.common.recycler.cell.GoogleAdCellUi
import com.linecorp.livedoornews.common.recycler.cell.GoogleNativeAdCell
import com.linecorp.livedoornews.common.recycler.cell.HeadlineOutlineCellUI
import com.linecorp.livedoornews.common.recycler.cell.HomeWeatherForecastCellUI
import com.linecorp.livedoornews.common.recycler.cell.KeywordArticleOutlineCell
import com.linecorp.livedoornews.common.recycler.cell.MiddleBannerAdCell
import com.linecorp.livedoornews.common.recycler.cell.NotifyTitleCell
import com.linecorp.livedoornews.common.recycler.cell.ProgressCell
import com.linecorp.livedoornews.common.recycler.cell.PromptInfoCellUI
import com.linecorp.livedoornews.common.recycler.cell.RecommendBlogOutlineCellUI
import com.linecorp.livedoornews.common.recycler.cell.SocialReactionsOutlineCellUI
import com.linecorp.livedoornews.common.recycler.cell.SpaceCell
import com.linecorp.livedoornews.common.recycler.cell.SummaryBlogOutlineCell
import com.linecorp.livedoornews.common.recycler.cell.SummaryOutlineCellUI
import com.linecorp.livedoornews.common.recycler.cell.TitleTimeCell
import com.linecorp.livedoornews.common.recycler.cell.TitleTimeCellUi
import com.linecorp.livedoornews.common.recycler.cell.TopBannerAdCell
import com.linecorp.livedoornews.common.recycler.cell.followsummary.FollowKeywordsAndBlogsSummaryCell
import com.linecorp.livedoornews.common.recycler.cell.followsummary.HomeRankingCarousel
import com.linecorp.livedoornews.common.recycler.cell.followsummary.KeywordCarouselCell
import com.linecorp.livedoornews.common.recycler.cell.followsummary.StoriesCarousel
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.BlogArticles
import com.linecorp.livedoornews.data.Campaign
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.KeywordContent
import com.linecorp.livedoornews.data.PromptNewsContent
import com.linecorp.livedoornews.data.RecommendBlog
import com.linecorp.livedoornews.data.SocialRankingContent
import com.linecorp.livedoornews.data.Stories
import com.linecorp.livedoornews.data.SummaryContent
import com.linecorp.livedoornews.data.WeatherContent
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.LogUtils
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import timber.log.Timber

/**
 * Adapter of the home tabs' lists. Each item class maps to one ViewType, and each ViewType to one
 * cell of common/recycler/cell. The fragment builds the list and hands it over with updateItems;
 * the adapter only changes it for removals and for the loading footer.
 * tabIndex is the tab position + 11 (the screen numbers of LogUtils). isPreview is set for tabs
 * whose ads must not load (preview mode, or a tab already loaded once): ad rows then stay blank.
 */
class HomeAdapter(
        val context: Context,
        val tabIndex: Int,
        private val listener: FeatureArticleActions,
        private val isPreview: Boolean = false,
        private val keywordListener: KeywordListener? = null,
        private val blogListener: BlogListener? = null,
        private val blogItemListener: BlogItemListener? = null,
        private val updateCallback: UpdateCallback? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Turns an entry of the old list response into the ArticlesNew that the cells bind.
         */
        @JvmStatic
        fun convertArticles(articles: Articles): ArticlesNew {
            // statusFlg is the article's, else the feature's; rewriteTitleLong, summaries,
            // storyImages and beginning have no source in Articles and are left null, so a
            // SummaryItem made from a converted entry binds null summaries.
            val an = ArticlesNew(
                    article = articles.article,
                    feature = articles.feature,
                    vender = articles.vender,
                    statusFlg = articles.article?.statusFlg ?: articles.feature?.statusFlg,
                    shortTitle = articles.shortTitle,
                    rewriteTitleLong = null,
                    topicTime = articles.topicTime,
                    summaries = null,
                    storyImages = null,
                    beginning = null,
                    pvCount = articles.pvCount,
                    debugType = articles.debugType)
            return an
        }
    }

    /** Every row of the list */
    interface Item

    /** A row with a payload; content is what its cell binds. */
    interface CellItem : Item {
        /**
         * Typed Any so one list holds every row kind; each bind lambda casts content back to the
         * type its ViewType expects, which only holds while each item class keeps the content type
         * its branch casts to.
         */
        val content: Any
    }

    /**
     * imageSize is copied to the headline cell's headlineImageSize on every bind.
     */
    class HeadlineItem(override val content: ArticlesNew, val imageSize: String = "", val thumbnailMode: String = "") : CellItem
    /**
     * TopicItem and Topic2Item share the TOPIC view type and one SocialReactionsOutlineCellUI;
     * that bind reads only content.
     */
    class TopicItem(override val content: ArticlesNew, val size: String = "", val imageSize: String = "", val thumbnailMode: String = "") : CellItem
    class Topic2Item(override val content: ArticlesNew) : CellItem
    /**
     * The ARTICLE bind casts to ArticleItem itself, so only this class may map to ARTICLE.
     */
    class ArticleItem(override val content: ArticlesNew) : CellItem
    class FeatureItem(override val content: ArticlesNew) : CellItem
    class SummaryItem(override val content: ArticlesNew) : CellItem
    /** Topics split into pages; shown one page after the other */
    class TopicPagesItem(override val content: List<List<Item>>) : CellItem
    /**
     * article is not nullable, so articlesOf always finds an ArticlesNew for a KeywordArticleItem;
     * removeItem and addText reach keyword rows through it even though content is not an
     * ArticlesNew.
     */
    class KeywordData(val keyword: String?, val keywordId: Int?, val article: ArticlesNew)
    class KeywordArticleItem(override val content: KeywordData) : CellItem
    /**
     * content is BlogArticles, not ArticlesNew, so articlesOf returns null for these rows and
     * removeItem and addText pass over them.
     */
    class BlogArticleItem(override val content: BlogArticles) : CellItem
    /**
     * Also a HomeItem; data hands back the same object as content.
     */
    class KeywordCarouselItem(override val content: KeywordContent) : CellItem, app.home.common.item.HomeItem {
        override val data: KeywordContent
            get() = content
    }
    class SummaryBlogItem(override val content: SummaryContent) : CellItem
    class RecommendBlogItem(override val content: RecommendBlog) : CellItem
    class RecommendBlogTitleItem(override val content: String) : CellItem
    /**
     * theme becomes the NotifyTitleCell title, with a null theme shown as an empty title.
     */
    class TopicThemeData(val theme: String?, val imageUrl: String?)
    class TopicThemeItem(override val content: TopicThemeData) : CellItem
    class CampaignItem(override val content: Campaign) : CellItem
    class WeatherItem(override val content: WeatherContent) : CellItem
    class PromptInfoItem(override val content: PromptNewsContent) : CellItem
    /**
     * StoriesItem and DigestStoriesItem both map to STORIES; uiType is passed to bindStories with
     * the row's position.
     */
    class StoriesItem(override val content: Stories, val uiType: String = "") : CellItem
    class DigestStoriesItem(override val content: Stories, val uiType: String = "") : CellItem
    class RankingCarouselItem(override val content: SocialRankingContent) : CellItem
    /**
     * Shares NotifyTitleCell with TopicThemeItem; the bind sets content as the title.
     */
    class SectionTitleItem(override val content: String, val icon: Int = 0) : CellItem
    /**
     * Shares TitleTimeCellUi with RecommendBlogTitleItem; DigestFragment fills content with the
     * formatted time of each digest.
     */
    class DigestTitleItem(override val content: String) : CellItem
    /**
     * Has no branch of its own in getItemViewType, so it falls to else, becomes BLANK and, BLANK
     * having no branch in onCreateViewHolder, gets a SpaceCell.
     */
    class BlankItem(override val content: Unit = Unit) : CellItem
    /**
     * The footer addLoading appends and hideLoading takes off; its cell is a ProgressCell with an
     * empty bind.
     */
    class LoadingItem(override val content: Unit = Unit) : CellItem

    // Ad rows. content is the ad slot they stand for.
    class AdItem(override val content: Unit = Unit) : CellItem
    /**
     * Maps to AD like AdItem, and to BLANK while isPreview.
     */
    class AdvertisementCellItem(override val content: Unit = Unit) : CellItem
    /**
     * First, Second and Third native ad items all map to NATIVE_AD; that bind passes place and
     * position to the cell, not this number.
     */
    class FirstNativeAdItem(override val content: Int = 1) : CellItem
    class SecondNativeAdItem(override val content: Int = 2) : CellItem
    class ThirdNativeAdItem(override val content: Int = 3) : CellItem
    /**
     * TopicInlineAdItem, TopicEndAdItem and the three GoogleTopic items all map to TOPIC_AD and a
     * GoogleAdCell.
     */
    class TopicInlineAdItem(override val content: Unit = Unit) : CellItem
    class TopicEndAdItem(override val content: Unit = Unit) : CellItem
    /**
     * Not listed in getItemViewType, so it is always BLANK and a SpaceCell, preview or not.
     */
    class TopicAdBlankItem(override val content: Unit = Unit) : CellItem
    class GoogleTopicAdItem(override val content: Unit = Unit) : CellItem
    class GoogleTopicAd2Item(override val content: Unit = Unit) : CellItem
    class GoogleTopicThemeItem(override val content: Unit = Unit) : CellItem
    /**
     * Maps to SUMMARY_AD and an AdGoogleCellHomeSummaryUI.
     */
    class GoogleSummaryAdItem(override val content: Unit = Unit) : CellItem
    /**
     * Maps to FOLLOW_AD; not being a GoogleADFollowCellItem, its row binds with its position as
     * the cell's third argument.
     */
    class GoogleAdKeywordItem(override val content: Unit = Unit) : CellItem
    /**
     * The LIST_AD bind casts content to String, which these three defaults satisfy; "1", "2" or
     * "3" goes to bindAd as passed.
     */
    class GoogleAdOtherList1Item(override val content: String = "1") : CellItem
    class GoogleAdOtherList2Item(override val content: String = "2") : CellItem
    class GoogleAdOtherList3Item(override val content: String = "3") : CellItem
    /**
     * This and the two BottomBanner items map to TOP_BANNER, whose bind passes only place and
     * position.
     */
    class GoogleAdRecommendBlogTopItem(override val content: Unit = Unit) : CellItem
    /**
     * content is passed on as the third argument of MiddleBannerAdCell.bindItem.
     */
    class GoogleAdRecommendBlogMiddleItem(override val content: String) : CellItem
    class TopicBottomBannerItem(override val content: String) : CellItem
    class StoriesBottomBannerItem(override val content: String) : CellItem

    /**
     * Posted by the horizontal carousels when they stop scrolling: scrollX is the carousel's
     * section index, totalScrollX its offset, so a rebound carousel scrolls back to it.
     */
    class ScrollEvent(val action: ScrollType, val scrollX: Int, val totalScrollX: Int) {
        /**
         * handleScrollEvent stores every event's offset without looking at action.
         */
        enum class ScrollType {
            SCROLLED_X
        }
    }

    /**
     * The codes are view type keys; getItemViewType and onCreateViewHolder agree on them.
     */
    enum class ViewType(val code: Int) {
        /**
         * Codes run from 0 to 31 without gaps or repeats; getItemViewType returns them and
         * onCreateViewHolder branches on them.
         */
        HEADLINE(0),
        TOPIC(1),
        ARTICLE(2),
        FEATURE(3),
        SUMMARY(4),
        TOPIC_PAGES(5),
        KEYWORD_ARTICLE(6),
        BLOG_ARTICLE(7),
        KEYWORD_CAROUSEL(8),
        /**
         * KEYWORDS_AND_BLOGS and KEYWORD_AND_BLOG_ARTICLES are chosen by item classes from
         * app.home.cell, not ones declared here.
         */
        KEYWORDS_AND_BLOGS(9),
        KEYWORD_AND_BLOG_ARTICLES(10),
        SUMMARY_BLOG(11),
        RECOMMEND_BLOG(12),
        RECOMMEND_BLOG_TITLE(13),
        TOPIC_THEME(14),
        CAMPAIGN(15),
        WEATHER(16),
        PROMPT_INFO(17),
        STORIES(18),
        RANKING_CAROUSEL(19),
        SECTION_TITLE(20),
        DIGEST_TITLE(21),
        /**
         * BLANK has no branch in onCreateViewHolder, so its code reaches else and gets a
         * SpaceCell.
         */
        BLANK(22),
        LOADING(23),
        /**
         * AD and every type after it are ad types, and getItemViewType swaps each for BLANK while
         * isPreview is set.
         */
        AD(24),
        NATIVE_AD(25),
        TOPIC_AD(26),
        SUMMARY_AD(27),
        FOLLOW_AD(28),
        LIST_AD(29),
        TOP_BANNER(30),
        MIDDLE_BANNER(31)
    }

    /**
     * The adapter's own list: positions handed to the bind lambdas index it, and removeWhere,
     * addLoading and hideLoading change it without a new updateItems.
     */
    private var items: MutableList<Item> = mutableListOf()

    /** Offsets of the horizontal carousels by section index, kept across rebinds */
    private val scrollOffsets = mutableMapOf<Int, Int>()

    /** The ad place of this tab */
    private val place: ProgressEvent.Place by lazy {
        // Resolved on first use, which is the first bind of an ad cell; the value then stays for
        // the adapter's life.
        try {
            // Undoes the +11 of tabIndex: tabIndex 13 asks for the screen of tab position 2.
            BaseHomeFragment.companion.getScreenForTopic(tabIndex - 11)
        } catch (e: Exception) {
            // Whatever getScreenForTopic throws, ads are placed as HOME; DigestFragment's tabIndex
            // 0 asks for position -11.
            ProgressEvent.Place.HOME
        }
    }

    override fun getItemCount() = items.size

    /**
     * Copied, so the fragment's later changes to its own list reach the screen only through the
     * next updateItems.
     */
    fun updateItems(items: List<Item>) {
        // toMutableList copies the list but not the rows, so an Article changed through addText is
        // changed in the caller's rows too.
        this.items = items.toMutableList()
        // Every visible row rebinds, with no per-row animation; carousels then take their offsets
        // back from scrollOffsets.
        notifyDataSetChanged()
    }

    /** Takes the rows of this article off the list (pages of topics included). */
    fun removeItem(article: Article) {
        // A null id never matches: an Article with a null id removes nothing, and rows without an
        // article are kept.
        removeWhere { it.article?.id != null && it.article?.id == article.id }
    }

    /** Takes the rows of this feature off the list. */
    fun removeItem(feature: Feature) {
        // Same rule for features: only rows whose feature id is non-null and equal are removed.
        removeWhere { it.feature?.id != null && it.feature?.id == feature.id }
    }

    /**
     * Walks from the last index down, so removing at index leaves every index still to visit
     * pointing at the same row.
     */
    private fun removeWhere(matches: (ArticlesNew) -> Boolean) {
        var index = items.size - 1
        while (index >= 0) {
            val item = items[index]
            // A TopicPagesItem gives null here, since its content is a list of pages, and is
            // handled by the else branch.
            val content = articlesOf(item)
            if (content != null && matches(content)) {
                items.removeAt(index)
                // Each removal is notified at its own index, so rows above it keep their views.
                notifyItemRemoved(index)
            } else if (item is TopicPagesItem) {
                // Filters every page with the same test; a page that ends up empty stays in the
                // list.
                val pages = item.content.map { page -> page.filterNot { inner -> articlesOf(inner)?.let(matches) ?: false } }
                // The item changes only if rows were dropped: pages [[a, b], [c]] with b removed
                // total 2 against 3, so a new TopicPagesItem replaces the old one.
                if (pages.sumOf { it.size } != item.content.sumOf { it.size }) {
                    // A new item is built because content is a read-only val; notifyItemChanged
                    // rebinds the TopicPagesCell, which hands the flattened pages to its nested
                    // adapter.
                    items[index] = TopicPagesItem(pages)
                    notifyItemChanged(index)
                }
            }
            index--
        }
    }

    /**
     * KeywordArticleItem must be checked before CellItem: it is a CellItem too, but its content is
     * KeywordData, which the cast would turn into null.
     */
    private fun articlesOf(item: Item): ArticlesNew? = when (item) {
        is KeywordArticleItem -> item.content.article
        is CellItem -> item.content as? ArticlesNew
        else -> null
    }

    /** Adds the loading footer unless the last row is one already. */
    fun addLoading() {
        // Only the last row is checked, so two calls in a row still leave a single footer at the
        // end.
        if (items.lastOrNull() !is LoadingItem) {
            items.add(LoadingItem())
            // The footer is the new last row, at index size - 1 after the add.
            notifyItemInserted(items.size - 1)
        }
    }

    /**
     * Same as addLoading.
     */
    fun showLoadingFooter() = addLoading()

    /** Takes every loading footer off the list. */
    fun hideLoading() {
        // Walks backwards for the same reason as removeWhere, and takes off footers anywhere in
        // the list, LoadingCellItem rows as well.
        var index = items.size - 1
        while (index >= 0) {
            if (items[index] is LoadingItem || items[index] is LoadingCellItem) {
                items.removeAt(index)
                notifyItemRemoved(index)
            }
            index--
        }
    }

    /**
     * Puts the event's text in front of the title of the article or feature it names, once.
     */
    fun addText(event: ArticleUpdateEvent) {
        Timber.d("ViscumEvent HomeAdapter checkItem start")
        // An event without text leaves every row unchanged.
        val text = event.text ?: return
        items.forEachIndexed { index, item ->
            val an = articlesOf(item) ?: return@forEachIndexed
            var changed = false
            an.article?.let {
                // The startsWith test keeps the prefix from stacking: text "new" on title "A"
                // gives "newA", and the same event again leaves it so; a null title counts as
                // empty and becomes just the text.
                if (event.article?.id != null && it.id == event.article?.id && !(it.title ?: "").startsWith(text)) {
                    // The Article is changed in place, so every list holding that same object
                    // shows the new title.
                    it.title = text + (it.title ?: "")
                    changed = true
                }
            }
            an.feature?.let {
                // Same test and prefix for the feature of the row.
                if (event.feature?.id != null && it.id == event.feature?.id && !(it.title ?: "").startsWith(text)) {
                    it.title = text + (it.title ?: "")
                    changed = true
                }
            }
            // One notification per row, even when both its article and its feature got the prefix.
            if (changed) notifyItemChanged(index)
        }
    }

    /**
     * Same as addText.
     */
    fun applyArticleEvent(event: ArticleUpdateEvent) = addText(event)

    /** Keeps the offset a carousel reported, for the next time it is bound. */
    fun handleScrollEvent(event: ScrollEvent) {
        // Keyed by the carousel's section index; a later event from the same carousel overwrites
        // the earlier offset.
        scrollOffsets[event.scrollX] = event.totalScrollX
    }

    override fun getItemViewType(position: Int): Int {
        // Branches are tried in order and the first class that matches wins; rows of any class not
        // listed fall to else and become BLANK.
        val type = when (items[position]) {
            is HeadlineItem -> ViewType.HEADLINE
            is TopicItem, is Topic2Item -> ViewType.TOPIC
            is ArticleItem -> ViewType.ARTICLE
            is FeatureItem -> ViewType.FEATURE
            is SummaryItem -> ViewType.SUMMARY
            is TopicPagesItem -> ViewType.TOPIC_PAGES
            is KeywordArticleItem -> ViewType.KEYWORD_ARTICLE
            is BlogArticleItem -> ViewType.BLOG_ARTICLE
            is KeywordCarouselItem -> ViewType.KEYWORD_CAROUSEL
            is FollowKeywordsAndBlogsSummaryCellItem -> ViewType.KEYWORDS_AND_BLOGS
            is FollowedKeywordAndBlogArticlesCellItem -> ViewType.KEYWORD_AND_BLOG_ARTICLES
            is SummaryBlogItem -> ViewType.SUMMARY_BLOG
            is RecommendBlogItem -> ViewType.RECOMMEND_BLOG
            is RecommendBlogTitleItem -> ViewType.RECOMMEND_BLOG_TITLE
            is TopicThemeItem -> ViewType.TOPIC_THEME
            is CampaignItem -> ViewType.CAMPAIGN
            is WeatherItem -> ViewType.WEATHER
            is PromptInfoItem -> ViewType.PROMPT_INFO
            is StoriesItem, is DigestStoriesItem -> ViewType.STORIES
            is RankingCarouselItem -> ViewType.RANKING_CAROUSEL
            is SectionTitleItem -> ViewType.SECTION_TITLE
            is DigestTitleItem -> ViewType.DIGEST_TITLE
            is LoadingItem, is LoadingCellItem -> ViewType.LOADING
            is AdItem, is AdvertisementCellItem -> if (isPreview) ViewType.BLANK else ViewType.AD
            is FirstNativeAdItem, is SecondNativeAdItem, is ThirdNativeAdItem -> if (isPreview) ViewType.BLANK else ViewType.NATIVE_AD
            is TopicInlineAdItem, is TopicEndAdItem, is GoogleTopicAdItem, is GoogleTopicAd2Item, is GoogleTopicThemeItem -> if (isPreview) ViewType.BLANK else ViewType.TOPIC_AD
            is GoogleSummaryAdItem -> if (isPreview) ViewType.BLANK else ViewType.SUMMARY_AD
            is GoogleAdKeywordItem, is GoogleADFollowCellItem -> if (isPreview) ViewType.BLANK else ViewType.FOLLOW_AD
            is GoogleAdOtherList1Item, is GoogleAdOtherList2Item, is GoogleAdOtherList3Item -> if (isPreview) ViewType.BLANK else ViewType.LIST_AD
            is GoogleAdRecommendBlogTopItem, is TopicBottomBannerItem, is StoriesBottomBannerItem -> if (isPreview) ViewType.BLANK else ViewType.TOP_BANNER
            is GoogleAdRecommendBlogMiddleItem -> if (isPreview) ViewType.BLANK else ViewType.MIDDLE_BANNER
            // blank rows, spaces and ad slots without an ad
            else -> ViewType.BLANK
        }
        // Only the code leaves this method; onCreateViewHolder branches on the same codes.
        return type.code
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each call builds a fresh cell and one holder around it; listeners are set once here,
        // while row data is set in the lambda on every bind.
        return when (viewType) {
            ViewType.HEADLINE.code -> HeadlineOutlineCellUI().let { cell ->
                cell.listener = listener
                // The lambda captures this cell, so a recycled holder rebinds only its own cell.
                holder(cell) { item, position ->
                    val headline = item as HeadlineItem
                    val an = headline.content
                    cell.headlineImageSize = headline.imageSize
                    cell.debugType = an.debugType
                    cell.position = position
                    cell.setVender(an.vender)
                    cell.setShortTitle(an.shortTitle)
                    cell.setPvCount(an.pvCount)
                    cell.article = an.article
                    cell.feature = an.feature
                    cell.updateLayoutHeight()
                    // A feature row logs the feature's id and the feature click target;
                    // topicCategoryId comes from the article, else the feature, else 0.
                    cell.setImpressionData(LogUtils.getClickTarget(tabIndex), LogUtils.getScreenName(tabIndex), an.article?.id ?: an.feature?.id, position,
                            AppResources.getString(if (an.feature != null) R.string.ts_click_target_feature else R.string.ts_click_target_article),
                            an.debugType ?: "", an.article?.topicCategoryId ?: an.feature?.topicCategoryId ?: 0)
                }
            }
            ViewType.TOPIC.code -> SocialReactionsOutlineCellUI().let { cell ->
                cell.setListener(listener)
                // TopicItem and Topic2Item both reach here, so content is read through CellItem
                // rather than one item class.
                holder(cell) { item, position ->
                    val an = (item as CellItem).content as ArticlesNew
                    cell.setPosition(position)
                    // The cell's topic id is the tabIndex, not a category from the row.
                    cell.setTopicId(tabIndex)
                    cell.setVender(an.vender)
                    cell.setArticle(an.article)
                    cell.setFeature(an.feature)
                }
            }
            ViewType.ARTICLE.code -> ArticleOutlineCellUI().let { cell ->
                cell.actionHandler = listener
                holder(cell) { item, position ->
                    val an = (item as ArticleItem).content
                    cell.debugType = an.debugType
                    cell.position = position
                    cell.topicId = tabIndex
                    cell.vender = an.vender
                    cell.article = an.article
                    // A row with no article logs a null id and category 0.
                    cell.setImpressionData(LogUtils.getClickTarget(tabIndex), LogUtils.getScreenName(tabIndex), an.article?.id, position,
                            AppResources.getString(R.string.ts_click_target_article), an.debugType ?: "", an.article?.topicCategoryId ?: 0)
                }
            }
            ViewType.FEATURE.code -> FeatureOutlineCellUI().let { cell ->
                cell.listener = listener
                holder(cell) { item, position ->
                    val an = (item as FeatureItem).content
                    cell.tab = an.debugType
                    cell.position = position
                    cell.rank = tabIndex
                    cell.setVender(an.vender)
                    cell.bindFeature(an.feature)
                    // Logs the feature's id and category, 0 when the row has no feature.
                    cell.setImpressionData(LogUtils.getClickTarget(tabIndex), LogUtils.getScreenName(tabIndex), an.feature?.id, position,
                            AppResources.getString(R.string.ts_click_target_feature), an.debugType ?: "", an.feature?.topicCategoryId ?: 0)
                }
            }
            ViewType.SUMMARY.code -> SummaryOutlineCellUI().let { cell ->
                cell.setTracker(listener)
                holder(cell) { item, position ->
                    val an = (item as SummaryItem).content
                    cell.setDebugType(an.debugType)
                    cell.setArticlePosition(position)
                    // The same position is passed both as the article position and as the display
                    // index.
                    cell.setDisplayIndex(position)
                    cell.bindVender(an.vender)
                    cell.bindShortTitle(an.shortTitle)
                    // Null for entries made by convertArticles, which sets summaries to null.
                    cell.bindSummary(an.summaries)
                    cell.bindArticle(an.article)
                    cell.bindFeature(an.feature)
                }
            }
            // The pages are flattened, so the nested adapter shows every page's rows one after the
            // other.
            ViewType.TOPIC_PAGES.code -> TopicPagesCell().let { cell ->
                holder(cell) { item, _ -> cell.adapter.updateItems((item as TopicPagesItem).content.flatten()) }
            }
            // Keyword and blog article rows share one cell kind; the bind branches on the item
            // class.
            ViewType.KEYWORD_ARTICLE.code, ViewType.BLOG_ARTICLE.code -> KeywordArticleOutlineCell().let { cell ->
                cell.listener = listener
                holder(cell) { item, position ->
                    cell.position = position
                    when (item) {
                        is KeywordArticleItem -> {
                            // debugType comes from the KeywordData article; blog rows don't set
                            // it.
                            cell.debugType = item.content.article.debugType
                            cell.bindArticles(item.content.article)
                        }
                        is BlogArticleItem -> cell.bindBlogArticles(item.content)
                    }
                }
            }
            // The section index is the row's rank among the KeywordCarouselItems in the current
            // list: with three carousels the last gets 2 of 3, and scrollOffsets[2] stays null
            // until it has reported an offset.
            ViewType.KEYWORD_CAROUSEL.code -> KeywordCarouselCell(context, listener, keywordListener, blogListener).let { cell ->
                holder(cell) { item, _ ->
                    val carousels = items.filterIsInstance<KeywordCarouselItem>()
                    val sectionIndex = carousels.indexOf(item)
                    // The carousel keeps its section index here, and its ScrollEvent carries it
                    // back as the key handleScrollEvent stores under.
                    cell.scrollX = sectionIndex
                    cell.bind((item as KeywordCarouselItem).content, sectionIndex, carousels.size, scrollOffsets[sectionIndex])
                }
            }
            // The keyword and blog listeners and the update callback are handed to the cell once,
            // when it is built.
            ViewType.KEYWORDS_AND_BLOGS.code -> FollowKeywordsAndBlogsSummaryCell(context, blogItemListener, keywordListener, updateCallback).let { cell ->
                holder(cell) { item, position -> cell.bindItems((item as FollowKeywordsAndBlogsSummaryCellItem).content, position) }
            }
            ViewType.KEYWORD_AND_BLOG_ARTICLES.code -> FollowedKeywordAndBlogArticlesOutlineCellUI(context, listener, blogItemListener, keywordListener).let { cell ->
                holder(cell) { item, position -> cell.bind((item as FollowedKeywordAndBlogArticlesCellItem).content, position) }
            }
            ViewType.SUMMARY_BLOG.code -> SummaryBlogOutlineCell().let { cell ->
                cell.callback = listener
                holder(cell) { item, position ->
                    cell.position = position
                    // position is set before bind so the cell has it while binding the content.
                    cell.bind((item as SummaryBlogItem).content)
                }
            }
            ViewType.RECOMMEND_BLOG.code -> RecommendBlogOutlineCellUI().let { cell ->
                cell.listener = listener
                holder(cell) { item, position ->
                    cell.position = position
                    // One row per article: blog id, article id, blog title, article title,
                    // thumbnail, content url, cover image, update time, notice type, index.
                    cell.bind((item as RecommendBlogItem).content.articles.mapIndexed { index, a ->
                        listOf(a.blogId.toString(), a.articleId.toString(), a.blogTitle ?: "", a.articleTitle ?: "",
                                a.thumbnailUrl ?: "", a.contentUrl ?: "", a.articleCoverImageUrl ?: "",
                                a.updateDatetime ?: "", a.noticeType ?: "", index.toString())
                    })
                }
            }
            ViewType.RECOMMEND_BLOG_TITLE.code, ViewType.DIGEST_TITLE.code -> TitleTimeCellUi().let { cell ->
                holder(cell) { item, _ ->
                    when (item) {
                        is RecommendBlogTitleItem -> { cell.setTitle(item.content) }
                        is DigestTitleItem -> { cell.setTitle(item.content) }
                    }
                }
            }
            ViewType.TOPIC_THEME.code, ViewType.SECTION_TITLE.code -> NotifyTitleCell().let { cell ->
                holder(cell) { item, _ ->
                    when (item) {
                        is TopicThemeItem -> cell.setTitle(item.content.theme ?: "")
                        is SectionTitleItem -> cell.setTitle(item.content)
                    }
                }
            }
            ViewType.CAMPAIGN.code -> CampaignOutlineCellUI().let { cell ->
                cell.listener = listener
                // index counts the CampaignItems above this row: campaigns at positions 3 and 7
                // get 0 and 1.
                holder(cell) { item, position ->
                    cell.position = position
                    // Counted from the current list on every bind, so a removal above shifts the
                    // index at the next bind.
                    cell.index = items.subList(0, position).count { it is CampaignItem }
                    cell.bindCampaign((item as CampaignItem).content)
                }
            }
            ViewType.WEATHER.code -> HomeWeatherForecastCellUI().let { cell ->
                holder(cell) { item, _ -> cell.bindContent((item as WeatherItem).content) }
            }
            ViewType.PROMPT_INFO.code -> PromptInfoCellUI(context).let { cell ->
                cell.listener = listener
                holder(cell) { item, _ ->
                    val prompt = (item as PromptInfoItem).content
                    // The prompt's articles and notification are handed over as they are, with no
                    // checks here.
                    cell.articleValue = prompt.articles
                    cell.notificationValue = prompt.notification
                }
            }
            // One carousel serves both story row kinds, bound with the row's position and its
            // uiType.
            ViewType.STORIES.code -> StoriesCarousel(context, listener).let { cell ->
                holder(cell) { item, position ->
                    when (item) {
                        is StoriesItem -> cell.bindStories(item.content, position, item.uiType)
                        is DigestStoriesItem -> cell.bindStories(item.content, position, item.uiType)
                    }
                }
            }
            ViewType.RANKING_CAROUSEL.code -> HomeRankingCarousel(context, listener, null).let { cell ->
                holder(cell) { item, position ->
                    val carousels = items.filterIsInstance<RankingCarouselItem>()
                    // Gets the row's position and the number of ranking carousels in the whole
                    // list.
                    cell.bindRankingContent((item as RankingCarouselItem).content, position, carousels.size)
                }
            }
            // The footer's ProgressCell has nothing to bind.
            ViewType.LOADING.code -> holder(ProgressCell()) { _, _ -> }
            ViewType.AD.code -> AdvertisementCellUI().let { cell ->
                holder(cell) { _, position -> cell.bind(place, position) }
            }
            // Every native ad row uses the MIDDLE ad type, whichever of the three native items it
            // came from.
            ViewType.NATIVE_AD.code -> GoogleNativeAdCell(GoogleNativeAdCell.AdLoaderHelper.AdType.MIDDLE, "", "").let { cell ->
                holder(cell) { _, position -> cell.bind(place, position) }
            }
            ViewType.TOPIC_AD.code -> GoogleAdCell().let { cell ->
                holder(cell) { _, position -> cell.bind(place, position) }
            }
            ViewType.SUMMARY_AD.code -> AdGoogleCellHomeSummaryUI().let { cell ->
                holder(cell) { _, position -> cell.bind(place, position) }
            }
            ViewType.FOLLOW_AD.code -> AdGoogleCellHomeFollowUI().let { cell ->
                holder(cell) { item, position ->
                    cell.bindItem(place, position, (item as? GoogleADFollowCellItem)?.content ?: position)
                }
            }
            ViewType.LIST_AD.code -> GoogleAdCellUi(100).let { cell ->
                holder(cell) { item, position -> cell.bindAd(place, position, (item as CellItem).content as String) }
            }
            // Banner heights come from integer resources, read once when the cell is built.
            ViewType.TOP_BANNER.code -> TopBannerAdCell(AppResources.getInteger(R.integer.ad_recommend_blog_banner_top_height)).let { cell ->
                holder(cell) { _, position -> cell.bindItem(place, position) }
            }
            ViewType.MIDDLE_BANNER.code -> MiddleBannerAdCell(AppResources.getInteger(R.integer.ad_recommend_blog_banner_middle_height)).let { cell ->
                holder(cell) { item, position -> cell.bindItem(place, position, (item as GoogleAdRecommendBlogMiddleItem).content) }
            }
            else -> holder(SpaceCell()) { _, _ -> }
        }
    }

    /**
     * Every holder made by onCreateViewHolder is a CellHolder, so every row runs its bind lambda
     * with its current index.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? CellHolder)?.bind?.invoke(items[position], position)
    }

    /** Builds the cell's view once with the adapter's context; bind only updates that cell. */
    private fun holder(cell: AnkoComponent<Context>, bind: (Item, Int) -> Unit): RecyclerView.ViewHolder =
            CellHolder(cell.createView(AnkoContext.create(context)), bind)

    /**
     * Keeps the bind lambda built with its cell, so onBindViewHolder needs no per-type code.
     */
    class CellHolder(view: View, val bind: (Item, Int) -> Unit) : RecyclerView.ViewHolder(view)

    /**
     * The pages of topics: a nested list of this tab's cells.
     */
    inner class TopicPagesCell : AnkoComponent<Context> {
        // Each TopicPagesCell gets its own nested HomeAdapter, sharing context, tabIndex, listener
        // and isPreview but built without the keyword, blog and update listeners; its items,
        // offsets and place are its own.
        val adapter = HomeAdapter(context, tabIndex, listener, isPreview)

        override fun createView(ui: AnkoContext<Context>): View =
                RecyclerView(ui.ctx).apply {
                    // WRAP_CONTENT height with nested scrolling off lets the outer list size and
                    // scroll these rows as part of itself.
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutManager = androidx.recyclerview.widget.LinearLayoutManager(ui.ctx)
                    isNestedScrollingEnabled = false
                    // The label is needed: inside apply, a bare adapter names the RecyclerView's
                    // own adapter property.
                    adapter = this@TopicPagesCell.adapter
                }
    }
}
