/*
 * Builds the main screen with Anko: a root FrameLayout holds a RelativeLayout, where the fragment
 * container sits above a fixed-height bottom navigation bar, with a full-screen splash overlay
 * stacked on top of both. createView stores each built view in a lateinit field through also, so
 * the getters MainActivity reads work only after createView has run. Selecting a navigation item
 * calls back into the owning MainActivity to swap fragments, and the tap is logged.
 */
package com.linecorp.livedoornews.app.main

import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.LDNBottomNavigationView
import com.linecorp.livedoornews.utils.LogUtils
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

class MainActivityUi : AnkoComponent<MainActivity> {

    lateinit var baseLayout: RelativeLayout

    lateinit var mainLayout: FrameLayout

    lateinit var splashLayout: FrameLayout

    lateinit var bottomNavigation: BottomNavigationView

    /**
     * A non-zero value makes createView wrap the navigation view's context in this style; zero
     * builds it with the plain context.
     */
    private var bottomNavigationStyle = R.style.LDNBottomNavigation

    // The names MainActivity reaches the layouts by.
    val rootLayout: RelativeLayout
        get() = baseLayout

    val container: FrameLayout
        get() = mainLayout

    val splashView: FrameLayout
        get() = splashLayout


    /**
     * Returning true tells BottomNavigationView to mark the tapped item as selected; showFragment
     * and the tap log both receive the item's menu id.
     */
    private fun onBottomNavItemSelected(ui: AnkoContext<MainActivity>, it: MenuItem): Boolean {
        ui.owner.showFragment(it.itemId)
        LogUtils.trackTapEvent(it.itemId)
        return true
    }

    override fun createView(ui: AnkoContext<MainActivity>) = with(ui) {
        frameLayout {

            relativeLayout {
                // for Status bar.
                fitsSystemWindows = true

                // 本体
                frameLayout {
                    id = R.id.main_container
                }.lparams(width=matchParent, height = matchParent) {
                    // The ABOVE rule names the bottom bar's id before that view is added;
                    // RelativeLayout resolves sibling rules at layout time, so the container still
                    // ends above the bar.
                    addRule(RelativeLayout.ABOVE, R.id.bottom_navigation)
                }.also {
                    mainLayout = it
                }

                // Bottom Navigation
                val style = bottomNavigationStyle
                // Passing theme = 0 stops Anko from adding its own theme wrapper, so the only
                // theming is the ContextThemeWrapper chosen in this factory.
                ankoView({ ctx ->
                    if (style != 0) {
                        LDNBottomNavigationView(ContextThemeWrapper(ctx, style))
                    } else {
                        LDNBottomNavigationView(ctx)
                    }
                }, theme = 0) {
                    id = R.id.bottom_navigation
                    inflateMenu(R.menu.bottomnavigation)
                    enableAnimation(false)
                    enableShiftingMode(false)
                    enableItemShiftingMode(false)

                    // 文字削除
                    for (i in 0 until this.itemCount) {
                        setItemTextSize(i, 0)
                    }

                    // 選択時のアニメーションフレームの高さを調整
                    setAnimationFrameHeight(
                        this.itemHeight / this.context.getResources().getDisplayMetrics().density
                    )

                    setTextVisibility(false)

                    setOnNavigationItemSelectedListener {
                        onBottomNavItemSelected(ui, it)
                    }

                    backgroundColor = Color.WHITE
                }.lparams(width= matchParent, height = wrapContent) {
                    // The wrapContent height is replaced here by the bottom_bar_height integer
                    // resource, read as dp and converted to pixels, so the bar's height does not
                    // depend on its content.
                    height = DisplayHelper.converter.dpToPxInt(AppResources.getInteger(R.integer.bottom_bar_height))
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }.also {
                    bottomNavigation = it
                }

            }.also {
                baseLayout = it
            }

            // Added after the RelativeLayout, this overlay is drawn above the main screen and
            // bottom bar inside the root FrameLayout for as long as it is visible.
            frameLayout {
                //スプラッシュ画面
                // consume taps on the splash screen
                onClick { }
                backgroundColor = AppResources.getColor(R.color.ldnWhite)
                linearLayout {
                    imageView {
                        setImageResource(R.drawable.livedoornews_white)
                    }.lparams(width = matchParent, height = DisplayHelper.converter.dpToPx(50f)) {
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                }.lparams(width = wrapContent, height = wrapContent) {
                    gravity = Gravity.CENTER
                }
            }.lparams(width = matchParent, height = matchParent) {
                gravity = Gravity.CENTER
            }.also {
                splashLayout = it
            }

        }
    }

}
