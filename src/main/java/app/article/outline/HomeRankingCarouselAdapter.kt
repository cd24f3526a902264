/*
 * Binds a RecyclerView list of two kinds of wrapped entries, social rankings and article groups,
 * each shown by its own view holder class. updateItems replaces the entry list and notifies the
 * RecyclerView. getItemViewType and onCreateViewHolder map each wrapper class to a ViewType number
 * and back, and onBindViewHolder casts the wrapped content for the matching holder. onItemUpdated
 * and markAlreadyRead walk the current entries and change the wrapped model objects in place. The
 * checkItem helpers prefix the event text onto titles whose article or feature id matches the
 * event.
 */
package app.article.outline

import timber.log.Timber
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.event.ArticleListEvent
import app.event.ArticleUpdateEvent
import app.list.listener.FeatureArticleActions
import com.linecorp.livedoornews.common.recycler.cell.carousel.item.SnsRankingCellUI
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.SocialRanking
import com.linecorp.livedoornews.utils.TextUtility
import org.jetbrains.anko.AnkoContext

/**
 * Both content types inflate SnsRankingCellUI and differ only in which fields bind sets.
 * sectionIndex and sectionCount apply to every cell this adapter binds.
 */
class HomeRankingCarouselAdapter(
    val context: Context,
    val listener: FeatureArticleActions?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the current entries. updateItems replaces the whole list, while the event methods only
     * change the objects wrapped inside it.
     */
    private var items: MutableList<CarouselItem> = mutableListOf()
    /**
     * Both holders read these at bind time, so a new value reaches cells already on screen only
     * when they are bound again.
     */
    var sectionIndex = 0
    var sectionCount = 0

    /**
     * getContent returns Any, so callers cast it by wrapper type, as onBindViewHolder does.
     */
    interface CarouselItem {
        @Suppress("UNUSED")
        fun getContent(): Any
    }

    /**
     * getContent narrows the return type, so code that already knows the wrapper type needs no
     * cast.
     */
    class SnsRankingItem(private var ranking: SocialRanking) : CarouselItem {
        override fun getContent(): SocialRanking {
            return ranking
        }
    }

    /**
     * Wraps one ArticlesNew. onItemUpdated and markAlreadyRead later edit it in place through
     * getContent.
     */
    class ArticleItem(private var articles: ArticlesNew) : CarouselItem {
        override fun getContent(): ArticlesNew {
            return articles
        }
    }

    /**
     * Indicates the type of the rows.
     */
    enum class ViewType(private val value: Int) {
        /**
         * getItemViewType returns these numbers and onCreateViewHolder switches on them, so each
         * must stay distinct.
         */
        SNS(0),
        ITEM2ITEM(1)
        ;
        
        fun getValue(): Int {
            return value
        }
    }

    /**
     * Each known wrapper is rebuilt around the same content object, so later in-place edits act on
     * the objects the caller passed. Other CarouselItem types are kept as they are. The new list
     * is assigned before notifyDataSetChanged so the RecyclerView reads it, and only then is it
     * handed to the impression tracker.
     */
    fun updateItems(items: List<CarouselItem>) {
        Timber.d("HomeRankingCarouselAdapter update items(before) : %s", items.size)
        val list = mutableListOf<CarouselItem>()
        items.forEach { item ->
            when (item) {
                is SnsRankingItem -> {
                    val content = item.getContent()
                    list.add(SnsRankingItem(content))
                }
                is ArticleItem -> {
                    val content = item.getContent()
                    list.add(ArticleItem(content))
                }
                else -> {
                    list.add(item)
                }
            }
        }
        this.items = list
        Timber.d(
            "HomeRankingCarouselAdapter update items(after) : %s notInterested %s",
            items.size,
            items.size - items.size
        )
        notifyDataSetChanged()
        ImpressionTracker.helper.removePendingForNowScreen(this.items as MutableList<Any>)
    }

    /**
     * The id is the position itself, so an entry that moves to another index gets a different id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Only the two wrapper classes map to a view type. Any other CarouselItem kept by updateItems
     * throws here when its row is laid out.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        val viewType = when (item) {
            is SnsRankingItem -> ViewType.SNS
            is ArticleItem -> ViewType.ITEM2ITEM
            else -> throw NoWhenBranchMatchedException("Invalid cell item")
        }
        return viewType.getValue()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The cast holds because the holder was created from this same item's view type. A holder of
     * any other class is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SnsRankingViewHolder -> {
                Timber.d("HomeRankingCarouselAdapter call SnsRankingViewHolder")
                holder.bind(items[position].getContent() as SocialRanking, position)
            }
            is Item2ItemViewHolder -> {
                Timber.d("HomeRankingCarouselAdapter call Item2itemViewHolder")
                holder.bind(items[position].getContent() as ArticlesNew, position)
            }
        }
    }

    /**
     * Each call builds a new SnsRankingCellUI, and the holder passes the view from createView,
     * made with an Anko context, to RecyclerView.ViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.SNS.getValue() -> SnsRankingViewHolder(SnsRankingCellUI())
            ViewType.ITEM2ITEM.getValue() -> Item2ItemViewHolder(SnsRankingCellUI())
            else -> throw NoWhenBranchMatchedException("NO VIEW TYPE")
        }
    }

    /**
     * View holder class for ranking type.
     */
    inner class SnsRankingViewHolder(private val cell: SnsRankingCellUI) :
        RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        /**
         * The cell's position and count come from the adapter's section fields, not from the
         * position argument.
         */
        fun bind(item: SocialRanking, position: Int) {
            cell.listener = listener
            cell.debugType = item.article?.debugType.orEmpty()
            cell.setVender(item.vender)
            cell.title(item.shortTitle)
            cell.article = item.article
            cell.feature = item.feature

            cell.position = sectionIndex
            cell.count = sectionCount

            cell.rank = item.rank
            cell.setNewIconVisible(item.newRankInFlg)
            cell.setRiseIconVisible(item.riseRankFlg)
            // The ranking itself is stored as the cell's tag, next to its rank, the two icon flags
            // and the share count.
            cell.tag = item
            cell.setSocialMode(item.type)
            cell.sharedCount(item.twitterShare)
        }
    }

    /**
     * View holder class for item2item type.
     */
    inner class Item2ItemViewHolder(private val cell: SnsRankingCellUI) :
        RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        /**
         * Sets a subset of what the ranking holder sets: there is no rank, no icon flags and no
         * share count, and the social mode is fixed.
         */
        fun bind(item: ArticlesNew, position: Int) {
            cell.listener = listener

            cell.debugType = item.debugType.orEmpty()
            cell.setVender(item.vender)
            cell.title(item.shortTitle)
            cell.article = item.article
            cell.feature = item.feature

            cell.position = sectionIndex
            cell.count = sectionCount

            cell.tag = item
            cell.setSocialMode(2)
        }
    }

    /**
     * The early return needs both ids to equal 0. When the event has no article, event.article?.id
     * is null rather than 0, so the scan still runs. For each entry, the short title, the article
     * and the feature each go through checkItem. Objects change in place and no notify call is
     * made.
     */
    fun onItemUpdated(event: ArticleUpdateEvent) {
        if (event.article?.id == 0 && event.feature?.id == 0) return

        items.forEach { item ->
            if (item is SnsRankingItem) {
                val socialRanking = item.getContent()
                socialRanking.shortTitle =
                    checkItem(socialRanking.shortTitle, socialRanking.article, socialRanking.feature, event)
                socialRanking.article = checkItem(socialRanking.article, event)
                socialRanking.feature = checkItem(socialRanking.feature, event)
            }
            if (item is ArticleItem) {
                val item2item = item.getContent()
                item2item.shortTitle =
                    checkItem(item2item.shortTitle, item2item.article, item2item.feature, event)
                item2item.article = checkItem(item2item.article, event)
                item2item.feature = checkItem(item2item.feature, event)
            }
        }
    }

    /**
     * Sets alreadyRead on any wrapped article or feature whose id equals the event's. For example,
     * an event article id of 42 changes only articles with id 42, in both wrapper kinds. Nothing
     * is redrawn here.
     */
    fun markAlreadyRead(event: ArticleListEvent, isAlreadyRead: Boolean) {
        items.forEach { item ->
            if (item is SnsRankingItem) {
                val socialRanking = item.getContent()
                socialRanking.article?.let {
                    if (it.id == event.article.article?.id) {
                        it.alreadyRead = isAlreadyRead
                    }
                }
                socialRanking.feature?.let {
                    if (it.id == event.article.feature?.id) {
                        it.alreadyRead = isAlreadyRead
                    }
                }
            }
            if (item is ArticleItem) {
                val item2item = item.getContent()
                item2item.article?.let {
                    if (it.id == event.article.article?.id) {
                        it.alreadyRead = isAlreadyRead
                    }
                }
                item2item.feature?.let {
                    if (it.id == event.article.feature?.id) {
                        it.alreadyRead = isAlreadyRead
                    }
                }
            }
        }
    }

    /**
     * A null short title stays null. Otherwise it changes only when the entry's article id matches
     * the event's article or the feature id matches the event's feature. Then it becomes
     * prependTextIfMissing of the title and the event text, which is empty when null.
     */
    private fun checkItem(shortTitle: String?, article: Article?, feature: Feature?, event: ArticleUpdateEvent): String? =
        if (shortTitle == null) null
        else {
            if ((article != null && article.id == event.article?.id) ||
                (feature != null && feature.id == event.feature?.id)) {

                TextUtility.instance.prependTextIfMissing(shortTitle, event.text.orEmpty()).also {
                    Timber.d("HomeRankingCarouselAdapter checkItem article: %s", it)
                }
            } else {
                shortTitle
            }
        }

    /**
     * Writes article.title only on an id match, treating a null title as empty. It returns the
     * same instance, so the caller's reassignment keeps the reference unchanged.
     */
    private fun checkItem(article: Article?, event: ArticleUpdateEvent): Article? {
        if (article != null && article.id == event.article?.id) {
            article.title = TextUtility.instance.prependTextIfMissing(article.title.orEmpty(), event.text.orEmpty()).also {
                Timber.d("HomeRankingCarouselAdapter checkItem article: %s",it)
            }
        }
        return article
    }

    /**
     * Works like the article overload, but matches against event.feature and rewrites
     * feature.title.
     */
    private fun checkItem(feature: Feature?, event: ArticleUpdateEvent): Feature? {
        if (feature != null && feature.id == event.feature?.id) {
            feature.title = TextUtility.instance.prependTextIfMissing(feature.title.orEmpty(), event.text.orEmpty()).also {
                Timber.d("HomeRankingCarouselAdapter checkItem feature: %s",it)
            }
        }
        return feature
    }
}
