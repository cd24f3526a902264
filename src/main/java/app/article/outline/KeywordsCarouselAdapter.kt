/*
 * Shows a horizontal list of Keyword entries in a RecyclerView, one FlexKeywordTagUI per entry.
 * updateItems installs a rebuilt list and forces a full redraw. RecyclerView then gets view type 0
 * for each KeywordCellItem, creates a KeywordViewHolder for it, and binds the Keyword content
 * together with the single KeywordListener from the constructor.
 */
package app.article.outline

import timber.log.Timber
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.listener.KeywordListener
import com.linecorp.livedoornews.common.recycler.cell.flextag.FlexKeywordTagUI
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.Keyword
import org.jetbrains.anko.AnkoContext

class KeywordsCarouselAdapter(
    val context: Context,
    val clickListener: KeywordListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    interface KeywordsCarouselItem {
        val content: Any
    }

    private var items = mutableListOf<KeywordsCarouselItem>()


    /**
     * Inside this method the name items refers to the parameter, so both log calls report the size
     * of the input list, not of this.items. Each KeywordCellItem is re-wrapped around the same
     * Keyword. Other entries are copied as is and would make getItemViewType throw once shown.
     */
    fun updateItems(items: List<KeywordsCarouselItem>) {
        Timber.d(
            "StoriesCarouselAdapter update items(before) : %s",
            items.size
        )

        val ptags = mutableListOf<KeywordsCarouselItem>()
        for (i in items) {
            when (i) {
                is KeywordCellItem -> {
                    val item = i.content
                    ptags.add(KeywordCellItem(
                        item
                        )
                    )
                }
                else -> ptags.add(i)
            }
        }
        this.items = ptags
        Timber.d(
            "StoriesCarouselAdapter update items(after) : %s notInterested %s",
            items.size,
            items.size - items.size
        )
        notifyDataSetChanged()
        ImpressionTracker.helper.removePendingForNowScreen(this.items as MutableList<Any>)
    }


    override fun getItemCount() = items.size

    /**
     * The id equals the position, so it follows the slot rather than the keyword held there.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getItemViewType(position: Int) =
        when (items[position]) {
            is KeywordCellItem ->
                KeywordsViewType.FLEX_TEXT.code
            else -> throw NoWhenBranchMatchedException("Invalid cell item")
        }


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (holder) {
            is KeywordViewHolder -> {
                Timber.d(
                    "StoriesCarouselAdapter call StoriesCarouselViewHolder"
                )
                // The cast to Keyword holds because only a KeywordCellItem leads to this holder
                // type, and its content is declared as Keyword.
                holder.bind((items[position].content as Keyword), position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            KeywordsViewType.FLEX_TEXT.code ->
                KeywordViewHolder(FlexKeywordTagUI())
            else -> throw NoWhenBranchMatchedException("NO VIEW TYPE")
        }


    inner class KeywordViewHolder(private val cell: FlexKeywordTagUI) :
        RecyclerView.ViewHolder(
            cell.createView(AnkoContext.create(context))
        ) {
        fun bind(Keyword: Keyword, position: Int) {
            cell.bind(Keyword)
            cell.keywordListener = clickListener
            // Unlike the other cell fields, the position is passed through a method call, after
            // the keyword and listener are set.
            cell.onPositionChanged(position)
        }
    }


    enum class KeywordsViewType(val code: Int) {
        FLEX_TEXT(0)
    }

    class KeywordCellItem(override val content: Keyword) : KeywordsCarouselItem

    // The label is not stored.
    fun setItemsLabel(itemsLabel: String) {}
}
