/*
 * Shows a mixed feed of articles, features, topics, ads, external sites and keyword boxes in a
 * RecyclerView. Callers wrap each row's data in a ListItem subclass and hand the list to setItems.
 * The wrapper's class picks a ViewType number in getItemViewType. onCreateViewHolder turns that
 * number into a new cell wired to the adapter's listeners. onBindViewHolder casts each row's
 * content and passes it to the matching inner holder, which copies it onto the cell and records
 * impression data. The companion converts ArticlesNew and ArticlesUnder into the Articles type
 * that most holders bind.
 */
package com.linecorp.livedoornews.app.article

import timber.log.Timber
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.R
import app.event.ProgressEvent
import com.linecorp.livedoornews.app.library.channel.cell.ArticleFeedAdapter
import com.linecorp.livedoornews.app.library.channel.cell.ChannelCellUI
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell
import app.list.listener.FeatureArticleActions
import app.list.listener.KeywordListener
import com.linecorp.livedoornews.common.recycler.cell.GoogleAdCell
import com.linecorp.livedoornews.common.recycler.cell.AdvertisementCellUI
import com.linecorp.livedoornews.common.recycler.cell.ArticleOutlineCellUI
import com.linecorp.livedoornews.common.recycler.cell.ExternalSiteOutlineCell
import com.linecorp.livedoornews.common.recycler.cell.FeatureOutlineCellUI
import com.linecorp.livedoornews.common.recycler.cell.HeadlineOutlineCellUI
import com.linecorp.livedoornews.common.recycler.cell.MoreDetailOutlineCellUI
import com.linecorp.livedoornews.app.search.FlexKeywordsCellUI
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.ArticlesUnder
import com.linecorp.livedoornews.data.ChannelDetail
import com.linecorp.livedoornews.data.ExternalSite
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.KeywordItems
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.LogUtils
import org.jetbrains.anko.AnkoContext

/**
 * listType is passed to every content holder at bind time, both as a cell field and as the key for
 * LogUtils click-target and screen-name lookups. The three listeners are shared by every cell this
 * adapter creates.
 */
