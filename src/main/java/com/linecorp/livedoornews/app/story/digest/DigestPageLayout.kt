/*
 * Builds and drives one story digest page made with Anko: a stack of blurred background images, a
 * header with category, time, vender and title, three stacked thumbnails with a logo overlay,
 * three summary cards sharing one frame, and bookmark and swipe buttons. createView must run
 * first, because it assigns mContext and every lateinit view that the setters and showPage use. A
 * caller fills the page through setArticle or setFeature, setVender, setShortTitle, setSummary and
 * setThumbnails, then steps through pages 0 to 2 with showPage. setThumbnails starts
 * ThumbnailLoadTask, which hands a mutable copy of each bitmap to BlurTask for the matching
 * background view. The thumbnail view tags are shared state: each holds its URL while an image is
 * expected and is reset to null when the default image is used, and showPage reads the tags to
 * decide whether to switch thumbnails or show the logo.
 */
package com.linecorp.livedoornews.app.story.digest

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DownloadCache

import java.text.Normalizer

import timber.log.Timber

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.margin

class DigestPageLayout : AnkoComponent<StoryPageFragment>{

    /**
     * Only BOOKMARK changes anything in setButtonState; FAVORITE falls into the empty else branch.
     */
    private enum class ButtonType {
        FAVORITE, BOOKMARK
    }

    /**
     * Root view returned by createView and kept so the owner can reach the whole page.
     */
    lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var mContext: Context

    // Thumbnail
    private lateinit var blurBg1: ImageView
    /**
     * The three blur views are stacked full-size at the back, and index n of a thumbnail list
     * pairs thumbnailN with blurBgN.
     */
    private lateinit var blurBg2: ImageView
    private lateinit var blurBg3: ImageView
    internal lateinit var categoryText: TextView
    private lateinit var agoTimeText: TextView
    private lateinit var venderText: TextView
    private lateinit var titleText: TextView
    /**
     * Each thumbnail's tag holds its image URL, or null when the default image is shown; showPage
     * depends on this.
     */
    private lateinit var thumbnail1: ImageView
    private lateinit var thumbnail2: ImageView
    private lateinit var thumbnail3: ImageView
    private lateinit var thumbnailLogo: ImageView
    private lateinit var thumbnailContainer: ConstraintLayout
    // Summary
    private lateinit var summaryLayout1: LinearLayout
    private lateinit var summaryText1: TextView
    private lateinit var summaryLayout2: LinearLayout
    private lateinit var summaryText2: TextView
    private lateinit var summaryLayout3: LinearLayout
    private lateinit var summaryText3: TextView
    // Icon
    private lateinit var bookmarkButton: ImageView
    // Progress bar
    internal lateinit var progressBase: FrameLayout
    /**
     * Left at 0 to 50 by createView; showPage resets it to 0 on every page change.
     */
    lateinit var levelProgress: ProgressBar
    // Button tap Next
    private lateinit var cautionTapNext: ImageView

    private var vender: Vender? = null
    private var shortTitle:String? = null
    private var article: Article? = null
    private var feature: Feature? = null
    /**
     * Holds the page shown before the current showPage call until that call's last line, so
     * showPage can compare the two to tell a forward move from a backward one.
     */
    var currentIndex: Int = 0
        private set

