/*
 * Builds a tutorial screen for a story view with Anko's layout DSL and can later blur a bitmap
 * into its background. createView assembles the whole view tree in one pass. While doing so it
 * saves the context and the views it will need again in lateinit fields. applyBlur relies on those
 * fields, so it must run only after createView. It hands a mutable bitmap copy to BlurTask, which
 * blurs it with RenderScript off the main thread and then sets it on the background view.
 */
package com.linecorp.livedoornews.app.story.digest

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.bottomPadding

class StoryTutorialUi: AnkoComponent<StoryAdFragment2> {
  /**
   * Set at the start of createView; applyBlur reads it, so calling applyBlur first throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var mContext: Context
  lateinit var coordinatorLayout: CoordinatorLayout
  /**
   * Full-screen background view; BlurTask's result replaces its image.
   */
  private lateinit var blurBg: ImageView
  private lateinit var categoryText: TextView
  private lateinit var datetimeText: TextView
  private lateinit var vendorText: TextView
  private lateinit var titleText: TextView
  private lateinit var dummyImage: ImageView
  private lateinit var imageContainer: ConstraintLayout
  private lateinit var summaryLayout: LinearLayout
  private lateinit var summaryText: TextView
  private lateinit var bookmarkIcon: ImageView

  /**
   * Each view in the tree is created inside its parent's builder lambda, so nesting here is
   * nesting on screen, and each trailing lparams block sets that child's layout parameters within
   * its parent.
   */
  override fun createView(ui: AnkoContext<StoryAdFragment2>): CoordinatorLayout {
    mContext = ui.ctx
    return ui.coordinatorLayout {
      // Qualified with the outer class so the assignment targets the public field rather than a
      // name resolved against the builder's receiver.
      this@StoryTutorialUi.coordinatorLayout = this
      // 背景
      imageView {
        // Added first, so every later sibling in the coordinator draws on top of it.
        scaleType = ImageView.ScaleType.CENTER_CROP
        setImageResource(R.drawable.no_image_summary)
        blurBg = this
      }.lparams(width = matchParent, height = matchParent)

      frameLayout {
        // The mask colour on this frame sits over the background image, so the image shows only
        // through whatever transparency that colour has.
        backgroundColor = AppResources.getColor(R.color.story_background_dark_mask)
        verticalLayout {

          verticalLayout {

            linearLayout {
              textView {
                padding = DisplayHelper.converter.dip(AppResources.getInteger(R.integer.story_text_padding))
                setMinimumWidth(DisplayHelper.converter.dip(96))
                text = AppResources.getString(R.string.story_tutorial_article_category)
                backgroundResource = R.drawable.bg_rounded_blue_button
                textColor = AppResources.getColor(R.color.ldnWhite)
                textSize = DisplayHelper.converter.sp(AppResources.getInteger(R.integer.story_text_size).toFloat())
                gravity = Gravity.CENTER
                categoryText = this
              }.lparams(width = wrapContent, height = wrapContent)

              verticalLayout {
                textView {
                  text = AppResources.getString(R.string.story_tutorial_article_datetime)
                  textColor = AppResources.getColor(R.color.ldnWhite)
                  textSize = DisplayHelper.converter.sp(11f)
                  gravity = Gravity.CENTER_VERTICAL
                  datetimeText = this
                }.lparams(width = wrapContent, height = wrapContent)

                textView {
                  text = AppResources.getString(R.string.story_tutorial_article_vendor)
                  textColor = AppResources.getColor(R.color.ldnWhite)
                  textSize = DisplayHelper.converter.sp(11f)
                  gravity = Gravity.CENTER_VERTICAL
                  // Vendor text wraps to at most two lines and any overflow ends in an ellipsis.
                  maxLines = 2
                  ellipsize = TextUtils.TruncateAt.END
                  vendorText = this
                }.lparams(width = wrapContent, height = wrapContent)
              }.lparams(width = wrapContent, height = wrapContent){leftMargin = DisplayHelper.converter.dip(8); gravity = Gravity.CENTER_VERTICAL }
            }.lparams(width = matchParent, height = wrapContent)

            textView {
              padding = DisplayHelper.converter.dip(AppResources.getInteger(R.integer.story_text_padding))
              text = AppResources.getString(R.string.story_tutorial_article_title)
              backgroundResource = R.drawable.bg_rounded
              textColor = AppResources.getColor(R.color.ldnTextDefault)
              textSize = DisplayHelper.converter.sp(AppResources.getInteger(R.integer.story_text_size).toFloat())
              gravity = Gravity.CENTER
              titleText = this
            }.lparams(width = wrapContent, height = wrapContent){topMargin = DisplayHelper.converter.dip(8)}

            // Height 0 with weight 1 makes this container take whatever vertical space is left
            // after the fixed-height siblings in the column.
            constraintLayout {
              // Views inside a ConstraintLayout need ids for constraints to resolve, so ids are
              // generated at runtime for both the container and the image.
              val containerId = View.generateViewId()

              id = containerId

              imageView {
                id = View.generateViewId()
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageResource(R.drawable.tutorial_dummy_image)
                dummyImage = this
              }.lparams(width = matchParent, height = matchParent){
                dimensionRatio = "343:229"

                // 0 equals ConstraintLayout.LayoutParams.PARENT_ID, so these two constraints pin
                // the image's top and left edges to the container.
                topToTop = 0
                leftToLeft = 0
              }
              imageContainer = this
            }.lparams(width = matchParent, height = 0){weight = 1.0f; topMargin = DisplayHelper.converter.dip(10)}

            // Fixed at 150dp tall with a 20dp top margin, so the weighted image container above
            // absorbs any change in screen height.
            verticalLayout {

              frameLayout {
                verticalLayout {
                  // The summary column is at least 50dp tall even if its content is shorter.
                  minimumHeight = DisplayHelper.converter.dip(50)
                  imageView {
                    imageResource = R.drawable.summary1
                  }.lparams(width = wrapContent, height = DisplayHelper.converter.dip(30))

                  linearLayout {
                    backgroundResource = R.drawable.rounded_corners

                    imageView {
                      setImageResource(R.drawable.ic_zakkuri_check)
                    }.lparams(width = wrapContent, height = matchParent){rightMargin = DisplayHelper.converter.dip(12)}

                    textView {
                      padding = DisplayHelper.converter.dip(AppResources.getInteger(R.integer.story_text_padding))
                      bottomPadding = DisplayHelper.converter.dip(14)
                      textSize = DisplayHelper.converter.sp(15f)
                      text = AppResources.getString(R.string.story_tutorial_article_summary)
                      summaryText = this
                    }.lparams(width = wrapContent, height = wrapContent){gravity = Gravity.CENTER_VERTICAL}
                  }.lparams(width = matchParent, height = wrapContent) {topMargin = DisplayHelper.converter.dip(5) }
                  // Here `this` is the enclosing vertical layout, not the rounded row, so
                  // summaryLayout holds the column that contains both the summary1 image and the
                  // row.
                  summaryLayout = this
                }.lparams(width = matchParent, height = wrapContent)
              }.lparams(width = matchParent, height = wrapContent)

              imageView {
                imageResource = R.drawable.tap_next
              }.lparams(width = DisplayHelper.converter.dip(90), height = wrapContent) { gravity = Gravity.RIGHT }
            }.lparams(width = matchParent, height = DisplayHelper.converter.dip(150)) {topMargin = DisplayHelper.converter.dip(20)}

          }.lparams(width = matchParent, height = 0){ gravity = Gravity.CENTER_VERTICAL; weight = 1.0f }

          // A 90dp bar below the weighted column; the bookmark sits at its right edge and the
          // swipe-up hint at its bottom centre.
          relativeLayout {
            imageView {
              imageResource = R.drawable.bookmark_white
              bookmarkIcon = this
            }.lparams(width = DisplayHelper.converter.dip(AppResources.getInteger(R.integer.story_small_button_size)), height = wrapContent) { alignParentRight() }
            imageView {
              imageResource = R.drawable.swipe_up
            }.lparams(width = DisplayHelper.converter.dip(76), height = wrapContent) { centerHorizontally(); alignParentBottom() }
          }.lparams(width = matchParent, height = DisplayHelper.converter.dip(90))


        }.lparams(width = matchParent, height = matchParent) {
          // Runs while this child's layout parameters are applied, but it pads the enclosing
          // frame. The top inset comes from the story_header_height integer, and the sides get
          // 16dp each.
          this@frameLayout.setPadding(DisplayHelper.converter.dip(16),
              DisplayHelper.converter.dip(AppResources.getInteger(R.integer.story_header_height)),
              DisplayHelper.converter.dip(16), 0)
        }
      }.lparams(width = matchParent, height = matchParent) {
        // ScrollingViewBehavior positions this frame below an AppBarLayout sibling when the
        // coordinator holds one.
        behavior = AppBarLayout.ScrollingViewBehavior()
      }
    }
  }

