/*
 * Builds the article pager screen in code with Anko. A white app bar holds a toolbar with favorite
 * and share buttons. Below it, a RelativeLayout holds the ViewPager, a dot indicator over the
 * pager's top, and an offline banner hidden at the bottom. createView fills the lateinit view
 * fields, so setFavorited, setBookmarked, attachPager and any outside use of those fields must
 * come after it. Button taps call back into the owning ArticlePagerActivity.
 */
package com.linecorp.livedoornews.app.article_pager

import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.collapsingToolbarLayout
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.viewPager
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

class ArticlePagerUi : AnkoComponent<ArticlePagerActivity> {

    /**
     * Selects which toolbar icon updateButtonIcon changes.
     */
    private enum class ButtonAction {
        FAVORITE, BOOKMARK,
    }

    /**
     * Set in createView to the frame that wraps the pager and its indicator.
     */
    lateinit var content: FrameLayout
    lateinit var verticalLayout: LinearLayout
    lateinit var toolbar: Toolbar
    /**
     * The offline banner starts as GONE. Code outside this class decides when to show it.
     */
    lateinit var network: TextView
    lateinit var shareButton: ImageView
    lateinit var viewPager: ViewPager
    private lateinit var buttonFavorited: ImageView
    lateinit var pageIndicator: ScrollingPagerIndicator
    
