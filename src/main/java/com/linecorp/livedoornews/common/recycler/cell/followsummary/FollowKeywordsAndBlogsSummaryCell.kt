/*
 * Builds one list cell: a fixed-height row with a horizontal carousel of followed blogs and
 * keywords on the left and a bold "view all" text pinned to the right, laid out with Anko.
 * createView must run before bindItems, because the carousel adapter is created only there.
 * bindItems turns each content entry into carousel items. It flags each item as updated by
 * comparing a timestamp kept in shared preferences with the item's updateDatetime, then passes the
 * list and the cell position to the adapter. Tapping the text only calls tapListener.
 */
package com.linecorp.livedoornews.common.recycler.cell.followsummary

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.article.outline.FollowCarouselAdapter
import app.article.outline.FollowCarouselAdapter.BlogArticleItem
import app.article.outline.FollowCarouselAdapter.FollowCarouselItem
import app.article.outline.FollowCarouselAdapter.KeywordArticleItem
import app.list.listener.BlogItemListener
import app.list.listener.KeywordListener
import app.list.listener.UpdateCallback

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.KeywordsAndBlogsContent
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class FollowKeywordsAndBlogsSummaryCell(
    private val context: Context,
    private val blogSource: BlogItemListener?,
    private val keywordSource: KeywordListener?,
    private val tapListener: UpdateCallback?
) :
    AnkoComponent<Context> {


    /**
     * These two fields hold only the latest per-item result; bindItems overwrites them for every
     * blog and keyword it checks.
     */
    private var isUpdated: Boolean = false
    private var cachedValue: String? = null

    /**
     * Assigned in createView; calling bindItems first throws UninitializedPropertyAccessException.
     */
    private lateinit var carouselAdapter: FollowCarouselAdapter

    private lateinit var allText: TextView

    lateinit var lm: LinearLayoutManager

    lateinit var recycler: RecyclerView


    /**
     * PreferenceのtimeStampと比べて新規更新された場合にtrue
     */
    private fun isNewerThan(cacheTimeString: String?, newTimeString: String?): Boolean {
        // A missing preference entry is read as "" by bindItems, so an item with no stored
        // timestamp is always flagged as updated.
        if (cacheTimeString.isNullOrBlank() || newTimeString.isNullOrBlank()) return true
        // A new formatter is built on each call. Parsing with a ParsePosition returns null on bad
        // input instead of throwing ParseException.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).let {
            val cacheTime = it.parse(cacheTimeString, ParsePosition(0))
            val newTime = it.parse(newTimeString, ParsePosition(0)) ?: return false
            // after() is strict, so equal times give false. An unreadable new time gives false; an
            // unreadable cached time counts as updated, like a blank one.
            cacheTime == null || newTime.after(cacheTime)
        }
    }


    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        carouselAdapter = FollowCarouselAdapter(context, blogSource, keywordSource)

        frameLayout {

            // Height and top margin come from integer resources given in dp and are converted to
            // pixels.
            layoutParams = FrameLayout.LayoutParams(matchParent, DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.follow_screen_surface_height))).apply {
                topMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.follow_screen_whole_space_margin))
            }

            constraintLayout {
                backgroundResource = R.color.ldnWhite

                // The text gets a generated id here because the carousel's endToStart constraint
                // below refers to it.
                allText = textView {
                    id = View.generateViewId()
                    backgroundResource = R.color.ldnWhite
                    val padding = DisplayHelper.converter.dpToPx(8)
                    setPadding(padding, padding, padding, padding)
                    text = AppResources.getString(R.string.view_all_followed_blogs_button)
                    textColor = AppResources.getColor(R.color.ldnDeepDarkGray)
                    gravity = Gravity.CENTER
                    typeface = Typeface.DEFAULT_BOLD
                    onClick {
                        tapListener?.onUpdate()
                    }
                }.lparams(wrapContent, matchParent) {
                    marginStart = DisplayHelper.converter.dpToPx(5)
                    marginEnd = DisplayHelper.converter.dpToPx(5)
                    topToTop = PARENT_ID
                    endToEnd = PARENT_ID
                    bottomToBottom = PARENT_ID
                }

                linearLayout {

                    gravity = Gravity.TOP

                    recycler = recyclerView {
                        // The manager is kept in the public field lm so code outside this class
                        // can reach it.
                        lm = LinearLayoutManager(ui.ctx)
                        lm.orientation = LinearLayoutManager.HORIZONTAL
                        layoutManager = lm
                        adapter = carouselAdapter
                    }.lparams(matchParent, matchParent)
                }.lparams(0, matchParent) {
                    marginStart = DisplayHelper.converter.dpToPx(5)
                    endToStart = allText.id
                    startToStart = PARENT_ID
                    topToTop = PARENT_ID
                    bottomToBottom = PARENT_ID
                }

            }.lparams(matchParent, matchParent)

        }
    }

    /**
     * For each entry, a valid blog item is added before that entry's keyword item, so one entry
     * can give zero, one or two carousel items.
     */
    fun bindItems(item: KeywordsAndBlogsContent, position: Int) {
        val list = mutableListOf<FollowCarouselItem>()
        // The store's name is used as is; its entries are keyed "blog<id>" and "keyword<id>".
        val preference = context.getSharedPreferences("key_is_show_follow_tab_badge", Context.MODE_PRIVATE)

        item.contents.forEach {
            // Ids that are null or 0 are skipped, so no item is made for them.
            it.blog.id?.let { id ->
                if (id != 0 && it.blog.id != null) {
                    // The default "" makes isNewerThan return true when nothing is stored for this
                    // blog.
                    cachedValue = preference?.getString("blog${it.blog.id}", "")
                    isUpdated = isNewerThan(cachedValue, it.blog.updateDatetime)
                    list.add(BlogArticleItem(it.blog, isUpdated))
                }
            }

            it.keyword.id?.let { id ->
                if (id != 0 && it.keyword.id != null) {
                    // Keywords use their own key prefix, so a keyword and a blog with the same id
                    // read different entries.
                    cachedValue = preference?.getString("keyword${it.keyword.id}", "")
                    isUpdated = isNewerThan(cachedValue, it.keyword.updateDatetime)
                    list.add(KeywordArticleItem(it.keyword, isUpdated))
                }
            }
        }
        // The position is set before the items so the adapter already has it when the new list
        // arrives.
        carouselAdapter.setPosition(position)
        carouselAdapter.updateItems(list)
    }

}
