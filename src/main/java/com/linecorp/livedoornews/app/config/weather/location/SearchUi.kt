/*
 * Builds the location search screen in code with Anko: a vertical column with a restyled
 * SearchView above a RecyclerView. createContent fills the search, recycler and container fields
 * while it builds, so they can be read only after it has run, which LocationSearchFragment does
 * right after creating the view. The list starts hidden and uses a one-column grid.
 */
package com.linecorp.livedoornews.app.config.weather.location

import android.view.View
import android.view.ViewManager
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.ToolbarComponent
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import timber.log.Timber
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.searchView
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.wrapContent

class SearchUi : ToolbarComponent<LocationSearchFragment>() {

    lateinit var search: SearchView
    lateinit var recycler: RecyclerView
    lateinit var container: View

    /**
     * Each view is stored in its field as it is created, so the fragment can wire listeners
     * without looking views up by id.
     */
    override fun createContent(manager: ViewManager, ui: AnkoContext<out LocationSearchFragment>): FrameLayout =
                manager.frameLayout {
                    linearLayout {
                        container = this
                        orientation = LinearLayout.VERTICAL
                        backgroundColorResource = R.color.colorScreenBack
                        search = searchView(R.style.LDNSearchView) {
                            setIconifiedByDefault(false)
                            queryHint = AppResources.getString(R.string.search_hint_keyword)
                            // 検索対象のテキストボックスに設定されているstyleをクリア
                            findViewById<View>(R.id.search_plate).setBackgroundResource(0)
                            findViewById<LinearLayout>(R.id.search_edit_frame).apply {
                                (layoutParams as LinearLayout.LayoutParams).leftMargin = DisplayHelper.converter.dpToPx(-8)
                            }
                            findViewById<ImageView>(R.id.search_mag_icon).setColorFilter(ContextCompat.getColor(context, R.color.ldnDeepDarkGray))
                            setPadding(0, 0, 0, 0)
                        }.lparams(width = matchParent, height = wrapContent)
                        // Reaches the inner AutoCompleteTextView through the SearchView's child
                        // indexes 0, 2, 1 and 0. If that layout differs, the cast or lookup
                        // throws, the error is only logged, and the default text size stays.
                        try {
                            // SearchView内部の入力欄の文字サイズを設定
                            ((((search.getChildAt(0) as LinearLayout)
                                    .getChildAt(2) as LinearLayout)
                                    .getChildAt(1) as LinearLayout)
                                    .getChildAt(0) as AutoCompleteTextView).apply {
                                setTextSize(DisplayHelper.converter.toTextSize(AppResources.getInteger(R.integer.search_text_size)))
                            }
                        } catch (e: Exception) {
                            Timber.e("SearchUI error: %s", e.message)
                        }
                        // Starts as GONE; onQueryTextChange shows it once text is typed, and a
                        // submit with no matches hides it again.
                        recycler = recyclerView {
                            visibility = View.GONE
                            layoutManager = GridLayoutManager(ui.ctx, 1)
                        }.lparams(width = matchParent, height = matchParent)
                    }.lparams(width = matchParent, height = matchParent)
                }

}