    /**
     * Adds the toolbar to the given manager and returns it. The favorite button plays the shared
     * scale animation and calls changeFavorite(-1, 0) on the activity. The share button calls
     * shareArticle. Sizes and left margins come from integer resources passed through
     * DisplayHelper.converter.toPx.
     */
    private fun createToolbar(manager: ViewManager, ui: AnkoContext<ArticlePagerActivity>, animation: Animation): Toolbar {

        return manager.toolbar {
            backgroundColorResource = R.color.ldnWhite
            linearLayout {
                horizontalPadding =
                        DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.article_action_btn_padding_horizontal))
                imageView {
                    setImageResource(R.drawable.ic_action_favorite_off)
                    // 0 is a fully transparent ARGB color, so only the icon is drawn.
                    backgroundColor = 0
                    onClick {
                        startAnimation(animation)
                        ui.owner.changeFavorite(-1, 0)
                    }
                }.lparams(wrapContent, wrapContent) {
                    width = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.article_favor_btn_size))
                    height = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.article_favor_btn_size))
                    leftMargin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.article_favor_btn_margin_left))
                }.also {
                    // Kept so that updateButtonIcon can swap this icon later.
                    buttonFavorited = it
                }
                imageView {
                    setImageResource(R.drawable.ic_action_share)
                    backgroundColor = 0
                    // This flag is local to this button's builder block, so each share button has
                    // its own guard. For example, taps at 0 s and 1 s share once, and a tap at 2 s
                    // shares again.
                    var isClicked = false
                    onClick {
                        // ignore repeated taps for 1.5 seconds
                        if (!isClicked) {
                            isClicked = true
                            Handler().postDelayed({ isClicked = false }, 1500)
                            ui.owner.shareArticle()
                        }
                    }
                }.lparams(wrapContent, wrapContent) {
                    width = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.article_favor_btn_size))
                    height = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.article_favor_btn_size))
                    leftMargin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.article_favor_btn_margin_left))
                }.also {
                    shareButton = it
                }
            }.lparams(wrapContent, wrapContent) {
                // Places the button row at the end of the toolbar, centred vertically.
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
        }
    }

    /**
     * Anko builder for ScrollingPagerIndicator, which has no built-in DSL entry. Theme 0 means no
     * theme override, and configure runs on the new view before it is added to the manager.
     */
    private fun ViewManager.createPageIndicator(
            configure: ScrollingPagerIndicator.() -> Unit
    ): ScrollingPagerIndicator {

        return ankoView({ ScrollingPagerIndicator(it) }, 0, configure)
    }

    /**
     * Only FAVORITE swaps a drawable: on picks the filled icon and off picks the outline icon.
     */
    private fun updateButtonIcon(action: ButtonAction, on: Boolean) {
        when (action) {
            ButtonAction.FAVORITE -> {
                val icon = if (on) R.drawable.ic_action_favorite_on else R.drawable.ic_action_favorite_off
                buttonFavorited.imageResource = icon
            }
            else -> {
            }
        }
    }

    fun setBookmarked(on: Boolean) {
        updateButtonIcon(ButtonAction.BOOKMARK, on)
    }

    /**
     * Builds the whole view tree and assigns each lateinit field as its view is made. The button
     * animation is loaded once here and passed into createToolbar.
     */
    override fun createView(ui: AnkoContext<ArticlePagerActivity>): LinearLayout {
        val animation = AnimationUtils.loadAnimation(ui.ctx, R.anim.button_scale)
        return ui.verticalLayout {
            verticalLayout = this
            backgroundResource = R.color.ldnWhite
            // isInEditMode is true in the layout preview. There the app bar is skipped, so
            // toolbar, buttonFavorited and shareButton stay unassigned.
            if (!isInEditMode) {
                appBarLayout {
                    backgroundColorResource = R.color.ldnWhite
                    collapsingToolbarLayout {
                        toolbar = createToolbar(this, ui, animation).also {
                            // Collapse mode off keeps the toolbar still while the collapsing
                            // layout moves.
                            val lp = CollapsingToolbarLayout.LayoutParams(wrapContent, wrapContent).apply {
                                collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF
                                width = matchParent
                                height = wrapContent
                            }
                            it.layoutParams = lp
                        }

                        // Grey rules pinned to the top and bottom edges of the collapsing layout
                        // frame the toolbar. Each is one unit high as converted by toPx.
                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.TOP
                            width = matchParent
                            height = DisplayHelper.converter.toPx(1)
                        }

                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.BOTTOM
                            width = matchParent
                            height = DisplayHelper.converter.toPx(1)
                        }

                    }.lparams(wrapContent, wrapContent) {
                        width = matchParent
                        height = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.tool_bar_height))

                        // With EXIT_UNTIL_COLLAPSED, the bar scrolls out only until it reaches its
                        // collapsed height.
                        scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    }
                }.lparams(matchParent, wrapContent)
            }
            relativeLayout {
                backgroundResource = R.color.colorScreenBack
                frameLayout {
                    // A runtime-generated id, so the frame has a unique id without a resource
                    // entry.
                    id = View.generateViewId()
                    viewPager {
                        // A fragment pager adapter places its fragments in the container by id, so
                        // the pager needs a fixed id.
                        id = R.id.ViewPager
                    }.lparams(matchParent, wrapContent) {
                        gravity = Gravity.TOP
                    }.also {
                        viewPager = it
                    }

                    // Shares the frame with the pager, so the dots overlay the pager's top edge,
                    // centred horizontally.
                    createPageIndicator {
                        setSelectedDotColor(AppResources.getColor(R.color.indicator_dot_selected))
                        setDotColor(AppResources.getColor(R.color.indicator_dot))
                    }.lparams(matchParent, DisplayHelper.converter.toPx(16)) {
                        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    }.also {
                        pageIndicator = it
                    }
                }.also {
                    content = it
                }

                textView {
                    text = AppResources.getString(R.string.information_disconnect_internet)
                    textColorResource = R.color.ldnWhite
                    backgroundResource = R.color.ldnToastBgStatus
                    gravity = Gravity.CENTER_VERTICAL
                    visibility = View.GONE
                    horizontalPadding = DisplayHelper.converter.toPx(28)
                }.lparams(matchParent, DisplayHelper.converter.toPx(48)) {
                    // Pins the banner to the bottom of the RelativeLayout, over the pager area
                    // rather than below it.
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }.also {
                    network = it
                }
            }
        }
    }

    /**
     * Redraws the favorite icon to match the given state.
     */
    fun setFavorited(on: Boolean) {
        updateButtonIcon(ButtonAction.FAVORITE, on)
    }

    /**
     * The indicator reads its dots from the pager's adapter, so call this after createView and
     * after viewPager has its adapter.
     */
    fun attachPager() {
        pageIndicator.attachToPager(viewPager)
    }
}
