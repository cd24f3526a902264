package app.home

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import app.event.EventBus
import app.event.MainViewEvent
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.tab.CustomTabLayout
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.viewPager
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Anko layout of the home pager: the tab strip with its spacer over the pager of tabs, the
 * reload button shown when the home page is old, the tab editor's button, the load failure notice
 * and the offline notice.
 */
class HomePagerUi : AnkoComponent<HomePagerFragment> {

    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var tabLayout: CustomTabLayout
    lateinit var space: View
    lateinit var viewPager: ViewPager
    lateinit var reloadButton: Button
    lateinit var editButton: ImageButton
    lateinit var failText: TextView
    lateinit var network: TextView

    override fun createView(ui: AnkoContext<HomePagerFragment>): View {
        return with(ui) {
            coordinatorLayout {
                verticalLayout {
                    linearLayout {
                        ankoView({ CustomTabLayout(it) }, theme = 0) {
                            setSelectedTabIndicatorHeight(0)
                        }.lparams(width = wrapContent, height = matchParent).also {
                            tabLayout = it
                        }
                        // Fills the rest of the strip while the tabs are fixed.
                        view {
                            visibility = View.GONE
                        }.lparams(width = 0, height = matchParent) {
                            weight = 1f
                        }.also {
                            space = it
                        }
                    }.lparams(width = matchParent, height = DisplayHelper.converter.dpToPx(TAB_HEIGHT_DP))

                    viewPager {
                        id = View.generateViewId()
                    }.lparams(width = matchParent, height = 0) {
                        weight = 1f
                    }.also {
                        viewPager = it
                    }
                }.lparams(width = matchParent, height = matchParent)

                // The tab editor's button, over the end of the tab strip.
                imageButton {
                    imageResource = R.drawable.ic_more
                    backgroundResource = R.color.ldnWhite
                    contentDescription = AppResources.getString(R.string.sort_tab_title)
                    setOnClickListener { ui.owner.openTabEditor() }
                }.lparams(width = DisplayHelper.converter.dpToPx(TAB_HEIGHT_DP), height = DisplayHelper.converter.dpToPx(TAB_HEIGHT_DP)) {
                    gravity = Gravity.TOP or Gravity.END
                }.also {
                    editButton = it
                }

                // A reload asks the open tabs to load again, as a pull would.
                button {
                    text = AppResources.getString(R.string.home_reload)
                    backgroundResource = R.color.colorPrimary
                    setTextColor(Color.WHITE)
                    visibility = View.GONE
                    setOnClickListener {
                        visibility = View.GONE
                        EventBus.post(MainViewEvent(MainViewEvent.Kind.REFRESH_ADAPTOR))
                    }
                }.lparams(width = wrapContent, height = wrapContent) {
                    gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    topMargin = DisplayHelper.converter.dpToPx(TAB_HEIGHT_DP + 8)
                }.also {
                    reloadButton = it
                }

                // The load failure and offline notices: one hidden strip at the bottom each.
                fun notice(textId: Int) = textView {
                    text = AppResources.getString(textId)
                    textColorResource = R.color.ldnWhite
                    backgroundResource = R.color.ldnToastBgStatus
                    gravity = Gravity.CENTER_VERTICAL
                    visibility = View.GONE
                    setPadding(DisplayHelper.converter.dpToPx(28), 0, 0, 0)
                }.lparams(width = matchParent, height = DisplayHelper.converter.dpToPx(48)) {
                    gravity = Gravity.BOTTOM
                }
                failText = notice(R.string.error_fail_get_articles)
                network = notice(R.string.information_disconnect_internet)
            }.also {
                coordinatorLayout = it
            }
        }
    }

    companion object {
        private const val TAB_HEIGHT_DP = 44

        /**
         * Height in pixels of the strip above the tab pages, which the impression count leaves
         * out of the screen.
         */
        val toolbarHeight: Int
            get() = DisplayHelper.converter.dpToPx(TAB_HEIGHT_DP)
    }
}