class ArticleAdapter(
    val context: Context,
    val listType: Int,
    private val listener: FeatureArticleActions,
    private val channelListener: ChannelCell.ChannelManageListener,
    private val keywordListener: KeywordListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The concrete wrapper class, not the content, decides the row's layout, so two rows with the
     * same Articles payload can render differently.
     */
    interface ListItem {
        val content: Any
    }

    /**
     * ArticleItem, FeatureItem, TopicItem, MoreItem and FurtherInfoItem all wrap Articles; only
     * their class separates them in getItemViewType.
     */
    class ArticleItem(override val content: Articles) : ListItem
    class FeatureItem(override val content: Articles) : ListItem
    class TopicItem(override val content: Articles) : ListItem
    class MoreItem(override val content: Articles) : ListItem
    class FurtherInfoItem(override val content: Articles) : ListItem
    class ExternalSiteItem(override val content: ExternalSite) : ListItem
    /**
     * Carries Unit because the ad holder binds from a fixed place and the position, never from row
     * content.
     */
    class GoogleAdTopicItem(override val content: Unit = Unit) : ListItem

    /**
     * value is the integer that getItemViewType returns and onCreateViewHolder switches on, so
     * each value must stay distinct.
     */
    enum class ViewType(val value: Int) {
        FEATURE(0),
        ARTICLE(1),
        CHANNEL(2),
        AD(3),
        HEADLINE(4),
        TOPIC(5),
        GOOGLE_AD_TOPIC(6),
        MORE(7),
        FURTHER_INFO(8),
        EXTERNAL_SITE(9),
        KEYWORD_FLEX_BOX(10),
    }

    /**
     * Replaced as a whole by setItems and shrunk in place by removeArticle and removeFeature;
     * positions given to RecyclerView index into this list.
     */
    private var items: MutableList<ListItem> = mutableListOf()
    /**
     * Read by FeatureViewHolder at each bind, so changing it affects only rows bound afterwards.
     */
    var trackingPath: String = ""

    /**
     * Removes only the first row whose Articles content has this article's id; rows with other
     * content types are skipped and nothing happens if there is no match. For example, with rows
     * [feature f1, article 5, article 5] index 1 is removed and the second copy moves up to index
     * 1.
     */
    fun removeArticle(article: Article) {
        val index = items.indexOfFirst {
            it.content.let { content ->
                content is Articles && content.article?.id == article.id
            }
        }
        if (index >= 0) {
            items.removeAt(index)
            // Notifying only the removed position lets RecyclerView animate that row and shift
            // later rows up by one instead of rebinding everything.
            notifyItemRemoved(index)
        }
    }

    /**
     * Same lookup as removeArticle but matched on the feature id, so a row holding both an article
     * and a feature can be removed by either call.
     */
    fun removeFeature(feature: Feature) {
        val index = items.indexOfFirst {
            it.content.let { content ->
                content is Articles && content.feature?.id == feature.id
            }
        }
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * Copying into a new mutable list keeps later removals from touching the caller's list; every
     * row is then rebound.
     */
    fun setItems(items: List<ListItem>) {
        this.items = items.toMutableList()
        notifyDataSetChanged()

        // Receives the adapter's own copy after the refresh has been requested, cast to a list of
        // Any.
        ImpressionTracker.removePendingForNowScreen(this.items as MutableList<Any>)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Maps the wrapper class to a ViewType number and throws for any other ListItem
     * implementation. Example: a MoreItem at position 3 gives MORE, value 7, which
     * onCreateViewHolder turns into a MoreViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is ArticleItem -> ViewType.ARTICLE
            is FeatureItem -> ViewType.FEATURE
            is TopicItem -> ViewType.TOPIC
            is GoogleAdTopicItem -> ViewType.GOOGLE_AD_TOPIC
            is MoreItem -> ViewType.MORE
            is FurtherInfoItem -> ViewType.FURTHER_INFO
            is ExternalSiteItem -> ViewType.EXTERNAL_SITE
            else -> throw NoWhenBranchMatchedException("no type matched")
        }.value
    }

    /**
     * Dispatches on the holder's class and casts the row's content to what that holder expects;
     * content of another type fails with a ClassCastException. Holders built by onCreateViewHolder
     * always match one branch, so the else branch is not reached for them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ArticleViewHolder -> {
                holder.bind(items[position].content as Articles, position, listType)
            }
            is FeatureViewHolder -> {
                holder.bind(items[position].content as Articles, position, listType)
            }
            is ChannelViewHolder -> {
                holder.bind(items[position].content as ChannelDetail)
            }
            is AdViewHolder -> {
                // Ad rows ignore the item and bind with the ARTICLE_UNDER place and the row
                // position.
                holder.bind(ProgressEvent.Place.ARTICLE_UNDER, position)
            }
            is HeadlineViewHolder -> {
                holder.bind(items[position].content as Articles, position)
            }
            is TopicViewHolder -> {
                holder.bind(items[position].content as Articles, position)
            }
            is GoogleAdTopicViewHolder -> {
                // The Google ad row binds with the ARTICLE_TOP place instead.
                holder.bind(ProgressEvent.Place.ARTICLE_TOP, position)
            }
            is MoreViewHolder -> {
                holder.bind(items[position].content as Articles, position)
            }
            is FurtherInfoViewHolder -> {
                holder.bind(items[position].content as Articles, position)
            }
            is ExternalSiteViewHolder -> {
                holder.bind(items[position].content as ExternalSite, position)
            }
            is KeywordFlexBoxViewHolder -> {
                holder.bind(items[position].content as KeywordItems, position)
            }
            else -> {
                throw NoWhenBranchMatchedException("No view type matched")
            }
        }
    }

    /**
     * Builds a new cell for the view type, attaches the listener it needs, and wraps it in a
     * holder whose constructor builds the view through Anko. Unknown numbers throw.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.ARTICLE.value -> {
                // The ARTICLE and FURTHER_INFO rows share this cell class and handler; only their
                // holders' bind logic differs.
                val cell = ArticleOutlineCellUI().apply {
                    actionHandler = listener
                }
                ArticleViewHolder(cell)
            }
            ViewType.FEATURE.value -> {
                // Inside apply, an unqualified listener would refer to the cell's own property, so
                // the adapter's listener has to be named through this@ArticleAdapter.
                val cell = FeatureOutlineCellUI().apply { this.listener = this@ArticleAdapter.listener }
                FeatureViewHolder(cell)
            }
            ViewType.CHANNEL.value -> {
                val cellUi = ChannelCellUI()
                // Each channel holder gets its own ArticleFeedAdapter but the same action
                // listener, and is always marked as subscribed.
                cellUi.adapter = ArticleFeedAdapter(context, listener)
                cellUi.channelListener = channelListener
                cellUi.subscribed = true
                ChannelViewHolder(cellUi)
            }
            ViewType.AD.value -> {
                val cell = AdvertisementCellUI()
                AdViewHolder(cell)
            }
            ViewType.HEADLINE.value -> {
                val cell = HeadlineOutlineCellUI().apply { this.listener = this@ArticleAdapter.listener }
                HeadlineViewHolder(cell)
            }
            ViewType.TOPIC.value -> {
                // TOPIC and MORE use the same cell class and listener; TopicViewHolder and
                // MoreViewHolder differ only in the order they set fields.
                val cell = MoreDetailOutlineCellUI().apply { cellListener = listener }
                TopicViewHolder(cell)
            }
            ViewType.GOOGLE_AD_TOPIC.value -> {
                val cell = GoogleAdCell()
                GoogleAdTopicViewHolder(cell)
            }
            ViewType.MORE.value -> {
                val cell = MoreDetailOutlineCellUI().apply { cellListener = listener }
                MoreViewHolder(cell)
            }
            ViewType.FURTHER_INFO.value -> {
                val cell = ArticleOutlineCellUI().apply { actionHandler = listener }
                FurtherInfoViewHolder(cell)
            }
            ViewType.EXTERNAL_SITE.value -> {
                val cell = ExternalSiteOutlineCell().apply { setCallback(listener) }
                ExternalSiteViewHolder(cell)
            }
            ViewType.KEYWORD_FLEX_BOX.value -> {
                // Without a keyword listener, an empty anonymous KeywordListener is passed. This
                // compiles only because every member of the interface has a default body, so the
                // cell always receives a non-null listener.
                val cell = FlexKeywordsCellUI(keywordListener ?: object : KeywordListener {})
                KeywordFlexBoxViewHolder(cell)
            }
            else -> {
                throw NoWhenBranchMatchedException("No view type matched")
            }
        }
    }

    /**
     * The view is built once when the holder is created; bind only updates the cell's fields, so
     * every field must be set again on each bind for recycled views.
     */
    inner class ArticleViewHolder(private val cell: ArticleOutlineCellUI) :
        RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(item: Articles, position: Int, listType: Int) {
            // The safe call logs null when the row has no vender.
            Timber.d("ArticleAdapter ArticleViewHolder vender : %s", item.vender?.name)
            (cell as ArticleOutlineCellUI).debugType = item.debugType ?: ""
            cell.vender = item.vender
            cell.article = item.article
            cell.position = position
            // The list type is also stored as the cell's topicId.
            cell.topicId = listType

            // Impression data: click target, screen name, id, position, section, debug type, topic category
            cell.setImpressionData(
                LogUtils.getClickTarget(listType),
                LogUtils.getScreenName(listType),
                cell.article?.id,
                position,
                AppResources.getString(R.string.ts_click_target_article),
                item.debugType ?: "",
                cell.article?.topicCategoryId ?: 0
            )
        }
    }

    /**
     * Shows the feature with its menu always on. The tab comes from debugType and the rank from
     * listType.
     */
    inner class FeatureViewHolder(private val cell: FeatureOutlineCellUI) :
        RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        fun bind(item: Articles, position: Int, listType: Int) {
            (cell as FeatureOutlineCellUI).tab = item.debugType ?: ""
            cell.setVender(item.vender)
            cell.setShowMenu(true)
            cell.bindFeature(item.feature)
            // Taken from the adapter at bind time rather than at creation, so rows bound after
            // trackingPath changes carry the new value.
            cell.screenName = trackingPath
            cell.position = position
            cell.rank = listType
            // Reads the feature id and topic category back from the cell after bindFeature, so it
            // logs whatever bindFeature stored. The category falls back to 0 when there is no
            // feature.
            cell.setImpressionData(
                LogUtils.getClickTarget(listType),
                LogUtils.getScreenName(listType),
                cell.feature?.id,
                position,
                AppResources.getString(R.string.ts_click_target_feature),
                item.debugType ?: "",
                cell.feature?.topicCategoryId ?: 0
            )
        }
    }

    inner class ChannelViewHolder(private val cell: ChannelCellUI) :
        RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        fun bind(item: ChannelDetail) {
            // map is used only for its side effect: cell.bind is called once for each entry, in
            // list order.
            item.channelDetail.map {
                (cell as ChannelCellUI).bind(it)
            }
        }
    }

    inner class AdViewHolder(private val cell: AdvertisementCellUI) :
        RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        fun bind(from: ProgressEvent.Place, position: Int) {
            (cell as AdvertisementCellUI).bind(from, position)
        }
    }

    inner class HeadlineViewHolder(private val cell: HeadlineOutlineCellUI) :
        RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        /**
         * Prefers the article over the feature. Each branch clears the other field so a recycled
         * cell does not keep the previous row's content. If both are null, neither branch runs and
         * this call changes neither field nor the impression data.
         */
        fun bind(item: Articles, position: Int) {
            (cell as HeadlineOutlineCellUI).setShortTitle(item.shortTitle)
            cell.debugType = item.debugType
            cell.position = position
            cell.setVender(item.vender)
            cell.sectionIndex = listType

            if (item.article != null) {
                cell.article = item.article
                cell.setImpressionData(
                    LogUtils.getClickTarget(listType),
                    LogUtils.getScreenName(listType),
                    cell.article?.id,
                    position,
                    AppResources.getString(R.string.ts_click_target_article),
                    item.debugType ?: "",
                    cell.article?.topicCategoryId ?: 0
                )
                // Cleared after the impression data is recorded; the article branch's logging
                // reads only cell.article.
                cell.feature = null
            } else if (item.feature != null) {
                cell.feature = item.feature
                cell.setImpressionData(
                    LogUtils.getClickTarget(listType),
                    LogUtils.getScreenName(listType),
                    cell.feature?.id,
                    position,
                    AppResources.getString(R.string.ts_click_target_feature),
                    item.debugType ?: "",
                    cell.feature?.topicCategoryId ?: 0
                )
                cell.article = null
            }
        }
    }

    inner class TopicViewHolder(private val cell: MoreDetailOutlineCellUI) :
        RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        /**
         * The row's topicTime is written onto the Article or Feature object itself, changing the
         * shared data object, not just the cell.
         */
        fun bind(item: Articles, position: Int) {
            (cell as MoreDetailOutlineCellUI).shortTitle = item.shortTitle
            item.article?.topicTime = item.topicTime
            item.feature?.topicTime = item.topicTime
            cell.debugType = item.debugType
            cell.listPosition = position
            cell.vender = item.vender
            cell.itemIndex = listType

            // An article whose id is 0 is passed over. For example, a row with article id 0 and a
            // non-null feature binds the feature, and the article field is then set to null.
            if (item.article != null && item.article?.id != 0) {
                cell.article = item.article
                cell.setImpressionData(
                    LogUtils.getClickTarget(listType),
                    LogUtils.getScreenName(listType),
                    cell.article?.id,
                    position,
                    AppResources.getString(R.string.ts_click_target_article),
                    item.debugType ?: "",
                    cell.article?.topicCategoryId ?: 0
                )
                cell.feature = null
            } else if (item.feature != null) {
                cell.feature = item.feature
                cell.setImpressionData(
                    LogUtils.getClickTarget(listType),
                    LogUtils.getScreenName(listType),
                    cell.feature?.id,
                    position,
                    AppResources.getString(R.string.ts_click_target_feature),
                    item.debugType ?: "",
                    cell.feature?.topicCategoryId ?: 0
                )
                cell.article = null
            }
        }
    }

    inner class GoogleAdTopicViewHolder(private val cell: GoogleAdCell) :
        RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        fun bind(from: ProgressEvent.Place, position: Int) {
            // Any exception from the ad cell's bind is caught and printed, so a failing ad does
            // not break binding of the list.
            try {
                (cell as GoogleAdCell).bind(from, position)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class MoreViewHolder(private val cell: MoreDetailOutlineCellUI) :
        RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        /**
         * Same selection as TopicViewHolder: a non-null article with a non-zero id wins, otherwise
         * the feature, with the unused field cleared.
         */
        fun bind(item: Articles, position: Int) {
            (cell as MoreDetailOutlineCellUI).shortTitle = item.shortTitle
            cell.vender = item.vender
            item.article?.topicTime = item.topicTime
            item.feature?.topicTime = item.topicTime
            cell.debugType = item.debugType
            cell.listPosition = position
            cell.itemIndex = listType

            if (item.article != null && item.article?.id != 0) {
                cell.article = item.article
                cell.setImpressionData(
                    LogUtils.getClickTarget(listType),
                    LogUtils.getScreenName(listType),
                    cell.article?.id,
                    position,
                    AppResources.getString(R.string.ts_click_target_article),
                    item.debugType ?: "",
                    cell.article?.topicCategoryId ?: 0
                )
                cell.feature = null
            } else if (item.feature != null) {
                cell.feature = item.feature
                cell.setImpressionData(
                    LogUtils.getClickTarget(listType),
                    LogUtils.getScreenName(listType),
                    cell.feature?.id,
                    position,
                    AppResources.getString(R.string.ts_click_target_feature),
                    item.debugType ?: "",
                    cell.feature?.topicCategoryId ?: 0
                )
                cell.article = null
            }
        }
    }

    inner class FurtherInfoViewHolder(private val cell: ArticleOutlineCellUI) :
        RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        /**
         * Binds only an article; a feature's topicTime is still updated but the feature is not
         * shown. When the article is null or has id 0, cell.article and the impression data are
         * left as they were.
         */
        fun bind(item: Articles, position: Int) {
            item.article?.topicTime = item.topicTime
            item.feature?.topicTime = item.topicTime
            cell.debugType = item.debugType
            cell.position = position
            cell.vender = item.vender
            (cell as ArticleOutlineCellUI).topicId = listType

            if (item.article != null && item.article?.id != 0) {
                cell.article = item.article
                cell.setImpressionData(
                    LogUtils.getClickTarget(listType),
                    LogUtils.getScreenName(listType),
                    cell.article?.id,
                    position,
                    AppResources.getString(R.string.ts_click_target_article),
                    item.debugType ?: "",
                    cell.article?.topicCategoryId ?: 0
                )
            }
        }
    }

    inner class ExternalSiteViewHolder(private val cell: ExternalSiteOutlineCell) :
        RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        /**
         * Position and list type reach the cell through its change callbacks before the site is
         * assigned.
         */
        fun bind(item: ExternalSite, position: Int) {
            (cell as ExternalSiteOutlineCell).onPositionChanged(position)
            cell.onVisibilityChanged(listType)
            cell.site = item
        }
    }

    inner class KeywordFlexBoxViewHolder(private val cell: FlexKeywordsCellUI ) :
        RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        /**
         * Only the keyword list is passed to the cell; the row position is not used.
         */
        fun bind(item: KeywordItems, position: Int) {
            (cell as FlexKeywordsCellUI).updateKeywords(item.keywords)
        }
    }

    /**
     * Converters that map the other feed shapes onto Articles so the same holders can bind them.
     */
    companion object {
        /**
         * Copies article, feature and vender into the constructor with fixed false, false and ""
         * for the remaining arguments. shortTitle and topicTime are set afterwards because the
         * constructor does not take them.
         */
        fun fromArticlesNew(old: ArticlesNew): Articles {
            Timber.d("ArticleAdapter convertArticles topicTime: %s", old.topicTime)
            return Articles(
                old.article,
                old.feature,
                old.vender,
                false,
                false,
                ""
            ).apply {
                shortTitle = old.shortTitle
                topicTime = old.topicTime
            }
        }

        /**
         * Same as fromArticlesNew except the article is first converted with
         * ArticleUtils.toArticle.
         */
        fun fromArticlesUnder(old: ArticlesUnder): Articles {
            Timber.d("ArticleAdapter convertArticles topicTime: %s", old.topicTime)
            return Articles(
                ArticleUtils.toArticle(old.article),
                old.feature,
                old.vender,
                false,
                false,
                ""
            ).apply {
                shortTitle = old.shortTitle
                topicTime = old.topicTime
            }
        }
    }
}
