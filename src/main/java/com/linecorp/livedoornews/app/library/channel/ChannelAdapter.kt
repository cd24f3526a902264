/*
 * Feeds a RecyclerView with a mixed list of channel, article, label and initial-label entries,
 * each wrapped in a ListItem whose content holds that entry's data. setItems replaces the whole
 * list, and removeArticle or removeFeature drop a single entry by id and announce the removal.
 * getItemViewType maps each entry's class to a ViewType int, onCreateViewHolder builds the
 * matching Anko cell for that int, and onBindViewHolder casts the entry's content to suit the
 * holder it gets. The holders are inner classes, so they share the adapter's context and
 * navigationSource, and the adapter itself acts as the channel listener that opens
 * ChannelDetailActivity.
 */
package com.linecorp.livedoornews.app.library.channel

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.listener.FeatureArticleActions
import com.linecorp.livedoornews.app.library.channel.cell.ArticleFeedAdapter
import com.linecorp.livedoornews.app.library.channel.cell.ChannelCellUI
import com.linecorp.livedoornews.app.library.channel.channellistcell.ChannelListAdapter
import com.linecorp.livedoornews.app.library.channel.channellistcell.ChannelListCellUI
import com.linecorp.livedoornews.app.library.channel.detail.ChannelDetailActivity
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell
import com.linecorp.livedoornews.app.library.channel.manage.ChannelSectionHeaderUi
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.data.ChannelArticleSet
import com.linecorp.livedoornews.data.ChannelDetail
import com.linecorp.livedoornews.data.Feature
import org.jetbrains.anko.AnkoContext

/**
 * Adapter of the channel list.
 * It shows channels, labels and initial labels, and can also hold
 * article cells and channel list cells.
 */