    /**
     * Cross-fades two summary cards over 300 ms. The shown card is first set INVISIBLE so its
     * alpha animation and the fade-in or zoom-in of its children start from a hidden state.
     * hideLayout is null only for the first card on a forward move, where there is nothing to fade
     * out. The casts of child 0 and child 1 match the order that createView builds each card in,
     * an icon and then a row; reordering those children breaks the casts.
     */
    private fun switchSummary(showLayout: LinearLayout, hideLayout: LinearLayout?) {
        showLayout.visibility = View.INVISIBLE
        if (hideLayout != null) {
            hideLayout.animate().alpha(0f).setDuration(300).setInterpolator(AccelerateInterpolator()).setListener(HideLayoutAnimatorListener(hideLayout))
            val hideIcon = hideLayout.getChildAt(0) as ImageView
            val hideSummary = hideLayout.getChildAt(1) as LinearLayout
            hideIcon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_fadeout))
            hideSummary.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shrink_out))
        }
        showLayout.animate().alpha(1f).setDuration(300).setInterpolator(AccelerateInterpolator()).setListener(ShowLayoutAnimatorListener(showLayout,this))
        val showIcon = showLayout.getChildAt(0) as ImageView
        val showSummary = showLayout.getChildAt(1) as LinearLayout
        showIcon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_fadein))
        showSummary.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.zoom_in))
    }

    /**
     * Applies NFC normalization before HTML parsing, so a decomposed character such as "e" plus a
     * combining acute accent becomes the single "é" before it reaches the Spanned. Legacy mode
     * separates block elements with blank lines.
     */
    private fun toSpanned(value: String?): Spanned {
        var modify = java.text.Normalizer.normalize(value, java.text.Normalizer.Form.NFC)
        return Html.fromHtml(modify, Html.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Swaps the bookmark icon between the blue image for true and the white image for false.
     */
    private fun setButtonState(type: ButtonType, flagButton: Boolean) {
        when(type) {
            ButtonType.BOOKMARK -> bookmarkButton.imageResource = if (flagButton) R.drawable.bookmark_blue else R.drawable.bookmark_white
            else -> {}
        }
    }

    /**
     * Hides all three cards with GONE; showPage brings them back through switchSummary. Only the
     * first three entries are used, and any later ones are ignored. A slot with no entry keeps its
     * earlier text. For example, a list of two sets summaryText1 and summaryText2 and leaves
     * summaryText3 unchanged. A null list changes no text.
     */
    fun setSummary(summaryList: List<String>?) {
        summaryLayout1.visibility = View.GONE
        summaryLayout2.visibility = View.GONE
        summaryLayout3.visibility = View.GONE

        if (summaryList != null) {
            if (summaryList.size > 2) summaryText3.text = toSpanned(summaryList[2])
            if (summaryList.size > 1) summaryText2.text = toSpanned(summaryList[1])
            if (summaryList.isNotEmpty()) summaryText1.text = toSpanned(summaryList[0])
        }
    }

    /**
     * The value is always stored, even when null, but the label changes only when the name is
     * non-empty, so an empty name leaves the previous vender text on screen.
     */
    fun setVender(value: Vender?) {
        vender = value
        if (!TextUtils.isEmpty(value?.name)) {
            venderText.text = toSpanned(value?.name)
        }
    }

    fun getVender() = vender

    fun setBookmarked(bookmarked: Boolean) {
        setButtonState(ButtonType.BOOKMARK, bookmarked)
    }

    /**
     * Moves the page to index 0, 1 or 2 and animates from the card of the previous index. Trace:
     * 0→1 shows card 2 and hides card 1; 1→2 shows card 3, hides card 2 and fades the tap-next
     * hint out; 2→1 shows card 2, hides card 3 and fades the hint in. Any other index only resets
     * the progress views and updates currentIndex.
     */
    fun showPage(index: Int) {
        levelProgress.progress = 0
        progressBase.visibility = View.INVISIBLE
        when(index) {
            0 -> {
                thumbnail1.visibility = View.VISIBLE
                thumbnail2.visibility = View.INVISIBLE
                thumbnail3.visibility = View.INVISIBLE
                blurBg1.visibility = View.VISIBLE
                blurBg2.visibility = View.INVISIBLE
                blurBg3.visibility = View.INVISIBLE

                // A null or empty tag means no remote image is expected for thumbnail 1, so the
                // logo is laid over the default image.
                if((thumbnail1.tag as String?).isNullOrEmpty()) thumbnailLogo.visibility = View.VISIBLE

                // True on the first call (currentIndex starts at 0) or when page 0 is shown again.
                // There is no previous card to fade, so cards 2 and 3 are forced GONE directly.
                if(currentIndex <= index) {
                    switchSummary(summaryLayout1,null)
                    summaryLayout2.visibility = View.GONE
                    summaryLayout3.visibility = View.GONE
                    val animZoom = AnimationUtils.loadAnimation(mContext,R.anim.alpha_fadein)
                    cautionTapNext.startAnimation(animZoom)
                }
                else {
                    // Backward move to page 0. The card faded out is always card 2, whichever page
                    // was current before.
                    switchSummary(summaryLayout1,summaryLayout2)
                }
            }
            1 -> {
                // Without a URL tag the thumbnail and background views are left as they were, so
                // the previous image stays visible on this page.
                if (!(thumbnail2.tag as String?).isNullOrEmpty()) {
                    thumbnail1.visibility = View.INVISIBLE
                    thumbnail2.visibility = View.VISIBLE
                    thumbnail3.visibility = View.INVISIBLE
                    blurBg1.visibility = View.INVISIBLE
                    blurBg2.visibility = View.VISIBLE
                    blurBg3.visibility = View.INVISIBLE
                }

                // Only true when coming back from page 2.
                if(currentIndex > index) {
                    switchSummary(summaryLayout2,summaryLayout3)
                    val animZoom = AnimationUtils.loadAnimation(mContext,R.anim.alpha_fadein)
                    cautionTapNext.startAnimation(animZoom)
                }
                else switchSummary(summaryLayout2,summaryLayout1)
            }
            2 -> {
                // Same rule as page 1: the views switch only when thumbnail3 has a URL tag.
                if (!(thumbnail3.tag as String?).isNullOrEmpty()) {
                    thumbnail1.visibility = View.INVISIBLE
                    thumbnail2.visibility = View.INVISIBLE
                    thumbnail3.visibility = View.VISIBLE
                    blurBg1.visibility = View.INVISIBLE
                    blurBg2.visibility = View.INVISIBLE
                    blurBg3.visibility = View.VISIBLE
                }
                // Page 2 is always reached from page 1 here, so card 2 is the one that is hidden.
                switchSummary(summaryLayout3,summaryLayout2)
                val animZoom = AnimationUtils.loadAnimation(mContext,R.anim.alpha_fadeout)
                cautionTapNext.startAnimation(animZoom)
            }
        }
        currentIndex = index
    }

    /**
     * Builds the whole view tree and assigns every lateinit field, so it must run before any other
     * method of this class. Children added later to the coordinator draw above earlier ones, so
     * the blur images form the back layer and the masked frame covers them.
     */
    override fun createView(ui: AnkoContext<StoryPageFragment>): CoordinatorLayout {
        mContext = ui.ctx
        // One scale animation shared by every tap on the bookmark button.
        val anim = AnimationUtils.loadAnimation(ui.ctx,R.anim.button_scale)
        ui.coordinatorLayout {
            coordinatorLayout = this
            // Background blur images
            imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // Only the first background gets a placeholder; the other two stay empty until
                // setThumbnails fills them.
                setImageResource(R.drawable.no_image_summary)
            }.let {
                it.layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent)
                blurBg1 = it
            }

            imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.let {
                it.layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent)
                blurBg2 = it
            }

            imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.let {
                it.layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent)
                blurBg3 = it
            }

            // Front summary layout
            frameLayout {
                // A translucent mask colour over the blurred images keeps the white header text
                // readable.
                backgroundColor = AppResources.getColor(R.color.story_background_dark_mask)
                // The empty click handler makes the frame clickable, so touches stop here instead
                // of reaching the blur images beneath. DigestSwipeTouchListener sees each touch first.
                onClick {}
                setOnTouchListener(DigestSwipeTouchListener(ui, this))
                // Content Layout
                verticalLayout {
                    verticalLayout {
                        linearLayout {
                            // Category Text
                            textView {
                                val textpadding = DisplayHelper.dp(AppResources.getInteger(R.integer.story_text_padding))
                                setPadding(textpadding, textpadding, textpadding, textpadding)
                                minimumWidth = DisplayHelper.dp(96)
                                text = ""
                                backgroundResource = R.drawable.bg_rounded_blue_button
                                textColor = AppResources.getColor(R.color.ldnWhite)
                                textSize = DisplayHelper.sp(AppResources.getInteger(R.integer.story_text_size).toFloat())
                                gravity = Gravity.CENTER
                            }.let {
                                it.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)
                                categoryText = it
                            }
                            verticalLayout {
                                // Time Text
                                textView {
                                    text = ""
                                    textColor = AppResources.getColor(R.color.ldnWhite)
                                    textSize = DisplayHelper.sp(11f)
                                    gravity = Gravity.CENTER_VERTICAL
                                }.let {
                                    val params = LinearLayout.LayoutParams(wrapContent, wrapContent)
                                    params.weight = 1f
                                    it.layoutParams = params
                                    agoTimeText = it
                                }

                                // Vender Text
                                textView {
                                    text = ""
                                    textColor = AppResources.getColor(R.color.ldnWhite)
                                    textSize = DisplayHelper.sp(11f)
                                    gravity = Gravity.CENTER_VERTICAL
                                    maxLines = 2
                                    ellipsize = TextUtils.TruncateAt.END
                                }.let {
                                    val params = LinearLayout.LayoutParams(wrapContent, wrapContent)
                                    params.weight = 1f
                                    it.layoutParams = params
                                    venderText = it
                                }
                            }.let {
                                // Full parent height with centred gravity keeps the time and
                                // vender lines vertically aligned with the category badge to their
                                // left.
                                it.layoutParams = LinearLayout.LayoutParams(wrapContent, matchParent).apply {
                                    leftMargin = DisplayHelper.dp(8)
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                            }
                        }.let {
                            it.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                        }

                        // Title Text
                        textView {
                            val textpadding = DisplayHelper.dp(AppResources.getInteger(R.integer.story_text_padding))
                            setPadding(textpadding, textpadding, textpadding, textpadding)
                            text = ""
                            backgroundResource = R.drawable.bg_rounded
                            textColor = AppResources.getColor(R.color.ldnTextDefault)
                            textSize = DisplayHelper.sp(AppResources.getInteger(R.integer.story_text_size).toFloat())
                            gravity = Gravity.CENTER
                        }.let {
                            val params = LinearLayout.LayoutParams(wrapContent, wrapContent)
                            params.topMargin = DisplayHelper.dp(8)
                            it.layoutParams = params
                            titleText = it
                        }

                        // Thumbnail
                        constraintLayout {
                            // ConstraintLayout resolves constraints by view id, so the container
                            // and each thumbnail get generated ids.
                            id = View.generateViewId()
                            // Thumbnail 1
                            imageView {
                                id = View.generateViewId()
                                scaleType = ImageView.ScaleType.CENTER_CROP
                            }.let {
                                // A 0 constraint target means the parent, so all three thumbnails
                                // sit on top of each other at the same top-left anchor. Only one
                                // is made VISIBLE at a time, by setThumbnails and showPage.
                                // validate() recomputes the internal constraint state from the
                                // fields set just before it.
                                it.layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent).apply {
                                    dimensionRatio = "343:229"
                                    topToTop = 0
                                    leftToLeft = 0
                                    validate()
                                }
                                thumbnail1 = it
                            }

                            // Thumbnail 2
                            imageView {
                                id = View.generateViewId()
                                scaleType = ImageView.ScaleType.CENTER_CROP
                            }.let {
                                it.layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent).apply {
                                    dimensionRatio = "343:229"
                                    topToTop = 0
                                    leftToLeft = 0
                                    validate()
                                }
                                thumbnail2 = it
                            }

                            // Thumbnail 3
                            imageView {
                                id = View.generateViewId()
                                scaleType = ImageView.ScaleType.CENTER_CROP
                            }.let {
                                it.layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent).apply {
                                    dimensionRatio = "343:229"
                                    topToTop = 0
                                    leftToLeft = 0
                                    validate()
                                }
                                thumbnail3 = it
                            }

                            // Thumbnail Logo
                            imageView {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                                setImageResource(R.drawable.logo_white)
                            }.let {
                                // Added last, so it draws above the thumbnails. It is shown only
                                // when the default image is in use.
                                it.layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent).apply {
                                    dimensionRatio = "288:47"
                                    margin = DisplayHelper.dp(8)
                                    validate()
                                }
                                thumbnailLogo = it
                            }
                        }.let {
                            // Height 0 with weight 1 makes the thumbnail area take whatever
                            // vertical space the header and the 150 dp summary block leave.
                            it.layoutParams = LinearLayout.LayoutParams(matchParent, 0).apply {
                                weight = 1f
                                topMargin = DisplayHelper.dp(10)
                            }
                            thumbnailContainer = it
                        }

                        // Summary
                        verticalLayout {
                            // Summary frame
                            frameLayout {
                                // Summary 1
                                verticalLayout {
                                    minimumHeight = DisplayHelper.dp(50)
                                    // Card 1 starts INVISIBLE rather than GONE, so the summary
                                    // frame keeps its height until showPage(0) fades the card in.
                                    // Cards 2 and 3 start GONE.
                                    visibility = View.INVISIBLE
                                    imageView {
                                        imageResource = R.drawable.summary1
                                    }.let {
                                        it.layoutParams = LinearLayout.LayoutParams(wrapContent, DisplayHelper.dp(30))
                                    }

                                    linearLayout {
                                        backgroundResource = R.drawable.rounded_corners
                                        imageView {
                                            setImageResource(R.drawable.ic_zakkuri_check)
                                        }.let {
                                            val params = LinearLayout.LayoutParams(wrapContent, matchParent)
                                            params.rightMargin = DisplayHelper.dp(12)
                                            it.layoutParams = params
                                        }

                                        textView {
                                            val src = DisplayHelper.dp(AppResources.getInteger(R.integer.story_text_padding))
                                            setPadding(src,src,src,src)
                                            bottomPadding = DisplayHelper.dp(14)
                                            textSize = DisplayHelper.sp(15f)
                                            text = ""
                                        }.let {
                                            val params = LinearLayout.LayoutParams(wrapContent, wrapContent)
                                            params.gravity = Gravity.CENTER_VERTICAL
                                            it.layoutParams = params
                                            summaryText1 = it
                                        }
                                    }.let {
                                        val params = LinearLayout.LayoutParams(matchParent, wrapContent)
                                        params.topMargin = DisplayHelper.dp(5)
                                        it.layoutParams = params
                                    }
                                }.let {
                                    it.layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
                                    summaryLayout1 = it
                                }

                                // Summary 2
                                verticalLayout {
                                    visibility = View.GONE
                                    minimumHeight = DisplayHelper.dp(50)
                                    imageView {
                                        imageResource = R.drawable.summary2
                                    }.let {
                                        it.layoutParams = LinearLayout.LayoutParams(wrapContent, DisplayHelper.dp(30))
                                    }

                                    linearLayout {
                                        backgroundResource = R.drawable.rounded_corners
                                        imageView {
                                            setImageResource(R.drawable.ic_zakkuri_check)
                                        }.let {
                                            val params = LinearLayout.LayoutParams(wrapContent, matchParent)
                                            params.rightMargin = DisplayHelper.dp(12)
                                            it.layoutParams = params
                                        }

                                        textView {
                                            val src = DisplayHelper.dp(AppResources.getInteger(R.integer.story_text_padding))
                                            setPadding(src,src,src,src)
                                            bottomPadding = DisplayHelper.dp(14)
                                            textSize = DisplayHelper.sp(15f)
                                            text = ""
                                        }.let {
                                            val params = LinearLayout.LayoutParams(wrapContent, wrapContent)
                                            params.gravity = Gravity.CENTER_VERTICAL
                                            it.layoutParams = params
                                            summaryText2 = it
                                        }
                                    }.let {
                                        val params = LinearLayout.LayoutParams(matchParent, wrapContent)
                                        params.topMargin = DisplayHelper.dp(5)
                                        it.layoutParams = params
                                    }
                                }.let {
                                    it.layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
                                    summaryLayout2 = it
                                }

                                // Summary 3
                                verticalLayout {
                                    visibility = View.GONE
                                    minimumHeight = DisplayHelper.dp(50)
                                    imageView {
                                        imageResource = R.drawable.summary3
                                    }.let {
                                        it.layoutParams = LinearLayout.LayoutParams(wrapContent, DisplayHelper.dp(30))
                                    }

                                    linearLayout {
                                        backgroundResource = R.drawable.rounded_corners
                                        imageView {
                                            setImageResource(R.drawable.ic_zakkuri_check)
                                        }.let {
                                            val params = LinearLayout.LayoutParams(wrapContent, matchParent)
                                            params.rightMargin = DisplayHelper.dp(12)
                                            it.layoutParams = params
                                        }

                                        textView {
                                            val src = DisplayHelper.dp(AppResources.getInteger(R.integer.story_text_padding))
                                            setPadding(src,src,src,src)
                                            bottomPadding = DisplayHelper.dp(14)
                                            textSize = DisplayHelper.sp(15f)
                                            text = ""
                                        }.let {
                                            val params = LinearLayout.LayoutParams(wrapContent, wrapContent)
                                            params.gravity = Gravity.CENTER_VERTICAL
                                            it.layoutParams = params
                                            summaryText3 = it
                                        }
                                    }.let {
                                        val params = LinearLayout.LayoutParams(matchParent, wrapContent)
                                        params.topMargin = DisplayHelper.dp(5)
                                        it.layoutParams = params
                                    }
                                }.let {
                                    it.layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
                                    summaryLayout3 = it
                                }

                                // Progress Background
                                frameLayout {
                                    // Progress
                                    horizontalProgressBar {
                                        // The range is 0 to 50. This class only resets the value
                                        // to 0, in showPage.
                                        max = 50
                                        progress = 0
                                        progressDrawable = AppResources.getDrawable(ui.ctx, R.drawable.alpha_bg_progress)
                                    }.let {
                                        it.layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                                        levelProgress = it
                                    }
                                }.let {
                                    // Pinned to the bottom of the summary frame and drawn over
                                    // whichever card is showing.
                                    it.layoutParams = FrameLayout.LayoutParams(matchParent, DisplayHelper.dp(AppResources.getInteger(R.integer.progress_bar_height))).apply { gravity = Gravity.BOTTOM }
                                    progressBase = it
                                }
                            }.let {
                                it.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                            }

                            imageView {
                                imageResource = R.drawable.tap_next
                            }.let {
                                it.layoutParams = LinearLayout.LayoutParams(DisplayHelper.dp(90), wrapContent).apply {
                                    gravity = Gravity.RIGHT
                                }
                                cautionTapNext = it
                            }

                        }.let {
                            // The summary block has a fixed height of 150 dp, which includes the
                            // tap-next hint below the card frame.
                            val params = LinearLayout.LayoutParams(matchParent, DisplayHelper.dp(150))
                            params.topMargin = DisplayHelper.dp(20)
                            it.layoutParams = params
                        }
                    }.let {
                        it.layoutParams = LinearLayout.LayoutParams(matchParent, 0).apply{
                            weight = 1f
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }

                    relativeLayout {
                        // Bookmark Button
                        imageView {
                            imageResource = R.drawable.bookmark_white
                            // Tapping this button plays the scale animation and opens the current
                            // item. It does not toggle the bookmark state; setBookmarked only
                            // changes its icon.
                            onClick {
                                startAnimation(anim)
                                openCurrentItem(ui)
                            }
                        }.let {
                            it.layoutParams = RelativeLayout.LayoutParams(DisplayHelper.dp(AppResources.getInteger(R.integer.story_small_button_size)), wrapContent).apply {
                                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                            }
                            bookmarkButton = it
                        }

                        // Swipe Button
                        imageView {
                            imageResource = R.drawable.swipe_up
                            // The empty click handler makes the image clickable so it receives its
                            // touch stream, which SwipeTouchListener then handles.
                            onClick {}
                            setOnTouchListener(SwipeTouchListener(ui))
                        }.let {
                            it.layoutParams = RelativeLayout.LayoutParams(DisplayHelper.dp(76), wrapContent).apply {
                                addRule(RelativeLayout.CENTER_HORIZONTAL)
                                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            }
                        }
                    }.let {
                        it.layoutParams = LinearLayout.LayoutParams(matchParent, DisplayHelper.dp(90))
                    }
                }.let {
                    it.layoutParams = FrameLayout.LayoutParams(matchParent, matchParent).apply {
                        // FrameLayout.LayoutParams has no setPadding, so this call resolves to the
                        // enclosing masked frame. That frame gets 16 dp side padding and a top
                        // padding equal to the story header height.
                        setPadding(DisplayHelper.dp(16), DisplayHelper.dp(AppResources.getInteger(R.integer.story_header_height)), DisplayHelper.dp(16), 0)
                    }
                }
            }.let {
                it.layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent).apply {
                    // This behaviour lets the coordinator place the masked frame relative to an
                    // AppBarLayout sibling.
                    behavior = AppBarLayout.ScrollingViewBehavior()
                }
            }
        }
        return coordinatorLayout
    }

    // Open the current Article or Feature
    internal fun openCurrentItem(ui: AnkoContext<StoryPageFragment>) {
        // Each non-null item is opened. When both an article and a feature are set, both calls
        // run, article first.
        if (article != null) ui.owner.showArticleAt(article!!, vender)
        if (feature != null) ui.owner.showFeatureAt(feature!!, vender)
    }

    /**
     * Only the bitmaps are dropped. Tags and visibility stay as they were, so showPage still
     * treats a tagged view as having an image.
     */
    fun clearThumbnails() {
        blurBg1.setImageDrawable(null)
        blurBg2.setImageDrawable(null)
        blurBg3.setImageDrawable(null)
        thumbnail1.setImageDrawable(null)
        thumbnail2.setImageDrawable(null)
        thumbnail3.setImageDrawable(null)
    }

    // Bind the Article or Feature
    fun setArticle(value: Article?) {
        // A null value clears the stored article but leaves the category and bookmark views
        // showing the previous content. A missing status counts as not bookmarked. Unlike
        // setFeature, the time label is not updated here.
        article = value
        if (value != null) {
            categoryText.text = value.categoryName
            setBookmarked(value.status?.isBookmarked ?: false)
        }
    }

    fun getArticle() = article

    /**
     * Feature status is read without a null check, unlike Article status, and the publication time
     * is shown through updateAgoTime.
     */
    fun setFeature(value: Feature?) {
        feature = value
        if (value != null) {
            categoryText.text = value.categoryName
            updateAgoTime(value.publicDatetime)
            setBookmarked(value.status.isBookmarked)
        }
    }

    fun getFeature() = feature

    /**
     * The label is GONE for a null time, so the vender line moves up. Otherwise the formatted text
     * is shown.
     */
    fun updateAgoTime(ago: String?) {
        agoTimeText.visibility = View.GONE
        if (ago != null) {
            agoTimeText.text = DateUtils.formatDigestDatetime(ago)
            agoTimeText.visibility = View.VISIBLE
        }
    }

    /**
     * All thumbnails, backgrounds and the logo are hidden first, so nothing from a previous item
     * shows while new images load.
     */
    fun setThumbnails(thumbnails: List<String>?) {
        thumbnail1.visibility = View.INVISIBLE
        thumbnail2.visibility = View.INVISIBLE
        thumbnail3.visibility = View.INVISIBLE
        blurBg1.visibility = View.INVISIBLE
        blurBg2.visibility = View.INVISIBLE
        blurBg3.visibility = View.INVISIBLE
        thumbnailLogo.visibility = View.INVISIBLE

        if (thumbnails == null || thumbnails.isEmpty()) {
            val mFileId = R.drawable.dummy_382
            // A null or empty list falls back to a bundled image. Its tag is set to null so
            // showPage(0) also shows the logo.
            val defaultThumbnail = (AppResources.getDrawable(mContext, mFileId) as BitmapDrawable).bitmap
            thumbnail1.tag = null
            thumbnail1.setImageBitmap(defaultThumbnail)
            // BlurTask writes its result into the bitmap it is given, so it receives a mutable
            // ARGB_8888 copy rather than the bitmap decoded from the resource.
            BlurTask(mContext,blurBg1,defaultThumbnail?.copy(Bitmap.Config.ARGB_8888, true)).execute()
            thumbnailLogo.visibility = View.VISIBLE
        }
        else {
            for((index, thumbnail) in thumbnails.withIndex()) {
                // Index 0 maps to view 1 and index 1 to view 2, and every index from 2 up maps to
                // view 3. With four URLs, indexes 2 and 3 both load into thumbnail3 and blurBg3.
                // Views past the list's length keep their earlier tags.
                val thumbnailView = when(index) {
                    0 -> thumbnail1
                    1 -> thumbnail2
                    else -> thumbnail3
                }
                val bgThumbnailView = when(index) {
                    0 -> blurBg1
                    1 -> blurBg2
                    else -> blurBg3
                }
                // The tag is set before loading starts so showPage sees the URL at once.
                // ThumbnailLoadTask resets it to null if the download fails.
                thumbnailView.tag = thumbnail
                // Load from url
                ThumbnailLoadTask(mContext,thumbnailView,bgThumbnailView,thumbnailLogo).execute(thumbnail)
            }
        }
        // Page 0 is made visible right away, even while its image is still loading.
        thumbnail1.visibility = View.VISIBLE
        blurBg1.visibility = View.VISIBLE
    }

    /**
     * The value is always stored, but the title text changes only for a non-empty string, so an
     * empty title leaves the old text.
     */
    fun setShortTitle(shortTitleOutline: String?) {
        Timber.d("DigestOutlineCellUI shortTitleOutline: %s", shortTitleOutline)
        shortTitle  =shortTitleOutline
        if (!TextUtils.isEmpty(shortTitle)) {
            titleText.text = toSpanned(shortTitleOutline)
        }
    }

    /**
     * Downloads one URL off the main thread and then, on the main thread, sets the thumbnail and
     * starts a BlurTask for its paired background view.
     */
    internal class ThumbnailLoadTask(private val context: Context, private val thumbnailView: ImageView,
                                     private val blurView: ImageView,private val thumbnailLogo: ImageView) : AsyncTask<String, Void, Bitmap>() {
        /**
         * Any exception from the download gives a null result, which onPostExecute treats as a
         * failed load.
         */
        override fun doInBackground(vararg params: String): Bitmap? {
            try {
                return DownloadCache.downloadBitmap(params[0])
            }
            catch (e: Exception) {
                e.stackTrace
            }
            return null
        }

        override fun onPostExecute(result: Bitmap?) {
            var newResult = result
            // On failure the default image is used, the tag is cleared so showPage treats this
            // slot as having no image, and the logo is shown.
            if (newResult == null) {
                // Use default image
                thumbnailView.tag = null
                newResult = (AppResources.getDrawable(context, R.drawable.dummy_382) as BitmapDrawable).bitmap
                thumbnailLogo.visibility = View.VISIBLE
            }
            thumbnailView.setImageBitmap(newResult)
            // As in setThumbnails, a mutable copy is blurred so the bitmap shown in the thumbnail
            // view stays sharp.
            BlurTask(context, blurView, newResult?.copy(Bitmap.Config.ARGB_8888, true)).execute()
        }
    }

    /**
     * Blurs the given bitmap in place on a background thread with RenderScript, then sets it on
     * img on the main thread.
     */
    internal class BlurTask(private val context: Context, private val img: ImageView, private val bitmap: Bitmap?) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg voids: Void): Void? {
            var rs: RenderScript? = null
            var allocation: Allocation? = null
            var output: Allocation? = null
            var blur: ScriptIntrinsicBlur? = null
            try {
                rs = RenderScript.create(context)
                allocation = Allocation.createFromBitmap(rs, bitmap)
                output = Allocation.createTyped(rs, allocation.type)
                blur = ScriptIntrinsicBlur.create(rs, allocation.element)
                // ScriptIntrinsicBlur accepts radii above 0 and up to 25, so 15 gives a strong
                // blur within that range.
                blur.setRadius(15f)
                blur.setInput(allocation)
                // Input and output are separate allocations. copyTo then
                // writes the result back into the bitmap that onPostExecute shows.
                blur.forEach(output)
                output.copyTo(bitmap)
            } catch (e : Exception){

            } finally {
                // Resources are destroyed in reverse order of creation. Each may still be null if
                // an earlier step threw.
                blur?.destroy()
                output?.destroy()
                allocation?.destroy()
                rs?.destroy()
            }
            return null
        }

        /**
         * Runs on the main thread, which is required before touching img.
         */
        override fun onPostExecute(dummy: Void?) {
            img.setImageBitmap(bitmap)
        }
    }
}