  /**
   * The cast fails with ClassCastException if the drawable is not a BitmapDrawable.
   * copy(ARGB_8888, true) makes a mutable bitmap, which BlurTask needs so that out.copyTo can
   * write blurred pixels into it without touching the drawable's own bitmap.
   */
  fun applyBlur() {
    val bm: Bitmap?
    bm = (AppResources.getDrawable(mContext, R.drawable.tutorial_dummy_image) as BitmapDrawable).bitmap?.copy(Bitmap.Config.ARGB_8888, true)
    // The blurred dummy image ends up on blurBg, the background, not on dummyImage.
    BlurTask(mContext, blurBg, bm).execute()
  }

  /**
   * Blurs bmp in place on a background thread, then sets it on img.
   */
  class BlurTask(private val context: Context,
                 private val img: ImageView,
                 private val bmp: Bitmap?): AsyncTask<Void, Void, Void>() {
    /**
     * A single allocation pipeline: the input wraps bmp, the output has the same type, and the
     * intrinsic blur reads the input element layout.
     */
    override fun doInBackground(vararg params: Void?): Void? {
      // Any failure here, such as a null bmp, is swallowed. onPostExecute still runs and shows bmp
      // as it stands, unblurred or null.
      try {
        val rs = RenderScript.create(context)
        val alloc = Allocation.createFromBitmap(rs, bmp)
        val out = Allocation.createTyped(rs, alloc.type)
        val script = ScriptIntrinsicBlur.create(rs, alloc.element)
        // ScriptIntrinsicBlur accepts radii above 0 up to 25; 15 gives a strong blur.
        script.setRadius(15f)
        script.setInput(alloc)
        // The blur writes into a separate output allocation, which is then copied to bmp.
        script.forEach(out)
        out.copyTo(bmp)
        // Releases the native RenderScript objects in reverse order of creation.
        script.destroy()
        out.destroy()
        alloc.destroy()
        rs.destroy()
      } catch (ignored: Exception) {
      }
      return null
    }

    override fun onPostExecute(result: Void?) {
      // Runs on the main thread after doInBackground returns, so touching the view is permitted
      // here.
      img.setImageBitmap(bmp)
    }
  }
}
