/*
 * Shows a horizontal list of Blogs entries in a RecyclerView, one FlexBlogTagCellUI per entry.
 * updateItems replaces the backing list and forces a full redraw. RecyclerView then asks
 * getItemViewType for each position, and onCreateViewHolder builds a BlogsViewHolder for type 0.
 * onBindViewHolder hands that holder the Blogs content plus the two listeners given to the
 * constructor.
 */
package app.article.outline

import timber.log.Timber
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.listener.BlogListener
import app.list.listener.BlogsListener
import com.linecorp.livedoornews.common.recycler.cell.flextag.FlexBlogTagCellUI
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.Blogs
import org.jetbrains.anko.AnkoContext

class BlogsCarouselAdapter(
    val context: Context,
    val clickListener: BlogListener?,
    val viewListener: BlogsListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Wraps one carousel entry. Content is typed Any here, and onBindViewHolder casts it to Blogs.
     */
    interface BlogsCarouselItem {
        val content: Any
    }

    private var items = mutableListOf<BlogsCarouselItem>()


    /**
     * Builds a new list rather than editing the old one. Each BlogsCellItem is re-wrapped around
     * the same content, any other entry is kept as is, and the new list then replaces this.items.
     * An empty input leaves zero items. Entries that are not BlogsCellItem survive this step but
     * make getItemViewType throw once they are shown.
     */
    fun updateItems(items: List<BlogsCarouselItem>) {
        Timber.d(
            "StoriesCarouselAdapter update items(before) : %s",
            items.size
        )

        val ptags = mutableListOf<BlogsCarouselItem>()
        this.items.clear()
        for (i in items) {
            when (i) {
                is BlogsCellItem -> {
                    val item = i.content
                    ptags.add(BlogsCellItem(
                        item
                        ))
                }
                else -> ptags.add(i)
            }
        }
        this.items = ptags
        notifyDataSetChanged()
        ImpressionTracker.helper.removePendingForNowScreen(this.items as MutableList<Any>)
    }


    override fun getItemCount() = items.size

    /**
     * The id is the position itself, so it names a slot, not a particular blog entry.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getItemViewType(position: Int) =
        when (items[position]) {
            is BlogsCellItem ->
                BlogsViewType.FLEX_BLOG_TEXT.code
            else -> throw NoWhenBranchMatchedException("Invalid cell item")
        }


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (holder) {
            is BlogsViewHolder ->
                holder.bind((items[position].content as Blogs), position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            BlogsViewType.FLEX_BLOG_TEXT.code ->
                BlogsViewHolder(FlexBlogTagCellUI())
            else -> throw NoWhenBranchMatchedException("NO VIEW TYPE")
        }


    inner class BlogsViewHolder(private val cell: FlexBlogTagCellUI) :
        RecyclerView.ViewHolder(
            cell.createView(AnkoContext.create(context))
        ) {
        /**
         * The content is bound first, and the listeners and position are assigned only after
         * cell.bind returns.
         */
        fun bind(blogs: Blogs, position: Int) {
            cell.bind(blogs)
            cell.followListener = clickListener
            cell.tagListener = viewListener
            cell.position = position
        }

    }


    enum class BlogsViewType(val code: Int) {
        FLEX_BLOG_TEXT(0)
    }

    class BlogsCellItem(override val content: Blogs) : BlogsCarouselItem

    // The label is not stored.
    fun setItemsLabel(itemsLabel: String) {}
}
