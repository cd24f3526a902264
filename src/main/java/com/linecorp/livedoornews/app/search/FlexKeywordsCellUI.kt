/*
 * Builds a white vertical panel holding a RecyclerView of keyword cells, followed by a
 * one-pixel-high gray border line that starts hidden. The FlexboxLayoutManager lays the cells out
 * as rows that wrap. createView must run before updateKeywords or setBorderVisible, because it
 * sets the lateinit adapter and border view. updateKeywords rebuilds the cell list and hands it to
 * the adapter.
 */
package com.linecorp.livedoornews.app.search

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.article.outline.KeywordsCarouselAdapter
import app.list.listener.KeywordListener
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * キーワードのフロータグボックス
 */
class FlexKeywordsCellUI(private val listner: KeywordListener) : AnkoComponent<Context> {
    /**
     * This one list is reused: updateKeywords refills it on each call rather than making a new
     * one.
     */
    private var cells: MutableList<KeywordsCarouselAdapter.KeywordsCarouselItem> = mutableListOf()

    private lateinit var flexAdapter: KeywordsCarouselAdapter

    lateinit var keywordBox: RecyclerView
    private lateinit var boderView: View

    override fun createView(ui: AnkoContext<Context>): LinearLayout {
        flexAdapter = KeywordsCarouselAdapter(ui.ctx, listner)
        val linearLayout = ui.verticalLayout {
            backgroundColorResource = R.color.ldnWhite

            relativeLayout {
                keywordBox = recyclerView {
                    // Returning false stops the box from scrolling vertically on its own, so its
                    // wrapContent height grows with the rows.
                    layoutManager = object: FlexboxLayoutManager(ui.ctx) {
                        override fun canScrollVertically(): Boolean {
                            return false
                        }
                    }.apply {
                        // Cells run left to right from the start edge and wrap onto a new row when
                        // the width runs out. STRETCH gives cells in the same row equal height.
                        flexWrap = FlexWrap.WRAP
                        flexDirection = FlexDirection.ROW
                        justifyContent = JustifyContent.FLEX_START
                        alignItems = AlignItems.STRETCH
                    }
                    adapter = flexAdapter
                }.lparams(width = matchParent, height = wrapContent) {
                    margin = DisplayHelper.dpToPx(16)
                }
            }.lparams(width = matchParent, height = wrapContent)

            boderView = view {
                backgroundResource = R.color.ldnBorderGray
                visibility = View.GONE
            }.lparams(width = matchParent, height = DisplayHelper.dpToPx(1)) {
                gravity = Gravity.BOTTOM
            }
        }
        return linearLayout as LinearLayout
    }

    /**
     * Each keyword becomes one KeywordCellItem in the same order, so three keywords give three
     * cells. An empty list clears the box.
     */
    fun updateKeywords(keywords: List<Keyword>) {
        cells.clear()
        for (item in keywords) {
            cells.add(KeywordsCarouselAdapter.KeywordCellItem(item))
        }
        flexAdapter.updateItems(cells)
    }

    fun setBorderVisible(visible: Boolean) {
        boderView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
