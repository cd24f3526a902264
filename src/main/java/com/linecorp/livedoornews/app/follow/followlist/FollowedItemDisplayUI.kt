/*
 * Builds the screen for FollowedItemsDisplayActivity with the Anko DSL: an app bar with a back
 * arrow and a one-line title between two 1dp border lines, a loading spinner, and a list area.
 * Over the list sit a dimming overlay and an offline banner. Every lateinit field is assigned only
 * inside createView, so the activity must run createView before it touches them. After that, the
 * activity switches loadingView, hideView and network between shown and hidden and fills
 * keywordText.
 */
package com.linecorp.livedoornews.app.follow.followlist

import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class FollowedItemDisplayUI : AnkoComponent<FollowedItemsDisplayActivity> {
  lateinit var toolbar: Toolbar
  lateinit var keywordText: TextView
  lateinit var network: TextView
  lateinit var loadingView: RelativeLayout
  lateinit var recycler: RecyclerView
  lateinit var lm: LinearLayoutManager
  /**
   * Created hidden at half opacity and stretched over the whole list area.
   */
  lateinit var hideView: View

  /**
   * Reads only the owner from the context and finishes it. The clicked view is not used.
   */
  private fun navigateBack(ui: AnkoContext<FollowedItemsDisplayActivity>, view: View) {
    val activity = ui.owner
    activity.finish()
  }

  override fun createView(ui: AnkoContext<FollowedItemsDisplayActivity>) = ui.verticalLayout {
    backgroundColorResource = R.color.ldnWhite

    appBarLayout {
      // This 1dp line at the top and the one at the bottom frame the toolbar with the border
      // colour.
      view {
        backgroundColorResource = R.color.ldnBorderGray
      }.lparams {
        gravity = Gravity.TOP
        topMargin = DisplayHelper.converter.dpToPx(1)
        width = matchParent
        height = DisplayHelper.converter.dpToPx(1)
      }

      toolbar = toolbar {
        backgroundColorResource = R.color.ldnWhite
        setNavigationIcon(R.drawable.ic_action_arrow_back)
        setNavigationOnClickListener { navigateBack(ui, it) }

        linearLayout {
          // The title starts empty and is cut with an ellipsis after one line. Its right margin
          // equals the back icon's bitmap width, so the centered text lines up with the middle of
          // the whole toolbar, not just the space after the icon.
          keywordText = textView {
            text = ""
            textSize = DisplayHelper.converter.scaleTextSize(16f)
            gravity = Gravity.CENTER
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1

          }.lparams(width = matchParent, height = wrapContent) {
            // right margin as wide as the back icon
            rightMargin = (ResourcesCompat.getDrawable(context.resources, R.drawable.ic_action_arrow_back, null) as BitmapDrawable).bitmap.width
          }
        }.lparams(width = matchParent, height = wrapContent)

      }.lparams(width = matchParent, height = wrapContent)


      view {
        backgroundColorResource = R.color.ldnBorderGray
      }.lparams {
        gravity = Gravity.BOTTOM
        topMargin = DisplayHelper.converter.dpToPx(1)
        width = matchParent
        height = DisplayHelper.converter.dpToPx(1)
      }



    }.lparams(width = matchParent, height = wrapContent) {
      gravity = Gravity.CENTER
    }

    // Both this view and the list frame below use match_parent height inside a vertical layout.
    // While the spinner is visible it takes the height under the app bar, and the list only gets
    // room once loadingView is gone.
    loadingView = relativeLayout {
      progressBar {
      }.lparams {
        width = wrapContent
        height = wrapContent
        addRule(RelativeLayout.CENTER_IN_PARENT)
      }
    }.lparams(width = matchParent, height = matchParent)

    frameLayout {

      recycler = recyclerView {
        // The empty anonymous subclass acts like a plain vertical LinearLayoutManager, and the
        // same instance is kept in lm.
        lm = object : LinearLayoutManager(ui.ctx) {
        }
        layoutManager = lm
      }

      // Made after the recycler exists. Each createView call reports the "search_keyword" screen
      // before the scroll listener is attached.
      val impressionTracker = ImpressionTracker(recycler)
      ImpressionTracker.onScreenChanged("search_keyword")
      impressionTracker.attachScrollListener()

      relativeLayout {

        // Inside this block addView reaches the enclosing RelativeLayout, so hideView becomes its
        // full-size child. The block's own view stays empty.
        view {
          hideView = View(context)
          hideView.backgroundColorResource = R.color.ldnSearchHideGray
          hideView.alpha = 0.5f
          hideView.visibility = View.GONE
          hideView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
          addView(hideView)
        }

        // This 48dp banner is pinned to the bottom and hidden at first. It is added after
        // hideView, so it draws above the overlay.
        network = textView {
          text = AppResources.getString(R.string.information_disconnect_internet)
          textColorResource = R.color.ldnWhite
          backgroundColorResource = R.color.ldnToastBgStatus
          gravity = Gravity.CENTER_VERTICAL
          visibility = View.GONE
          horizontalPadding = DisplayHelper.converter.dpToPx(28)
        }.lparams(width = matchParent, height = DisplayHelper.converter.dpToPx(48)) {
          addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }

      }

    }

  }

}
