/*
 * Builds a story carousel cell with a round thumbnail, a title and an optional badge, fills it
 * from a Story, and opens the story screen when tapped. createView must run before anything else,
 * because it builds the view tree with Anko and assigns the lateinit view fields and the context
 * that bind and openStory use. bind stores the story and loads its thumbnail with Picasso, falling
 * back to a placeholder image. Its styling depends on the uiType set beforehand. setDimmed is
 * shared by bind and the tap path.
 */
package com.linecorp.livedoornews.common.recycler.cell.carousel.item

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.list.listener.FeatureArticleActions

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.story.StoryActivity
import com.linecorp.livedoornews.data.Story
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.DisplayHelper
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class StoryCellUI : AnkoComponent<Context> {
    /**
     * Assigned in createView; openStory casts it to LDNActivity, so the cell must be built with
     * such an activity's context or a tap throws ClassCastException.
     */
    private lateinit var mContext: Context
    private lateinit var thumbnail: ImageView
    /**
     * Placeholder layered under the real thumbnail; the load callback and the no-icon branch keep
     * exactly one of the two visible.
     */
    private lateinit var thumbnailDummy: ImageView
    private lateinit var title: TextView
    private lateinit var thumbnailFrame: FrameLayout
    private lateinit var badge: RelativeLayout

    /**
     * Sizes in dp, converted with dpToPx at each use: the frame is 64 dp and the images 64 - 6 =
     * 58 dp, leaving a 3 dp ring on each side.
     */
    private val frameSize = 64
    private val framePadding = 6
    private val imageSize = frameSize - framePadding

    /**
     * Read by openStory at tap time; while null, taps are ignored.
     */
    var story: Story? = null
        private set
    /**
     * Compared against a string resource in bind, so it must be set before bind to take effect.
     */
    private var uiType: String = ""
    private var previewMode = false

    /**
     * Sent unchanged to StoryActivity as the KEY_ACTIVITY_FROM extra.
     */
    private var activityFrom: Int = 0

    /**
     * A null story is stored but leaves every view as it was, so earlier content stays on screen
     * while taps do nothing.
     */
    fun bind(story: Story?) {
        this.story = story
        if (story != null) {
            title.text = story.storyName ?: ""

            // Corner radius equals the full image side in pixels with no margin, rounding the
            // square image as much as the transformation allows.
            val rounded = RoundedCornersTransformation(DisplayHelper.converter.dpToPx(imageSize), 0)
            // Swaps to the placeholder if Picasso fails, so a broken URL never leaves an empty
            // slot.
            val callback = object : Callback {
                override fun onSuccess() {
                    thumbnail.visibility = View.VISIBLE
                    thumbnailDummy.visibility = View.GONE
                }

                override fun onError(e: Exception?) {
                    thumbnail.visibility = View.GONE
                    thumbnailDummy.visibility = View.VISIBLE
                }
            }

            val requestCreator: RequestCreator

            // Stories of type "olympic" show a bundled drawable instead of their own icon, with
            // the same size, crop and rounding.
            if (story.type == "olympic") {
                requestCreator =
                    Picasso.get().load(R.drawable.dog_medal_icon)
                requestCreator.resize(DisplayHelper.converter.dpToPx(imageSize), DisplayHelper.converter.dpToPx(imageSize))
                requestCreator.centerCrop()
                requestCreator.transform(rounded)
                requestCreator.into(thumbnail, callback)
            } else if (story.iconImage.isNullOrEmpty()) {
                // Cancelling drops any load still pending for this ImageView from an earlier bind,
                // which could otherwise finish later and show another story's image.
                Picasso.get().cancelRequest(thumbnail)
                thumbnail.visibility = View.GONE
                thumbnailDummy.visibility = View.VISIBLE
            } else {
                requestCreator = Picasso.get().load(story.iconImage)
                requestCreator.resize(DisplayHelper.converter.dpToPx(imageSize), DisplayHelper.converter.dpToPx(imageSize))
                requestCreator.centerCrop()
                requestCreator.transform(rounded)
                requestCreator.into(thumbnail, callback)
            }

            // In the "new" style the gradient ring and frame margin are removed. A read story is
            // dimmed with no badge; an unread one is shown at full alpha with the badge only when
            // newBadgeFlg is set. Otherwise, read stories lose the ring and unread ones get the
            // blue gradient ring at full alpha.
            if (uiType == AppResources.getString(R.string.story_ui_new)) {
                thumbnailFrame.background = null
                // The frame sits in a LinearLayout, whose params extend MarginLayoutParams;
                // reassigning layoutParams makes the zero margin take effect.
                thumbnailFrame.layoutParams = (thumbnailFrame.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    margin = 0
                }
                if (!story.alreadyRead) {
                    setDimmed(false)
                    badge.visibility = if (story.newBadgeFlg) View.VISIBLE else View.GONE
                } else {
                    badge.visibility = View.GONE
                    if (story.alreadyRead) {
                        setDimmed(true)
                    }
                }
            } else if (story.alreadyRead) {
                thumbnailFrame.background = null
            } else {
                thumbnailFrame.setBackgroundResource(R.drawable.bg_circle_blue_gradient)
                setDimmed(false)
            }
        }
    }

    fun setListener(actions: FeatureArticleActions?) {
        // This cell handles no article actions.
    }

    fun setUiType(uiType: String) {
        this.uiType = uiType
    }

    fun setPreviewMode(previewMode: Boolean) {
        this.previewMode = previewMode
    }

    /**
     * Dimming applies half alpha to the title and to both images, so the result looks the same
     * whichever image is showing.
     */
    private fun setDimmed(dimmed: Boolean) {
        val dimmedAlpha = 0.5F
        val notDimmedAlpha = 1F
        title.alpha = if (dimmed) dimmedAlpha else notDimmedAlpha
        thumbnail.alpha = if (dimmed) dimmedAlpha else notDimmedAlpha
        thumbnailDummy.alpha = if (dimmed) dimmedAlpha else notDimmedAlpha
    }

    /**
     * Nesting: a root row holds a frame, which holds a clickable vertical column. The column
     * stacks the 64 dp thumbnail frame above the title, and the frame overlays the placeholder,
     * the thumbnail and the badge.
     */
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        mContext = ctx

        linearLayout {
            frameLayout {
                linearLayout {
                    orientation = LinearLayout.VERTICAL
                    onClick { openStory() }
                    backgroundResource = R.drawable.ripple_bg
                    thumbnailFrame = frameLayout {
                        linearLayout {
                            gravity = Gravity.CENTER
                            thumbnailDummy = imageView {
                                scaleType = ImageView.ScaleType.FIT_XY

                                // The placeholder is loaded once at creation with the same size,
                                // crop and rounding as real thumbnails, so swapping between them
                                // does not shift the layout.
                                val rounded = RoundedCornersTransformation(DisplayHelper.converter.dpToPx(imageSize), 0)
                                val requestCreator =
                                    Picasso.get().load(R.drawable.dummy_sqare).apply {
                                        resize(DisplayHelper.converter.dpToPx(imageSize), DisplayHelper.converter.dpToPx(imageSize))
                                        centerCrop()
                                        transform(rounded)
                                    }
                                requestCreator.into(this)
                            }.lparams {
                                height = DisplayHelper.converter.dpToPx(imageSize)
                                width = DisplayHelper.converter.dpToPx(imageSize)
                            }
                        }
                        linearLayout {
                            gravity = Gravity.CENTER
                            thumbnail = imageView {
                                scaleType = ImageView.ScaleType.FIT_XY
                                backgroundResource = R.drawable.bg_circle_white
                            }.lparams {
                                height = DisplayHelper.converter.dpToPx(imageSize)
                                width = DisplayHelper.converter.dpToPx(imageSize)
                            }
                        }
                        // A 15 dp white circle with a centred 12 dp red dot, pinned to the frame's
                        // top right with a 2 dp margin. It stays hidden until bind shows it.
                        badge = relativeLayout {
                            visibility = View.GONE
                            backgroundColorResource = R.color.ldnWhite
                            backgroundResource = R.drawable.bg_circle_white
                            view {
                                backgroundResource = R.drawable.bg_circle_red
                            }.lparams(DisplayHelper.converter.dpToPx(12), DisplayHelper.converter.dpToPx(12)) {
                                gravity = Gravity.CENTER
                            }
                        }.lparams(
                            DisplayHelper.converter.dpToPx(15),
                            DisplayHelper.converter.dpToPx(15)
                        ) {
                            gravity = Gravity.RIGHT
                            margin = DisplayHelper.converter.dpToPx(2)
                        }
                    }.lparams {
                        height = DisplayHelper.converter.dpToPx(frameSize)
                        width = DisplayHelper.converter.dpToPx(frameSize)
                        margin = DisplayHelper.converter.dpToPx(5)
                    }

                    title = textView {
                        text = ""
                        textSize = DisplayHelper.converter.scaleTextSize(11f)
                        typeface = Typeface.DEFAULT_BOLD
                        gravity = Gravity.CENTER
                        ellipsize = TextUtils.TruncateAt.END
                        maxLines = AppResources.getInteger(R.integer.row_title_max_line)
                    }.lparams {

                        // The height comes from an integer resource read as dp, which gives every
                        // cell the same title area whatever the number of text lines.
                        height =
                            DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.story_cell_title_height))
                        width = matchParent
                    }
                }.lparams {
                    margin = DisplayHelper.converter.dpToPx(5)
                }
            }.lparams(wrapContent, matchParent)
        }
    }

    private fun openStory() {
        val story = story ?: return

        val ldnActivity = mContext as LDNActivity
        // The story itself is put in the intent as an extra. SINGLE_TOP reuses a StoryActivity
        // already on top instead of stacking another.
        val intent = Intent(mContext, StoryActivity::class.java).apply {
            putExtra(AppResources.getString(R.string.key_story), story)
            putExtra("KEY_ACTIVITY_FROM", activityFrom)
            putExtra(AppResources.getString(R.string.story_preview_mode), previewMode)
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        // The tap is logged before the activity starts, using the story's id, type and name.
        AnalyticsLogger.EventTracker.trackStoryIconTap(story.id, story.type, story.storyName)

        // The activity's own requestCode is used, so the result goes back to that activity rather
        // than to this cell.
        ldnActivity.startActivityForResult(intent, ldnActivity.requestCode)

        // Dims the cell right away, without waiting for a later bind to report alreadyRead.
        setDimmed(true)
    }
}
