/*
 * Shows the search screen's mixed list in a RecyclerView, with each CellItem subclass mapped to
 * one ViewType and one inner ViewHolder wrapping an Anko cell UI. setItems must be called to
 * supply data: it replaces the list, records the index of the first keyword, category and suggest
 * cell, and redraws everything. RecyclerView then asks getItemViewType for the type number,
 * onCreateViewHolder builds the matching cell and hands it the listeners held by the adapter, and
 * onBindViewHolder casts the item at the position to the class its holder expects. Keyword and
 * category cells get an index counted from the first cell of their own type, not the raw adapter
 * position.
 */
package com.linecorp.livedoornews.app.search

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.listener.BlogListener
import app.list.listener.BlogsListener
import app.list.listener.KeywordListener
import com.linecorp.livedoornews.common.recycler.cell.SpaceCell
import com.linecorp.livedoornews.data.Blogs
import com.linecorp.livedoornews.data.KeywordItems
import kotlin.NoWhenBranchMatchedException
import org.jetbrains.anko.AnkoContext

/**
 * 検索画面用のリストアダプタ
 */
class SearchAdapter(
        val context: Context,
        private val listener: SearchItemListener,
        private val followListener: KeywordListener,
        private val blogListener: BlogListener? = null,
        private val blogFollowListener: BlogsListener? = null): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // RecyclerView のセルに表示するデータ保持している変数
    private var items: List<CellItem> = emptyList()

    // itemTypeのView Typeごとのオフセットを保存
    private var typeOffsets = Array(ViewType.Blank.value + 1, {_ -> 0} )

    /**
     * セルのViewタイプ
     */
    enum class ViewType(val value: Int) {
        // These numbers are what getItemViewType returns and what onCreateViewHolder switches on;
        // the values 0 through Blank also index the slots of typeOffsets.
        Label(0),
        Keyword(1),
        Category(2),
        Suggest(3),
        Blank(4),
        FlexKeywords(5),
        PopularBlog(6),
    }

    /**
     * items を set するためのメソッド
     */
    fun setItems(items: List<CellItem>) {
        // オフセットテーブルのリセット
        typeOffsets = Array(ViewType.Blank.value + 1, {_ -> 0} )

        // Starting at the size and decrementing before each use makes offsetCount equal each
        // item's own index while the list is walked backwards.
        var offsetCount = items.size
        // Walking from the end lets earlier items overwrite later ones, so each slot ends with the
        // first index of its type: for [Label, Keyword, Keyword, Category] the Keyword slot is 1
        // and the Category slot is 3. Types that never appear keep 0.
        items.asReversed().forEach { item ->
            offsetCount--

            when(item) {
                is KeywordCellItem -> typeOffsets[ViewType.Keyword.value] = offsetCount
                is CategoryCellItem -> typeOffsets[ViewType.Category.value] = offsetCount
                is SuggestCellItem -> typeOffsets[ViewType.Suggest.value] = offsetCount
            }
        }

        // The offsets are filled before the new list is swapped in, and notifyDataSetChanged then
        // rebinds every visible row with no per-item animation.
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * SearchAdapterのItem個数
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * SearchAdapterのView Typeを取得
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        val viewType: ViewType
        // Any CellItem subclass without a branch here throws, so a new cell type needs an enum
        // value, a branch here and a holder in both onCreateViewHolder and onBindViewHolder.
        viewType = when(item) {
            is LabelCellItem -> ViewType.Label
            is KeywordCellItem -> ViewType.Keyword
            is CategoryCellItem -> ViewType.Category
            is SuggestCellItem -> ViewType.Suggest
            is BlankCellItem -> ViewType.Blank
            is FlexKeywordsCellItem -> ViewType.FlexKeywords
            is PopularBlogCellItem -> ViewType.PopularBlog
            else -> throw NoWhenBranchMatchedException("no view type")
        }

        return viewType.value
    }

    /**
     * ViewHolderとデータをBindする
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast relies on getItemViewType and onCreateViewHolder having paired this holder
        // type with the same item class at this position.
        when(holder) {
            is LabelViewHolder -> {
                holder.bind(items[position] as LabelCellItem)
            }
            is KeywordViewHolder -> {
                // Subtracting the first keyword index gives a 0-based index among keyword cells:
                // with the first keyword at 1, position 2 binds index 1. The count runs
                // consecutively only while keyword cells are contiguous.
                holder.bind(items[position] as KeywordCellItem, position-typeOffsets[ViewType.Keyword.value])
            }
            is CategoryViewHolder -> {
                holder.bind(items[position] as CategoryCellItem, position-typeOffsets[ViewType.Category.value])
            }
            is SuggestViewHolder -> {
                // Suggest and popular blog cells receive the raw adapter position, not an index
                // within their type.
                holder.bind(items[position] as SuggestCellItem, position)
            }
            is BlankViewHolder -> {
                holder.bind()
            }
            is FlexKeywordsViewHolder -> {
                val item = items[position] as FlexKeywordsCellItem
                holder.bind(item.keywords)
            }
            is PopularBlogViewHolder -> {
                val item = items[position] as PopularBlogCellItem
                holder.bind(item.blogs, position)
            }
            else -> throw NoWhenBranchMatchedException("no view holder")
        }
    }

    /**
     * View Typeごとに適切なViewHolderを生成
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == ViewType.Label.value -> {
                LabelViewHolder(SearchTitleUi())
            }
            viewType == ViewType.Keyword.value -> {
                // The listener is set inside apply, before createView runs in the holder's
                // constructor.
                KeywordViewHolder(SearchKeywordCellUI().apply { listener = this@SearchAdapter.listener })
            }
            viewType == ViewType.Category.value -> {
                CategoryViewHolder(SearchCategoryCellUI().apply { listener = this@SearchAdapter.listener })
            }
            viewType == ViewType.Suggest.value -> {
                SuggestViewHolder(SearchSuggestCell().apply { listener = this@SearchAdapter.listener })
            }
            viewType == ViewType.Blank.value -> {
                BlankViewHolder(SpaceCell())
            }
            viewType == ViewType.FlexKeywords.value -> {
                FlexKeywordsViewHolder(FlexKeywordsCellUI(followListener))
            }
            viewType == ViewType.PopularBlog.value -> {
                // Both blog listeners may be null, matching the adapter's constructor defaults.
                PopularBlogViewHolder(SearchPopularBlogCell(blogListener,blogFollowListener))
            }
            else -> throw NoWhenBranchMatchedException("no view holder")
        }
    }

    /**
     * ラベルのViewホルダー
     */
    inner class LabelViewHolder(private val ui: SearchTitleUi) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context))) {
        fun bind(data: LabelCellItem) {
            ui.setLabel(data.title)
        }
    }

    /**
     * キーワードのViewホルダー
     */
    inner class KeywordViewHolder(private val ui: SearchKeywordCellUI) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context))) {
        fun bind(data: KeywordCellItem, index: Int) {
            ui.setLabelText(data.title)
            ui.index = index
            // A null or empty thumb is passed on as null rather than as an empty string.
            if (!TextUtils.isEmpty(data.thumb)) {
                ui.loadImage(data.thumb)
            } else {
                ui.loadImage(null)
            }
        }
    }

    /**
     * カテゴリのViewホルダー
     */
    inner class CategoryViewHolder(private val ui: SearchCategoryCellUI) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context))) {
        fun bind(data: CategoryCellItem, position: Int) {
            // The category id goes into the cell's text field, which the cell's click handler
            // passes to onCategoryTapped together with the label.
            ui.text = data.id
            ui.setLabelText(data.title)
            ui.position = position
        }
    }

    /**
     * Suggestのviewホルダー
     */
    inner class SuggestViewHolder(private val ui: SearchSuggestCell) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context))) {
        fun bind(data: SuggestCellItem, position: Int) {
            ui.bindSuggestions(data.suggestion)
            ui.position = position
        }
    }

    /**
     * BlankのViewHolder
     */
    inner class BlankViewHolder(item: SpaceCell) : RecyclerView.ViewHolder(item.createView(AnkoContext.create(context))) {
        fun bind() {

        }
    }

    /**
     * おすすめキーワードのViewHolder
     */
    inner class FlexKeywordsViewHolder(private val ui: FlexKeywordsCellUI) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context))) {
        fun bind(keywordItems: KeywordItems) {
            ui.updateKeywords(keywordItems.keywords)
            itemView.isFocusable=false
        }
    }

    /**
     * 人気ブログのViewHolder
     */
    inner class PopularBlogViewHolder(private val ui: SearchPopularBlogCell) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context))) {
        fun bind(blogItems: Blogs, position: Int) {
            ui.bindBlogs(blogItems)
            ui.position=position
        }
    }
}
