package app.core.ui.common.list.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.listener.FeatureArticleActions
import com.linecorp.livedoornews.common.recycler.cell.carousel.item.StoryCellUI
import com.linecorp.livedoornews.data.Story
import org.jetbrains.anko.AnkoContext

/**
 * The stories of the horizontal story carousel, one StoryCellUI each, drawn in the uiType their
 * item carries. sectionIndex and hasMore are kept as the carousel hands them over with each bind.
 */
class StoriesCarouselAdapter(val context: Context, val listener: FeatureArticleActions?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: MutableList<StoryItem> = mutableListOf()
    var sectionIndex = 0
    var hasMore = false

    class StoryItem(val story: Story, val uiType: String)

    /** Replaces the list as a whole; the caller's list is copied. */
    fun updateItems(items: List<StoryItem>) {
        this.items = items.toMutableList()
        notifyDataSetChanged()
    }

    /**
     * Sets the read flag of every shown story with the given story's id. The caller redraws.
     */
    fun markAlreadyRead(story: Story, alreadyRead: Boolean) {
        items.filter { it.story.id == story.id }.forEach { it.story.alreadyRead = alreadyRead }
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        StoryViewHolder(StoryCellUI().apply { setListener(listener) })

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? StoryViewHolder)?.bind(items[position])
    }

    inner class StoryViewHolder(private val cell: StoryCellUI) :
        RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        fun bind(item: StoryItem) {
            cell.setUiType(item.uiType)
            cell.bind(item.story)
        }
    }
}
