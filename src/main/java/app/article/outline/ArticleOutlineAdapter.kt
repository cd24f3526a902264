/*
 * Feeds a RecyclerView with a mixed list of rows: article and feature outlines, search labels,
 * keyword chips, popular blogs, follow rows and a loading row. Callers pass CellItem wrappers to
 * setItems. getItemViewType maps each wrapper's class to a ViewType number, onCreateViewHolder
 * turns that number into an Anko cell inside an inner view holder, and onBindViewHolder casts the
 * wrapper's content back to the type that holder needs. Constructor listeners are attached to
 * cells when they are created or bound, and searchKeyword and screenType are copied into article
 * and feature cells on every bind. removeArticle, removeFeature and applyViscumEvent then edit the
 * same items list in place.
 */
package app.article.outline

import timber.log.Timber
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.event.ArticleUpdateEvent
import app.event.ProgressEvent
import app.list.listener.BlogListener
import app.list.listener.BlogsListener
import app.list.listener.FeatureArticleActions
import app.list.listener.KeywordListener
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell
import com.linecorp.livedoornews.app.search.FlexKeywordsCellUI
import com.linecorp.livedoornews.app.search.SearchHeaderUi
import com.linecorp.livedoornews.app.search.SearchItemUi
import com.linecorp.livedoornews.app.search.SearchMoreLabelCellUI
import com.linecorp.livedoornews.app.search.SearchPopularBlogCell
import com.linecorp.livedoornews.app.search.SearchTitleUi
import com.linecorp.livedoornews.app.search.SingleChannelCellUI
import com.linecorp.livedoornews.common.recycler.cell.AdvertisementCellUI
import com.linecorp.livedoornews.common.recycler.cell.ArticleOutlineCell
import com.linecorp.livedoornews.common.recycler.cell.FeatureIndexCell
import com.linecorp.livedoornews.common.recycler.cell.FeatureOutlineCellUI
import com.linecorp.livedoornews.common.recycler.cell.FollowCell
import com.linecorp.livedoornews.common.recycler.cell.ProgressCell
import com.linecorp.livedoornews.common.recycler.cell.SpaceCell
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.BlogItemData
import com.linecorp.livedoornews.data.Blogs
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.FeatureDetail
import com.linecorp.livedoornews.data.KeywordItemData
import com.linecorp.livedoornews.data.KeywordItems
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.LogUtils
import com.linecorp.livedoornews.utils.TextUtility
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

/**
 * All holders share these constructor values. screenType feeds click-target logging and cell
 * fields, and showAds sets the dimming of read rows in article and feature cells. The nullable
 * listeners also decide some cell choices: a null keywordListener turns flexible keyword rows into
 * blank space.
 */