class ChannelAdapter(val context: Context,
                     private val listener: FeatureArticleActions) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ChannelCell.ChannelManageListener {
    /**
     * The runtime type of content must match the cast that onBindViewHolder applies for the item's
     * holder, or binding throws ClassCastException.
     */
    interface ListItem {
        val content: Any
    }

    class ChannelItem(override val content: ChannelArticleSet) : ListItem

    class LabelItem(override val content: String) : ListItem

    /** An article of the subscribed channels' feed, shown in the large article cell. */
    class ArticleItem(override val content: Article) : ListItem

    class InitialLabelItem(override val content: String = "") : ListItem

    /**
     * getItemViewType returns these ints and onCreateViewHolder matches on them, so they must stay
     * distinct; e.g. an ArticleItem yields ARTICLE, which is 1, and 1 builds an ArticleViewHolder.
     */
    enum class ViewType(val value: Int) {
        CHANNEL_LIST(0),
        ARTICLE(1),
        CHANNEL(2),
        LABEL(3),
        INITIAL_LABEL(4)
    }

    /**
     * Every notify call passes an index into this list, so it must change only through setItems,
     * removeArticle and removeFeature.
     */
    private var items: MutableList<ListItem> = mutableListOf()

    /**
     * Read only when an article cell binds, so a new value reaches only the cells bound after it
     * is set.
     */
    var navigationSource: String = ""

    var isLoading: Boolean = false

    fun removeArticle(article: Article) {
        // remove article
        val index = items.indexOfFirst {
            // content is an open interface property, so Kotlin cannot smart-cast it after the is
            // check and an explicit cast is needed; only the first matching id is removed if there
            // are duplicates.
            if (it.content is Article) {
                (it.content as Article).id == article.id
            } else {
                false
            }
        }
        // An id that is not found gives -1, and nothing changes; otherwise the items after the
        // removed one shift down by one and RecyclerView animates only that removal.
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun removeFeature(feature: Feature) {
        // remove feature
        val index = items.indexOfFirst {
            // Uses the same first-match lookup as removeArticle, but compares Feature ids.
            if (it.content is Feature) {
                (it.content as Feature).id == feature.id
            } else {
                false
            }
        }
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun setItems(list: List<ListItem>) {
        // toMutableList makes a new list, so later changes to the caller's list do not reach the
        // adapter until setItems is called again.
        items = list.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // Only channel, article, label and initial-label items map to a view type; any other
        // ListItem throws here, so setItems must be given only these four kinds.
        val t = when (items[position]) {
            is ChannelItem -> ViewType.CHANNEL
            is ArticleItem -> ViewType.ARTICLE
            is LabelItem -> ViewType.LABEL
            is InitialLabelItem -> ViewType.INITIAL_LABEL
            else -> throw NoWhenBranchMatchedException("no type matched")
        }
        return t.value
    }

    /**
     * position is not used; from travels under KEY_ACTIVITY_FROM, and the channel goes in as an
     * extra, so Channel must be Parcelable or Serializable.
     */
    override fun onChannelSelected(channel: Channel, position: Int, from: Int) {
        val intent = Intent(context, ChannelDetailActivity::class.java)
        intent.putExtra("channel", channel)
        intent.putExtra("KEY_ACTIVITY_FROM", from)
        // Assigning flags replaces any earlier flags; SINGLE_TOP hands the intent to an existing
        // ChannelDetailActivity already at the top instead of stacking a second one.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        context.startActivity(intent)
    }

    override fun onSubscriptionToggled(channel: Channel, position: Int, checked: Boolean, changeLogLastId: Boolean) {
        // checking is not handled in this list
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch is by holder class, which onCreateViewHolder chose from the item's view type;
        // e.g. a LabelItem gives type 3, a LabelViewHolder, and then content cast to String.
        when (holder) {
            is ArticleViewHolder -> holder.bindArticle(items[position].content as Article)
            is ChannelViewHolder -> holder.bindChannel(items[position].content as ChannelArticleSet, position)
            is ChannelListViewHolder -> holder.bindChannels(items[position].content as List<Channel>)
            is LabelViewHolder -> holder.bindLabel(items[position].content as String)
            is InitialLabelViewHolder -> holder.bind()
            else -> throw NoWhenBranchMatchedException("No view type matched")
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                // Article and channel cells get this adapter as channelListener, so their channel
                // events reach this adapter's listener methods.
                ViewType.ARTICLE.value -> ArticleViewHolder(ChannelLargeArticleOutlineCellUI().apply {
                    actionHandler = listener
                    channelListener = this@ChannelAdapter
                })
                ViewType.CHANNEL.value -> ChannelViewHolder(ChannelCellUI().apply {
                    // Each channel holder gets its own ArticleFeedAdapter, built once and kept
                    // when the holder is recycled.
                    adapter = ArticleFeedAdapter(context, listener)
                    channelListener = this@ChannelAdapter
                })
                ViewType.CHANNEL_LIST.value -> ChannelListViewHolder(ChannelListCellUI().apply {
                    adapter = ChannelListAdapter(context)
                })
                ViewType.LABEL.value -> LabelViewHolder(ChannelSectionHeaderUi())
                ViewType.INITIAL_LABEL.value -> InitialLabelViewHolder(ChannelIconUi())
                else -> throw NoWhenBranchMatchedException("No view type matched")
            }

    inner class ArticleViewHolder(private val cell: ChannelLargeArticleOutlineCellUI) :
            RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        fun bindArticle(item : Article) {
            cell.bindArticle(item)
            // The tag is set on every bind, so a recycled cell always carries the current
            // navigationSource.
            cell.tag = navigationSource
        }


    }

    /**
     * position is captured at bind time and is not refreshed when an earlier item is removed
     * without a rebind.
     */
    inner class ChannelViewHolder(private val cell: ChannelCellUI) : RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        fun bindChannel(item: ChannelArticleSet, position: Int) {
            cell.bind(item)
            cell.position = position
        }
    }


    inner class LabelViewHolder(private val cell: ChannelSectionHeaderUi) : RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        fun bindLabel(text: String) {
            cell.setText(text)
        }
    }

    /**
     * The view is built from ChannelIconUi alone, and the item's content is never read.
     */
    inner class InitialLabelViewHolder(ui: ChannelIconUi) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context))) {

        fun bind() {

        }

    }


    inner class ChannelListViewHolder(private val cell: ChannelListCellUI) : RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bindChannels(channels: List<Channel>) {
            // The cast expects the inner recycler to hold the ChannelListAdapter set in
            // onCreateViewHolder; any other adapter throws ClassCastException.
            val adapter = cell.recycler.adapter as ChannelListAdapter
            adapter.setItems(channels)
        }
    }
}
