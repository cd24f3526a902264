// Stand-in for Anko (org.jetbrains.anko), which no registry serves here: AndroidX NestedScrollView,
// ViewPager and SwipeRefreshLayout builders and factory objects, the ViewPager page-change
// listener DSL and Fragment.UI.
@file:Suppress("ClassName", "ObjectPropertyName", "unused")

package org.jetbrains.anko.support.v4

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

open class _NestedScrollView(ctx: Context) : NestedScrollView(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: FrameLayout.LayoutParams.() -> Unit = {}
    ): T {
        val layoutParams = FrameLayout.LayoutParams(width, height)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }
}

open class _ViewPager(ctx: Context) : ViewPager(ctx)

object `$$Anko$Factories$SupportV4ViewGroup` {
    val NESTED_SCROLL_VIEW = { ctx: Context -> _NestedScrollView(ctx) }
    val SWIPE_REFRESH_LAYOUT = { ctx: Context -> SwipeRefreshLayout(ctx) }
    val VIEW_PAGER = { ctx: Context -> _ViewPager(ctx) }
}

inline fun ViewManager.nestedScrollView(init: _NestedScrollView.() -> Unit = {}): NestedScrollView =
    ankoView(`$$Anko$Factories$SupportV4ViewGroup`.NESTED_SCROLL_VIEW, theme = 0, init = init)

inline fun ViewManager.viewPager(init: _ViewPager.() -> Unit = {}): ViewPager =
    ankoView(`$$Anko$Factories$SupportV4ViewGroup`.VIEW_PAGER, theme = 0, init = init)

/** Builds a view tree owned by this fragment (not attached anywhere). */
inline fun Fragment.UI(init: AnkoContext<Fragment>.() -> Unit): AnkoContext<Fragment> {
    val ui = AnkoContextImpl(requireActivity(), this, false)
    ui.init()
    return ui
}

fun ViewPager.onPageChangeListener(init: __ViewPager_OnPageChangeListener.() -> Unit) {
    val listener = __ViewPager_OnPageChangeListener()
    listener.init()
    addOnPageChangeListener(listener)
}

class __ViewPager_OnPageChangeListener : ViewPager.OnPageChangeListener {
    private var onPageScrollStateChanged: ((Int) -> Unit)? = null

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {
        onPageScrollStateChanged?.invoke(state)
    }

    fun onPageScrollStateChanged(listener: (state: Int) -> Unit) {
        onPageScrollStateChanged = listener
    }
}
