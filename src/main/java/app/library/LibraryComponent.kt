/*
 * Builds the library menu screen in code for a LibraryMenuFragment: a collapsing toolbar, a
 * vertical list of full-width menu buttons, and a bottom offline banner. createView describes each
 * entry as an Item, turns each one into a button through createMenuItem, and wires each tap either
 * to a method on the owning fragment or to starting ChannelActivity. While the views are built, it
 * stores the coordinator layout, the toolbar and the banner in public lateinit fields so they can
 * be reached after createView returns.
 */
package app.library

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.library.channel.ChannelActivity
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class LibraryComponent : AnkoComponent<LibraryMenuFragment> {
    /**
     * One menu entry: icon and name are resource ids, and callback runs when the entry's button is
     * tapped.
     */
    private data class Item(
        val icon: Int,
        val name: Int,
        val callback: () -> Unit
    )

    /**
     * Assigned near the start of createView; reading it before createView has run throws.
     */
    lateinit var coordinatorLayout: CoordinatorLayout

    /**
     * The offline banner, created invisible; this component never changes its visibility after
     * that.
     */
    lateinit var network: TextView

    /**
     * Assigned only when the view is not in edit mode, so in a layout preview it stays
     * uninitialized and reading it throws.
     */
    lateinit var toolbar: Toolbar

    /**
     * Adds a flat button to viewManager with the icon on the start side and a 20dp gap before the
     * label. It returns the button so the caller can attach layout params for the parent it was
     * added to.
     */
    private fun createMenuItem(viewManager: ViewManager, item: Item): Button {
        return viewManager.button {
            setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
            compoundDrawablePadding = DisplayHelper.dpToPx(20)
            text = context.getText(item.name)
            textSize = DisplayHelper.spToTextSize(16f)
            textColorResource = R.color.ldnTextDefault
            // A colour of 0 is fully transparent, so the button draws no background of its own.
            backgroundColor = 0
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            horizontalPadding = DisplayHelper.dpToPx(20)
            // The tapped view is ignored; the tap only runs the entry's callback.
            onClick { v: View? -> item.callback() }
        }
    }

    override fun createView(ui: AnkoContext<LibraryMenuFragment>) = with(ui) {
        // The order of this list is the top-to-bottom order on screen. The channel entry opens
        // ChannelActivity with the extra "subscribed" set to true, while every other entry calls
        // the owning fragment.
        val menuItems = listOf(
            Item(R.drawable.ic_action_history, R.string.library_history) { ui.owner.openHistory() },
            Item(R.drawable.ic_action_favorite_off, R.string.library_favorite) { ui.owner.openFavorites() },
            Item(R.drawable.ic_action_readlater_off, R.string.library_bookmark) { ui.owner.openBookmarks() },
            Item(R.drawable.ic_channel_symbol, R.string.library_channel) { ui.ctx.startActivity<ChannelActivity>("subscribed" to true) },
            Item(R.drawable.ic_action_setting, R.string.library_setting) { ui.owner.openSettings() },
            Item(R.drawable.ic_action_inquiry_20, R.string.library_inquiry) { ui.owner.openInquiry() },
            Item(R.drawable.ic_action_about_app_20, R.string.library_about_app) { ui.owner.openAboutApp() }
        )
        verticalLayout {
            coordinatorLayout {
                // Captured before any children are added, so the field points at this coordinator,
                // not at one of its children.
                coordinatorLayout = this
                // isInEditMode is true only in layout editor previews, so the whole app bar,
                // including the toolbar, is skipped there.
                if (!isInEditMode) {
                    appBarLayout {
                        // A 1dp gray divider at the top of the app bar, pushed down by a 1dp top
                        // margin.
                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams {
                            height = DisplayHelper.dpToPx(1)
                            width = matchParent
                            gravity = Gravity.TOP
                            topMargin = DisplayHelper.dpToPx(1)
                        }
                        // The toolbar holds only a bold title text view built from the
                        // library_title string.
                        toolbar = toolbar {
                            backgroundColorResource = R.color.ldnWhite
                            val titleText = ctx.getText(R.string.library_title)
                            textView {
                                textSize = DisplayHelper.spToTextSize(20f)
                                textColorResource = R.color.ldnTextDefault
                                typeface = Typeface.DEFAULT_BOLD
                                text = titleText
                            }.lparams(width = wrapContent, height = wrapContent) {
                                width = matchParent
                                height = wrapContent
                            }
                        }.lparams {
                            gravity = 2
                            width = matchParent
                            height = wrapContent
                            // These flags let the toolbar scroll away together with the menu list
                            // below.
                            scrollFlags = SCROLL_FLAG_SCROLL or SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED
                        }

                        // A 1dp gray divider along the bottom edge of the app bar.
                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams {
                            height = DisplayHelper.dpToPx(1)
                            width = matchParent
                            gravity = Gravity.BOTTOM
                        }
                    }.lparams(width = matchParent, height = wrapContent)
                }
                // Holds one button per menu entry, in list order.
                verticalLayout() {
                    for (menuItem in menuItems) {
                        createMenuItem(this, menuItem).lparams {
                            // Every row uses the tool_bar_height integer resource as a dp value,
                            // converted to pixels, so all rows have the same height.
                            height = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.tool_bar_height))
                            width = matchParent
                        }
                    }
                }.lparams(wrapContent, wrapContent) {
                    height = matchParent
                    width = matchParent
                    // ScrollingViewBehavior places the list below the app bar and links its
                    // scrolling to the app bar.
                    behavior = AppBarLayout.ScrollingViewBehavior()
                }
                // Added after the menu list, so it is drawn on top of the list inside the
                // coordinator.
                relativeLayout() {
                    // Offline notice pinned to the bottom, hidden by default
                    network = textView {
                        text = AppResources.getString(R.string.information_disconnect_internet)
                        textColorResource = R.color.ldnWhite
                        backgroundResource = R.color.ldnToastBgStatus
                        gravity = Gravity.CENTER_VERTICAL
                        visibility = View.GONE
                        horizontalPadding = DisplayHelper.dpToPx(28)
                    }.lparams(width = matchParent, height = DisplayHelper.dpToPx(48)) {
                        // Keeps the banner along the bottom edge of this relative layout.
                        alignParentBottom()
                    }
                }
            }
        }
    }
}