class ArticleOutlineAdapter(
        val context: Context,
        val screenType: Int,
        private val articleListener: FeatureArticleActions,
        private val showAds: Boolean = false,
        val keywordListener: KeywordListener? = null,
        val moreLabelListener: BlogsListener? = null,
        val popularBlogListener: BlogListener? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        // Picks the cell item type from the content's debug type
        fun createItem(content: Articles): CellItem {
            // Any other debugType, null included, throws, so callers may only pass content tagged
            // "article" or "feature".
            return when (content.debugType) {
                "article" -> ArticleItem(content)
                "feature" -> FeatureItem(content)
                else -> throw kotlin.NoWhenBranchMatchedException("this content has no item")
            }
        }
    }

    var channelManageCallback: ChannelCell.ChannelManageListener? = null
    /**
     * Read when article and feature holders are bound, so changing it affects only cells bound
     * afterwards and not cells already on screen.
     */
    var searchKeyword = ""

    /**
     * Replaced as a whole by setItems and shrunk in place by the remove methods; every position in
     * the adapter callbacks indexes this list.
     */
    private var items: MutableList<CellItem> = mutableListOf()
    /**
     * onBindViewHolder casts content to the data type of the row's holder, and the update and
     * remove methods read it as Articles, so each implementation must return the type its view
     * holder expects.
     */
    interface CellItem {
        val content: Any
    }

    /**
     * ArticleItem and FeatureItem hold the same Articles type and differ only in the view type
     * that getItemViewType gives them.
     */
    class ArticleItem(override val content: Articles) : CellItem
    class FeatureItem(override val content: Articles) : CellItem
    /**
     * A placeholder row with no data; onBindViewHolder never binds its holder.
     */
    class LoadingItem(override val content: Unit = Unit) : CellItem
    class PopularBlogItem(val blogs: Blogs) : CellItem {
        override val content: Blogs
            get() = blogs
    }

    /**
     * The default count of 4 meets the threshold in SearchMoreLabelViewHolder.bind, so an item
     * built with defaults shows its label.
     */
    class SearchMoreLabelItem(
            val text: String,
            val highlighted: Boolean = true,
            val count: Int = 4,
            val keyword: String = "") : CellItem {
        override val content: String
            get() = text
    }

    class LabelItem : CellItem {
        /**
         * Must be assigned before the row is bound, because reading an unset lateinit property
         * throws.
         */
        lateinit var text: String
        var highlighted = false

        override val content: String
            get() = text
    }

    /**
     * LabelBlogViewHolder shows count as text next to the label.
     */
    class LabelBlogItem(
            val text: String,
            val highlighted: Boolean,
            val count: Int) : CellItem {
        override val content: String
            get() = text
    }

    class LabelNewsItem(
            val text: String,
            val highlighted: Boolean) : CellItem {
        override val content: String
            get() = text
    }

    /**
     * flexible decides whether the keyword cell draws its border.
     */
    class FlexKeywordsItem(val keywordItems: KeywordItems, val flexible: Boolean) : CellItem {
        override val content: KeywordItems
            get() = keywordItems
    }

    class FollowBlogsItem(val blogItem: BlogItemData) : CellItem {
        override val content: BlogItemData
            get() {
                return blogItem
            }
    }

    class FollowKeywordsItem(val keywordItem: KeywordItemData) : CellItem {
        override val content: KeywordItemData
            get() {
                return keywordItem;
            }

    }

    override fun getItemCount() = items.size;

    /**
     * Each CellItem subclass maps to one ViewType, and an item of any other class throws here. A
     * new item class therefore needs a branch here, one in onCreateViewHolder and one in
     * onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val type = when (items[position]) {
            is ArticleItem -> ViewType.ARTICLE
            is FeatureItem -> ViewType.FEATURE
            is LoadingItem -> ViewType.LOADING
            is FlexKeywordsItem -> ViewType.FLEX_KEYWORD
            is LabelItem -> ViewType.LABEL
            is LabelBlogItem -> ViewType.BLOG_LABEL
            is LabelNewsItem -> ViewType.NEWS_LABEL
            is PopularBlogItem -> ViewType.POPULAR_BLOG
            is SearchMoreLabelItem -> ViewType.MORE_LABEL
            is FollowBlogsItem -> ViewType.FOLLOW_BLOGS
            is FollowKeywordsItem -> ViewType.FOLLOW_KEYWORDS
            else -> throw kotlin.NoWhenBranchMatchedException("Invalid cell item")
        }
        return type.value
    }


    /**
     * RecyclerView passes value back to onCreateViewHolder, so the values must stay distinct and
     * match the branches there.
     */
    enum class ViewType(val value: Int) {
        ARTICLE(0),
        FEATURE(1),
        SINGLE_CHANNEL(2),
        FEATUREINDEX(3),
        AD(4),
        BLANK(5),
        LOADING(6),
        FLEX_KEYWORD(7),
        LABEL(8),
        POPULAR_BLOG(9),
        MORE_LABEL(10),
        BLOG_LABEL(11),
        NEWS_LABEL(12),
        FOLLOW_BLOGS(13),
        FOLLOW_KEYWORDS(14)
    }

    /**
     * For each matching row, the current title (empty if null) and event.text (empty if null) go
     * to prependTextIfMissing, and the result is stored as the new title.
     */
    fun applyViscumEvent(event: ArticleUpdateEvent) {
        Timber.d("ViscumEvent HomeAdapter checkItem start")
        // An event whose article id and feature id are both 0 changes nothing.
        if (event.article?.id == 0 && event.feature?.id == 0) {
            return
        }
        // ArticleItem and FeatureItem rows are scanned. Titles are changed in place and the adapter is not
        // notified, so visible cells show the new title only when bound again.
        items.forEach {
            (it.takeIf { item -> item is ArticleItem || item is FeatureItem }?.content as? Articles)?.let { articles ->
                if (articles.article?.id == event.article?.id) {
                    articles.article?.title = TextUtility.instance.prependTextIfMissing(articles.article?.title ?: "", event.text
                            ?: "")
                }
                if (articles.feature?.id == event.feature?.id) {
                    articles.feature?.title = TextUtility.instance.prependTextIfMissing(articles.feature?.title
                            ?: "", event.text ?: "")
                }
            }
        }
    }

    /**
     * Removes only the first row whose Articles content has this article's id; any later rows with
     * the same id stay.
     */
    fun removeArticle(article: Article) {
        val index = items.indexOfFirst { (it.content as? Articles)?.article?.id == article.id }
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
            // Rows after the removed one move up a position, so they are marked changed and rebind
            // the position stored in their cells. Example: with 5 rows, removing index 1 leaves 4
            // and marks positions 1 to 3 changed. Removing index 4 leaves index equal to size, so
            // the range call is skipped.
            if (index != items.size) {
                notifyItemRangeChanged(index, items.size - index)
            }
        }
    }

    /**
     * Same removal and change notices as removeArticle, matched by feature id instead.
     */
    fun removeFeature(feature: Feature) {
        val index = items.indexOfFirst { (it.content as? Articles)?.feature?.id == feature.id }
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
            if (index != items.size) {
                notifyItemRangeChanged(index, items.size - index)
            }
        }
    }

    /**
     * Copies the list, so later removals do not alter the caller's list, then redraws every row
     * before passing the new list to ImpressionTracker.
     */
    fun setItems(items: List<CellItem>) {
        this.items = items.toMutableList()
        notifyDataSetChanged()
        // The cast to MutableList<Any> succeeds at runtime because of type erasure.
        ImpressionTracker.removePendingForNowScreen(this.items as MutableList<Any>)
    }

    /**
     * Dispatches on the holder's class and casts the row's content to the type that holder takes.
     * Blank and loading holders have no branch and stay unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ArticleViewHolder ->
                holder.bind(items[position].content as Articles, position)
            is FeatureViewHolder ->
                holder.bind(items[position].content as Articles, position)
            is ChannelViewHolder ->
                holder.bind(items[position].content as Channel, position)
            is FeatureDetailViewHolder ->
                holder.bind(items[position].content as FeatureDetail, position)
            is AdViewHolder ->
                holder.bind(ProgressEvent.Place.CATEGORY, position)
            is FlexKeywordsViewHolder -> {
                // The cast to FlexKeywordsItem holds because this holder comes only from the
                // FLEX_KEYWORD type, which getItemViewType gives only to FlexKeywordsItem.
                val flexItem = items[position] as FlexKeywordsItem
                holder.bind(items[position].content as KeywordItems, flexItem.flexible)
            }
            is LabelViewHolder -> {
                val item = items[position] as LabelItem
                holder.bind(content = item.content, highlighted = (item.highlighted))
            }
            is LabelBlogViewHolder -> {
                val item = items[position] as LabelBlogItem
                holder.bind(item.text, highlighted = (item.highlighted), count = (item.count))
            }
            is LabelNewsViewHolder -> {
                val item = items[position] as LabelNewsItem
                holder.bind(content = item.content, highlighted = (item.highlighted))
            }
            is PopularBlogViewHolder -> {
                holder.bind(items[position].content as Blogs, position)
            }
            is SearchMoreLabelViewHolder -> {
                val item = items[position] as SearchMoreLabelItem
                holder.bind(item.text, highlighted = (item.highlighted), count = (item.count), keyword = item.keyword)
            }
            is FollowBlogsViewHolder -> {
                val item = items[position] as FollowBlogsItem
                holder.bind(item.blogItem, position)
            }
            is FollowKeywordsViewHolder -> {
                val item = items[position] as FollowKeywordsItem
                holder.bind(item.keywordItem, position)
            }
        }
    }

    /**
     * Builds a new Anko cell for each holder. Listeners and display flags that do not vary by row
     * are set here once rather than on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            ViewType.ARTICLE.value -> {
                return ArticleViewHolder(ArticleOutlineCell().apply {
                    listener = articleListener
                    dimReadArticles = showAds
                })
            }
            ViewType.FEATURE.value -> {
                return FeatureViewHolder(FeatureOutlineCellUI().apply {
                    listener = articleListener
                    setDisabledFlag(false)
                    setDimReadItems(showAds)
                })
            }
            ViewType.SINGLE_CHANNEL.value -> {
                return ChannelViewHolder(SingleChannelCellUI())
            }
            ViewType.FEATUREINDEX.value -> {
                return FeatureDetailViewHolder(FeatureIndexCell().apply {
                    listener = articleListener
                })
            }
            ViewType.AD.value -> {
                return AdViewHolder(AdvertisementCellUI())
            }
            ViewType.BLANK.value -> {
                return BlankViewHolder(SpaceCell())
            }
            ViewType.LOADING.value -> {
                return LoadingViewHolder(ProgressCell())
            }
            ViewType.FLEX_KEYWORD.value -> {
                // Without a keywordListener the row gets an empty space cell, which
                // onBindViewHolder leaves unbound.
                return keywordListener?.let {
                    FlexKeywordsViewHolder(FlexKeywordsCellUI(it))
                } ?: BlankViewHolder(SpaceCell())
            }
            ViewType.LABEL.value -> {
                return LabelViewHolder(SearchTitleUi().apply {
                    // The parent's measured width is passed to the header cell when it is created;
                    // it is 0 if the parent has not been measured yet.
                    setEventCount(parent.measuredWidth)
                })
            }
            ViewType.BLOG_LABEL.value -> {
                return LabelBlogViewHolder(SearchHeaderUi().apply {
                    setEventCount(parent.measuredWidth)
                })
            }
            ViewType.NEWS_LABEL.value -> {
                return LabelNewsViewHolder(SearchItemUi().apply {
                    setEventCount(parent.measuredWidth)
                })
            }
            ViewType.POPULAR_BLOG.value -> {
                return PopularBlogViewHolder(SearchPopularBlogCell(popularBlogListener, moreLabelListener))
            }
            ViewType.MORE_LABEL.value -> {
                return SearchMoreLabelViewHolder(SearchMoreLabelCellUI(context, moreLabelListener))
            }
            ViewType.FOLLOW_BLOGS.value -> {
                return FollowBlogsViewHolder(FollowCell())
            }
            ViewType.FOLLOW_KEYWORDS.value -> {
                return FollowKeywordsViewHolder(FollowCell())
            }
            else -> {
                // Reached only for an int outside the ViewType values.
                throw kotlin.NoWhenBranchMatchedException("NO VIEW TYPE")
            }
        }
    }

    /**
     * The cell keeps the bind position and the current searchKeyword and screenType, and it
     * registers impression data for logging.
     */
    inner class ArticleViewHolder(private val cell: ArticleOutlineCell) : RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(item: Articles, position: Int) {
            cell.debugType = item.debugType ?: ""
            // The menu button shows only for articles of type "news"; a null article also hides
            // it.
            cell.setMenuButtonInvisible(item.article?.type != "news")
            cell.bindArticle(item.article)
            cell.vender = item.vender
            cell.position = position
            cell.tabName = searchKeyword
            cell.topicId = screenType
            // This reads cell.article back from the cell, so it has to run after bindArticle. The
            // impression tabName comes from debugType, while the cell's own tabName holds
            // searchKeyword.
            cell.setImpressionData(
                    clickTargetBehavior = LogUtils.getClickTarget(screenType),
                    clickTargetView = null,
                    articleId = cell.article?.id,
                    index = position,
                    category = AppResources.getString(R.string.ts_click_target_article),
                    tabName = item.debugType ?: "",
                    topic = cell.article?.topicCategoryId ?: 0
            )
        }
    }

    inner class FeatureViewHolder(private val cell: FeatureOutlineCellUI) : RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(item: Articles, position: Int) {
            // Null advertisement and priorityFlg values count as false.
            cell.setHighlightedFlag(item.advertisement ?: false)
            cell.setSelectedFlag(item.priorityFlg ?: false)
            cell.tab = item.debugType ?: ""
            cell.bindFeature(item.feature)
            cell.setVender(item.vender)
            cell.position = position
            cell.screenName = searchKeyword
            cell.rank = screenType
            // Reads cell.feature back from the cell, so it runs after bindFeature.
            cell.setImpressionData(
                    clickTargetBehavior = LogUtils.getClickTarget(screenType),
                    clickTargetView = null,
                    featureId = cell.feature?.id,
                    index = position,
                    category = AppResources.getString(R.string.ts_click_target_feature),
                    tabName = item.debugType ?: "",
                    topic = cell.feature?.topicCategoryId ?: 0
            )
        }
    }

    inner class ChannelViewHolder(private val cell: SingleChannelCellUI) : RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(item: Channel, position: Int) {
            cell.setName(item.name)
            cell.loadIcon(item.iconUrl)
            // Every channel row is shown as subscribed, whatever the channel data says.
            cell.setSubscribed(true)
            cell.setChannel(item)
            cell.position = position
        }
    }

    inner class FeatureDetailViewHolder(private val cell: FeatureIndexCell) : RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(item: FeatureDetail, position: Int) {
            // Each series entry is assigned in turn, so after the loop cell.item holds the last
            // entry. A null or empty series leaves it as it was.
            item.featureSeries.featureSeriesItem?.forEach {
                cell.item = it
            }
            cell.feature = item.feature
            cell.position = position
        }
    }

    inner class AdViewHolder(private val cell: AdvertisementCellUI) : RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(from: ProgressEvent.Place, position: Int) {
            // Every ad row is bound with the CATEGORY place.
            cell.bind(from, position)
        }
    }

    inner class BlankViewHolder(ui: SpaceCell) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context)))
    inner class LoadingViewHolder(cell: ProgressCell) : RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context)))


    inner class FlexKeywordsViewHolder(private val item: FlexKeywordsCellUI) : RecyclerView.ViewHolder(item.createView(AnkoContext.create(context))) {
        fun bind(keywordItems: KeywordItems, flexible: Boolean) {
            item.updateKeywords(keywordItems.keywords)
            item.keywordBox.isFocusable = false

            item.setBorderVisible(flexible)
        }
    }

    inner class LabelViewHolder(private val cell: SearchTitleUi) : RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(content: String, highlighted: Boolean) {
            cell.setLabel(content)
            cell.setHighlighted(highlighted)
        }
    }

    inner class LabelBlogViewHolder(private val cell: SearchHeaderUi) : RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(content: String, highlighted: Boolean, count: Int) {
            cell.setLabel(content)
            cell.setHighlighted(highlighted)
            // count is passed as its decimal string.
            cell.setEventNumber(count.toString())
        }
    }

    inner class LabelNewsViewHolder(private val cell: SearchItemUi) : RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(content: String, highlighted: Boolean) {
            cell.setLabel(content)
            cell.setHighlighted(highlighted)
        }
    }

    inner class PopularBlogViewHolder(private val cell: SearchPopularBlogCell) : RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(searchBlogItems: Blogs, position: Int) {
            cell.bindBlogs(searchBlogItems)
            cell.position = position
        }
    }

    inner class SearchMoreLabelViewHolder(private val cell: SearchMoreLabelCellUI) : RecyclerView.ViewHolder(cell.createView(
            AnkoContext.create(context))) {

        /**
         * A count of 4 or more shows the row, and a lower count clears the label and removes
         * highlighting. If the content equals the no-blog message, the part matching the
         * link-insertion string becomes a clickable help link. Otherwise the content is the label
         * and the keyword is set as the row's text. Example: count 4 with ordinary text shows the
         * label, while count 3 blanks it.
         */
        fun bind(content: String, highlighted: Boolean, count: Int, keyword: String) {
            with(cell) {
                if (count >= 4) {
                    if (content != AppResources.getString(R.string.search_none_blog_message)) {
                        setLabelText(content)
                        setHighlighted(highlighted)
                        setText(keyword)
                    } else {
                        setLinkText(SpannableString(content).apply {
                            val linkText = AppResources.getString(R.string.error_link_insertion)
                            val startIndex = indexOf(linkText)
                            val endIndex = startIndex + linkText.length

                            // The span covers the first occurrence of the link-insertion string,
                            // with exclusive bounds so text added at its edges is not linked.
                            setSpan(HelpLinkSpan(), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        })
                        setHighlighted(highlighted)
                    }
                } else {
                    setLabelText(null)
                    setHighlighted(false)
                }
            }
        }


        /**
         * Opens the help page in CommonWebViewActivity, passing its address as the "url" extra.
         */
        inner class HelpLinkSpan : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity<CommonWebViewActivity>("url" to "http://help.example/archives/60868150.html")
            }
        }
    }

    inner class FollowBlogsViewHolder(private val cell: FollowCell) : RecyclerView.ViewHolder(cell.createView(
            AnkoContext.create(context))) {
        /**
         * Listeners are reassigned on each bind. A reused cell therefore always carries
         * popularBlogListener as its blog listener and moreLabelListener as its follow listener.
         */
        fun bind(blogItems: BlogItemData, position: Int) {
            cell.bindBlogItem(blogItems)
            cell.position = position
            cell.blogListener = popularBlogListener
            cell.blogFollowListener = moreLabelListener
        }
    }

    inner class FollowKeywordsViewHolder(private val cell: FollowCell) : RecyclerView.ViewHolder(cell.createView(
            AnkoContext.create(context))) {
        /**
         * Uses the same FollowCell type as blog rows, bound with keyword data and keywordListener
         * instead.
         */
        fun bind(keywordItems: KeywordItemData, position: Int){
            cell.bindKeywordItem(keywordItems)
            cell.position = position
            cell.keywordListener = keywordListener
        }
    }
}
