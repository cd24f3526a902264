/*
 * Shows a list of row items in a RecyclerView as header, divider, tab-label and "more" rows.
 * setItems replaces the whole list and rebinds every row. getItemViewType turns each item's class
 * into a ViewType number, onCreateViewHolder builds the matching Anko row UI and holder for that
 * number, and onBindViewHolder casts the item's content to the type that holder expects. Tab and
 * "more" rows get the listener passed to the constructor, so their clicks go back to the owner.
 * Every holder builds its view through an AnkoContext made from the constructor's activity.
 */
package com.linecorp.livedoornews.app.config.edittab

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.config.edittab.rows.AddRowUI
import com.linecorp.livedoornews.app.config.edittab.rows.MoreRowUI
import com.linecorp.livedoornews.app.config.edittab.rows.SortDividerUi
import com.linecorp.livedoornews.app.config.edittab.rows.SortHeaderUi
import com.linecorp.livedoornews.data.SortLabel
import com.linecorp.livedoornews.utils.TabUtils
import kotlin.NoWhenBranchMatchedException
import org.jetbrains.anko.AnkoContext

class AddTabAdapter(val context: LDNSubActivity, private val listener: RowListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The Int value, not the enum itself, is what RecyclerView passes back to onCreateViewHolder,
     * so each entry needs a distinct value.
     */
    enum class ViewType constructor(val value: Int) {
        // WARNING: Update getItemViewType and onBindViewHolder when adding new ViewType
        BLANK(0x0),
        TITLE(0x01),
        TAB(0x02),
        MORE(0x03)
    }

    /**
     * Content is typed Any, and onBindViewHolder casts it by holder type, so each item class must
     * carry the content type its holder expects.
     */
    interface AdapterItem {
        val content: Any
    }

    class TitleItem(override var content: TitleData) : AdapterItem
    class BlankItem(override var content: Unit = Unit) : AdapterItem
    class TabItem(override var content: SortLabel) : AdapterItem
    class MoreItem(override var content: MoreData) : AdapterItem
    data class TitleData(val title: String, val subTitle: String)
    data class MoreData(val title: String, val text: String)

    interface RowListener {
        fun onLabelClick(label: SortLabel)
        fun onTitleChange(title: String)
    }

    private var items = mutableListOf<AdapterItem>()

    /**
     * toMutableList makes a new list, so later changes to the caller's list do not change the
     * rows; notifyDataSetChanged then rebinds every row without per-item animation.
     */
    fun setItems(items: List<AdapterItem>) {
        this.items = items.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * For example, a TabItem maps to TAB and returns 2; any other AdapterItem implementation
     * throws.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is TitleItem -> ViewType.TITLE
            is TabItem -> ViewType.TAB
            is BlankItem -> ViewType.BLANK
            is MoreItem -> ViewType.MORE
            else -> throw NoWhenBranchMatchedException("Invalid cell item")
        }.value
    }

    /**
     * viewType must be one of the values returned by getItemViewType; any other number throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = when (viewType) {
            ViewType.TITLE.value -> {
                val ui = SortHeaderUi()
                TitleViewHolder(ui)
            }
            ViewType.TAB.value -> {
                val ui = AddRowUI()
                // Only tab and "more" rows get the listener; title and divider rows have no click
                // callback.
                ui.listener = listener
                TabViewHolder(ui)
            }
            ViewType.BLANK.value -> {
                val ui = SortDividerUi()
                BlankViewHolder(ui)
            }
            ViewType.MORE.value -> {
                val ui = MoreRowUI()
                ui.listener = listener
                MoreViewHolder(ui)
            }
            else -> throw NoWhenBranchMatchedException("Invalid config(add) item")
        }
        return holder
    }

    /**
     * The holder's class decides the cast, so if the item at this position does not match that
     * holder the cast throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TitleViewHolder -> {
                val titleItem = items[position].content as TitleData
                holder.bind(titleItem)
            }
            is TabViewHolder -> {
                val tabItem = items[position].content as SortLabel
                holder.bind(tabItem)
            }
            is BlankViewHolder -> {
                holder.bind()
            }
            is MoreViewHolder -> {
                val moreItem = items[position].content as MoreData
                holder.bind(moreItem)
            }
        }
    }

    /**
     * Inner, so the holder can reach the adapter's context to create the AnkoContext.
     */
    inner class TitleViewHolder(private val ui: SortHeaderUi) :
        RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context))) {

        fun bind(item: TitleData) {
            ui.setTitle(item.title)
            ui.setSubTitle(item.subTitle)
        }
    }

    inner class TabViewHolder(private val ui: AddRowUI) :
        RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context))) {

        fun bind(item: SortLabel) {
            ui.bindItem(item)
            // Both branches set the visibility because holders are recycled; INVISIBLE keeps the
            // check's space, so rows with and without a check line up.
            ui.check.visibility = if (TabUtils.isMainLabel(item)) View.VISIBLE else View.INVISIBLE
        }
    }

    inner class BlankViewHolder(ui: SortDividerUi) :
        RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context))) {

        fun bind() {
        }
    }

    inner class MoreViewHolder(private val ui: MoreRowUI) :
        RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context))) {

        fun bind(data: MoreData) {
            ui.label = data.title
            ui.setText(data.text)
        }
    }
}
