/*
 * Shows keyword entries and blog entries in one RecyclerView carousel, each drawn with a
 * FollowKeywordsAndBlogsIconCell and each carrying a followed flag. updateItems swaps in a rebuilt
 * list. getItemViewType then maps BlogArticleItem to code 0 and KeywordArticleItem to code 1, and
 * onCreateViewHolder turns that code into the matching holder. onBindViewHolder casts the item at
 * each position back to the type its holder expects. Blog holders receive the BlogItemListener and
 * their position, while keyword holders receive the KeywordListener and no position.
 */
package app.article.outline

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.listener.BlogItemListener
import app.list.listener.KeywordListener
import com.linecorp.livedoornews.common.recycler.cell.carousel.item.FollowKeywordsAndBlogsIconCell
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.BlogItemData
import com.linecorp.livedoornews.data.KeywordItemData
import org.jetbrains.anko.AnkoContext

class FollowCarouselAdapter(
    val context: Context,
    val clickListener: BlogItemListener?,
    val viewListener: KeywordListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A marker interface with no members, so the adapter tells entries apart only by their
     * concrete class.
     */
    interface FollowCarouselItem

    private var items = mutableListOf<FollowCarouselItem>()


    /**
     * Each keyword or blog entry is copied into a new wrapper with the same data and followed
     * flag, and any other entry is kept as is. The list is then swapped in whole, so the old list
     * object is left untouched. Other entry kinds survive this step but make getItemViewType throw
     * once they are displayed.
     */
    fun updateItems(items: List<FollowCarouselItem>) {

        val ptags = mutableListOf<FollowCarouselItem>()

        for (i in items) {
            when (i) {
                is KeywordArticleItem -> {
                    val item = i.item
                    val showBadge = i.followed
                    ptags.add(KeywordArticleItem(
                            item,
                            showBadge
                    ))
                }
                is BlogArticleItem -> {
                    val item = i.item
                    val showBadge = i.followed
                    ptags.add(BlogArticleItem(
                            item,
                            showBadge
                    ))
                }
                else -> ptags.add(i)
            }

        }
        this.items = ptags
        notifyDataSetChanged()
        ImpressionTracker.removePendingForNowScreen(this.items as MutableList<Any>)
    }

    class KeywordArticleItem(
            val item: KeywordItemData,
            val followed: Boolean
    ) : FollowCarouselItem

    class BlogArticleItem(
            val item: BlogItemData,
            val followed: Boolean
    ) : FollowCarouselItem

    // The position is not used.
    fun setPosition(position: Int) {

    }


    override fun getItemCount() = items.size

    override fun getItemId(position: Int) = position.toLong()

    /**
     * For example, the list [BlogArticleItem, KeywordArticleItem] gives types 0 and 1, so
     * onCreateViewHolder builds a BlogArticleViewHolder and then a KeywordArticleViewHolder.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is BlogArticleItem -> FollowViewType.BLOGS_ARTICLES
        is KeywordArticleItem -> FollowViewType.KEYWORD_ARTICLES
        else -> throw NoWhenBranchMatchedException("Invalid cell item")
    }.code

    override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
    ) {
        // The casts hold only because each holder was created from the view type of its position.
        // A holder of any other class falls through both branches and binds nothing.
        when (holder) {
            is BlogArticleViewHolder ->
                (items[position] as BlogArticleItem).let {
                    holder.bind(it.item, it.followed, position)
                }
            is KeywordArticleViewHolder ->
                (items[position] as KeywordArticleItem).let {
                    holder.bind(it.item, it.followed)
                }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        FollowViewType.BLOGS_ARTICLES.code ->
            BlogArticleViewHolder(
                    FollowKeywordsAndBlogsIconCell()
            )
        FollowViewType.KEYWORD_ARTICLES.code ->
            KeywordArticleViewHolder(
                    FollowKeywordsAndBlogsIconCell()
            )

        else -> throw NoWhenBranchMatchedException("NO VIEW TYPE")
    }


    inner class BlogArticleViewHolder(private val cell: FollowKeywordsAndBlogsIconCell) :
            RecyclerView.ViewHolder(
                    cell.createView(AnkoContext.create(context))
            ) {
        fun bind(
                item: BlogItemData,
                showBadge: Boolean,
                position: Int
        ) {
            // The badge flag and listener are assigned before bindBlog runs, and the position
            // after it.
            cell.showBadge = showBadge
            cell.blogListener = clickListener
            cell.bindBlog(item)
            cell.position = position
        }
    }

    inner class KeywordArticleViewHolder(private val cell: FollowKeywordsAndBlogsIconCell) :
            RecyclerView.ViewHolder(
                    cell.createView(AnkoContext.create(context))
            ) {
        fun bind(
                item: KeywordItemData,
                showBadge: Boolean
        ) {
            cell.showBadge = showBadge
            cell.keywordListener = viewListener
            cell.bindKeyword(item)
        }
    }


    enum class FollowViewType(val code: Int) {
        BLOGS_ARTICLES(0),
        KEYWORD_ARTICLES(1)
    }

}
