/*
 * Binds a RecyclerView list with one entry kind, each wrapping an ArticlesNew that a
 * KeywordArticlesCellUI shows. updateItems drops entries whose article or feature is marked not
 * interested, then installs the rest and notifies the RecyclerView. bind picks either the short
 * title or the article's plain title, based on the vendor code and feature. onItemUpdated and
 * markAlreadyRead edit the wrapped models in place. The checkItem helpers prefix event text onto
 * titles whose ids match the event.
 */
package app.article.outline

import timber.log.Timber
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.event.ArticleListEvent
import app.event.ArticleUpdateEvent
import app.list.listener.FeatureArticleActions
import com.linecorp.livedoornews.common.recycler.cell.carousel.item.KeywordArticlesCellUI
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.utils.TextUtility
import org.jetbrains.anko.AnkoContext

class KeywordArticlesAdapter(val context: Context, val listener: FeatureArticleActions?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds only the entries left after filtering. The event methods edit the objects wrapped
     * inside it.
     */
    private var items: MutableList<CarouselItem> = mutableListOf()
    /**
     * Read at each bind into the cell's rowIndex and sourceType, so a change shows once a cell is
     * bound again.
     */
    var sectionIndex = 0
    var sectionCount = 0

    /**
     * getContent returns Any, and onBindViewHolder casts it to ArticlesNew.
     */
    interface CarouselItem {
        @Suppress("UNUSED")
        fun getContent(): Any
    }

    /**
     * Stores the ArticlesNew reference it is given, and getContent returns that same object.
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
         * This is the only view type, so getItemViewType and onCreateViewHolder each have a single
         * valid branch.
         */
        KEYWORD_ARTICLES(0)
        ;

        fun getValue(): Int {
            return value
        }
    }

    /**
     * Each kept ArticleItem is rewrapped around the same content object, and other CarouselItem
     * types pass through unfiltered. The list is assigned before notifyDataSetChanged, then handed
     * to the impression tracker.
     */
    fun updateItems(items: List<CarouselItem>) {
        Timber.d("HomeRankingCarouselAdapter update items(before) : %s", items.size)
        val list = mutableListOf<CarouselItem>()
        items.forEach { item ->
            when (item) {
                is ArticleItem -> {
                    val content = item.getContent()
                    when {
                        // A true isNotInterested on either the article or the feature drops the
                        // entry, while null or false keeps it. return@forEach skips only the
                        // current element.
                        content.article?.isNotInterested == true -> return@forEach
                        content.feature?.isNotInterested == true -> return@forEach
                        else -> list.add(ArticleItem(content))
                    }
                }
                else -> {
                    list.add(item)
                }
            }
        }
        this.items = list
        // The parameter shadows the field, so the difference counts dropped entries. For example,
        // 5 passed with 2 flagged keeps 3 and logs 2.
        Timber.d("HomeRankingCarouselAdapter update items(after) : %s notInterested %s", this.items.size, items.size - this.items.size)
        notifyDataSetChanged()
        ImpressionTracker.helper.removePendingForNowScreen(this.items as MutableList<Any>)
    }

    /**
     * The id is the position, so an entry that moves gets a different id.
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * Any non-ArticleItem entry kept by updateItems throws here.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        val viewType = when (item) {
            is ArticleItem -> ViewType.KEYWORD_ARTICLES
            else -> throw NoWhenBranchMatchedException("Invalid cell item")
        }
        return viewType.getValue()
    }

    override fun getItemCount() = items.size

    /**
     * The cast holds because every bound row was created from an ArticleItem's view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ArticleViewHolder -> {
                Timber.d("HomeRankingCarouselAdapter call SnsRankingViewHolder")
                holder.bind(items[position].getContent() as ArticlesNew, position)
            }
        }
    }

    /**
     * Each holder gets a fresh KeywordArticlesCellUI, whose createView result becomes the holder's
     * item view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        ViewType.KEYWORD_ARTICLES.getValue() -> ArticleViewHolder(KeywordArticlesCellUI())
        else -> throw NoWhenBranchMatchedException("NO VIEW TYPE")
    }

    /**
     * View holder class for keyword article type.
     */
    inner class ArticleViewHolder(private val cell: KeywordArticlesCellUI) :
        RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        /**
         * The article and feature go to the cell through separate bind calls, and the whole
         * ArticlesNew is set on the cell as well.
         */
        fun bind(item: ArticlesNew, position: Int) {
            cell.listener = listener
            cell.debugType = item.article?.debugType.orEmpty()
            cell.vender = item.vender

            cell.bind(item.article)
            cell.bindFeature(item.feature)

            // listPosition takes the adapter position, while rowIndex and sourceType take the two
            // section fields.
            cell.listPosition = position
            cell.rowIndex = sectionIndex
            cell.sourceType = sectionCount

            cell.articlesNew = item

            // Without a vendor code and without a feature, the article's own title is shown
            if (!item.vender?.code.isNullOrBlank() || item.feature != null)
                // A code made only of spaces counts as missing. A feature alone is enough to show
                // the short title, even without a vendor.
                cell.titleText = item.shortTitle
            else
                cell.showPlainTitle(item.article?.title)
        }
    }

    /**
     * The early return needs both ids to equal 0. A null event article or feature gives a null id,
     * so the scan still runs. The short title, article title and feature title are updated in
     * place, with no notify call.
     */
    fun onItemUpdated(event: ArticleUpdateEvent) {
        if (event.article?.id == 0 && event.feature?.id == 0) return

        items.forEach { item ->
            if (item is ArticleItem) {
                val keywordArticles = item.getContent()
                keywordArticles.shortTitle =
                    checkItem(keywordArticles.shortTitle, keywordArticles.article, keywordArticles.feature, event)
                keywordArticles.article = checkItem(keywordArticles.article, event)
                keywordArticles.feature = checkItem(keywordArticles.feature, event)
            }
        }
    }

    /**
     * Sets alreadyRead on the wrapped article or feature whose id equals the one in the event, and
     * leaves the rest unchanged. The adapter is not notified.
     */
    fun markAlreadyRead(event: ArticleListEvent, isAlreadyRead: Boolean) {
        items.forEach { item ->
            if (item is ArticleItem) {
                val keywordArticles = item.getContent()
                keywordArticles.article?.let {
                    if (it.id == event.article.article?.id) {
                        it.alreadyRead = isAlreadyRead
                    }
                }
                keywordArticles.feature?.let {
                    if (it.id == event.article.feature?.id) {
                        it.alreadyRead = isAlreadyRead
                    }
                }
            }
        }
    }

    /**
     * A null short title stays null. Otherwise, when either the article or the feature id matches
     * the event, the title becomes prependTextIfMissing of itself and the event text, which is
     * empty when null.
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
     * A null article title is passed as empty, and title is written only on an id match. The same
     * instance is returned.
     */
    private fun checkItem(article: Article?, event: ArticleUpdateEvent): Article? {
        if (article != null && article.id == event.article?.id) {
            article.title = TextUtility.instance.prependTextIfMissing(article.title.orEmpty(), event.text.orEmpty()).also {
                Timber.d("HomeRankingCarouselAdapter checkItem article: %s", it)
            }
        }
        return article
    }

    /**
     * Mirrors the article overload, checking the feature id against event.feature before rewriting
     * feature.title.
     */
    private fun checkItem(feature: Feature?, event: ArticleUpdateEvent): Feature? {
        if (feature != null && feature.id == event.feature?.id) {
            feature.title = TextUtility.instance.prependTextIfMissing(feature.title.orEmpty(), event.text.orEmpty()).also {
                Timber.d("HomeRankingCarouselAdapter checkItem feature: %s", it)
            }
        }
        return feature
    }
}
