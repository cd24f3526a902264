/*
 * Builds the article screen in code with Anko, then fills it as data arrives. createView must run
 * first: it stores the context, measures the screen into windowSize, and assigns the lateinit view
 * fields while it builds three parts. These are an app bar with favorite and share buttons; a
 * NestedScrollView holding the title, the date and source row, the thumbnail, the web body, the
 * channel row, the related lists and three ad slots; and a bottom strip with a fourth banner and a
 * floating button. After that, setArticle, setImage, bindVender and the list setters fill the
 * views, while a white cover hides the body until both the image side (markImageLoaded) and the
 * public dataLoaded flag are true and finishCheck fades the cover out. resumeAds, pauseAds and
 * destroyAds pass lifecycle calls on to the banners, requesting ads only on the first resume.
 */
package com.linecorp.livedoornews.app.article

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.event.ArticlePositionEvent
import app.event.EventBus
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.common.view.webview.LollipopFixedWebView
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.ObservableWebView
import com.linecorp.livedoornews.utils.ScrollWebView
import com.linecorp.livedoornews.utils.TextUtility
import com.linecorp.livedoornews.utils.WebViewUtils
import com.linecorp.livedoornews.utils.DateTextUtils.formatRelativeTime
import com.linecorp.livedoornews.utils.setPreviewText
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.*
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.*
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.nestedScrollView
import timber.log.Timber
import java.util.Date

/**
 * Keeps the article given at construction and uses it for the initial thumbnail box, the channel
 * toggle and the home button's analytics; the article passed later to setArticle is stored
 * separately in newArticle.
 */
class ArticleUI(val article: Article) : AnkoComponent<ArticleActivity> {

    /**
     * Each banner stays null until createView builds its slot; every lifecycle call goes through
     * ?. so calls made before that do nothing.
     */
    private var detailBanner: AdManagerAdView? = null
    private var titleBottomBanner: AdManagerAdView? = null
    private var articleBanner: AdManagerAdView? = null
    private var middleBanner: AdManagerAdView? = null

    // The content is shown once both the image and the data have finished loading
    private var imageLoaded = false
    /**
     * Only finishCheck reads this flag, so setting it to true does not reveal the content by
     * itself; the reveal happens on the next call to finishCheck or markImageLoaded.
     */
    var dataLoaded = false
    /**
     * This and the other lateinit views are assigned while createView builds the layout; reading
     * any of them earlier throws an uninitialized-property exception.
     */
    lateinit var topicTitle: TextView
    lateinit var topicTitleBorder: View
    lateinit var topicRecycler: RecyclerView
    lateinit var furtherInfoTitle: TextView
    lateinit var furtherInfoTitleBorder: View
    lateinit var furtherInfoRecycler: RecyclerView
    /**
     * Nullable rather than lateinit, so setFloatingButtonVisible does nothing before createView
     * has created the button.
     */
    private var floatingButton: FloatingActionButton? = null
    lateinit var keywordBox: RecyclerView
    private lateinit var externalFrame: LinearLayout
    lateinit var externalRecycler: RecyclerView

    private lateinit var readMoreFrame: LinearLayout
    private lateinit var moreTitle: TextView

    lateinit var moreRecycler: RecyclerView

    private lateinit var adLayoutTitleBottom: FrameLayout
    private lateinit var adLayoutArticle: FrameLayout
    private lateinit var adLayoutUnder: FrameLayout
    private lateinit var adLayoutBanner: FrameLayout

    /**
     * Becomes true on the first resumeAds call that passes the ad-enabled check; from then on
     * resumeAds only resumes the banners and does not request them again.
     */
    private var adsLoaded = false

    lateinit var toolbar: Toolbar

    private lateinit var title: TextView

    private lateinit var mainContents: LinearLayout

    private lateinit var coverLayout: LinearLayout

    lateinit var caption: TextView

    private lateinit var textDistributedAt: TextView
    private lateinit var sourceBanner: ImageView

    private lateinit var sourceText: TextView

    private lateinit var channelIcon: ImageView
    private lateinit var channelName: TextView
    private lateinit var channelSubscribed: ToggleButton
    private lateinit var buttonFavorited: ImageView
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var adsCoordinatorLayout: CoordinatorLayout

    lateinit var shareButton: ImageView

    // Listener
    lateinit var channelListener: ChannelCell.ChannelManageListener

    lateinit var nestedScrollView: NestedScrollView
    /**
     * Assigned by setArticle; the thumbnail callback in setImage reads the caption from here, so
     * setArticle must have run before that image finishes loading.
     */
    lateinit var newArticle: Article
    var vender: Vender? = null
    lateinit var network: TextView
    lateinit var thumbnail: ImageView
    private lateinit var lm: LinearLayoutManager

    /**
     * Null until createView stores the AnkoContext's context; while it is null,
     * computeThumbnailSize cannot measure the screen and windowSize stays at 0,0.
     */
    private var context: Context? = null

    lateinit var webview: ObservableWebView

    /**
     * Filled in pixels by computeThumbnailSize, which createView calls before it builds the
     * layout, so the ad builders compare real screen dimensions when they choose sizes.
     */
    private var windowSize = Point(0, 0)

    /**
     * One request, built at construction, is reused for every banner's loadAd call.
     */
    private val adRequest = AdManagerAdRequest.Builder().build()

    /**
     * Adds a LollipopFixedWebView through Anko with theme 0, so no theme wrapper is applied, and
     * runs init on the new view before returning it.
     */
    private fun createWebView(manager: ViewManager, init: (LollipopFixedWebView).() -> Unit): LollipopFixedWebView {
        return manager.ankoView({ LollipopFixedWebView(it) }, 0) { init() }
    }

    /**
     * Builds the whole scrolling column and assigns most of the lateinit view fields as a side
     * effect. thumbnailSize fixes the initial layout box of the thumbnail; a height of 0 there
     * tells setImage to compute the height from the loaded bitmap.
     */
    private fun createMainContent(manager: ViewManager,
                                  ui: AnkoContext<ArticleActivity>,
                                  thumbnailSize: Point): LinearLayout {
        return manager.verticalLayout {
            title = textView {
                horizontalPadding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_title_padding))
                topPadding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_title_padding))
                textSize = DisplayHelper.toTextSize(20f)
                letterSpacing = 0.05f
                textColorResource = R.color.ldnTextDefault

                setLineSpacing(dip(AppResources.getInteger(R.integer.article_line_spacing)).toFloat(), 0f)
            }.lparams {
                width = matchParent
                height = wrapContent
            }
            // Subtitle row: weightSum is 2 and each child has width 0 and weight 1, so the date
            // and the source area each take half the row.
            linearLayout {
                horizontalPadding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_sub_title_padding_horizontal))
                topPadding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_sub_title_padding_top))
                weightSum = 2f
                linearLayout {
                    textDistributedAt = textView {
                        setPreviewText(this, "2017年12月15日 15時15分")
                        textSize = DisplayHelper.toTextSize(10f)
                        textColorResource = R.color.colorMorePaleText
                        topPadding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_date_padding_top))
                    }
                }.lparams {
                    width = 0
                    weight = 1f
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                }
                // The source logo and the source name overlap in this frame; bindVender decides
                // which of them shows, and a tap on either one calls openVenderDetail on the
                // owner.
                frameLayout {
                    sourceBanner = imageView {
                        onClick {
                            ui.owner.openVenderDetail()
                        }
                    }.lparams {
                        // These raw resource integers are not converted through DisplayHelper;
                        // bindVender resizes the logo bitmap to the same two numbers so that it
                        // fits this box.
                        width = AppResources.getInteger(R.integer.article_banner_width)
                        height = AppResources.getInteger(R.integer.article_banner_height)
                    }.lparams {
                        gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    }

                    sourceText = textView {
                        onClick {
                            ui.owner.openVenderDetail()
                        }
                        textSize = DisplayHelper.toTextSize(10f)
                        textColorResource = R.color.colorMorePaleText
                        gravity = Gravity.END or Gravity.CENTER_VERTICAL
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                    }
                }.lparams {
                    width = DisplayHelper.toPixel(0)
                    weight = 1f
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                }
            }.lparams {
                width = matchParent
                height = wrapContent
            }

            // Slot for the ad right under the title; createTitleBottomAd also stores its banner in
            // titleBottomBanner, which resumeAds loads later.
            adLayoutTitleBottom = frameLayout {
                createTitleBottomAd(this).lparams {
                    width = matchParent
                    height = wrapContent
                }.lparams {
                    gravity = Gravity.CENTER
                }
            }

            // Everything below the title-bottom ad; finishCheck sets it to VISIBLE once loading
            // has finished.
            mainContents = verticalLayout {
                visibility = View.VISIBLE
                // The frame stacks coverLayout on top of the thumbnail, caption and web body, so
                // they stay hidden behind white until finishCheck fades the cover out.
                frameLayout {
                    verticalLayout {
                        thumbnail = imageView()
                                .lparams {
                                    // Pixel size from computeThumbnailSize; for example, an image
                                    // 800 wide and 600 tall on a screen 1080 px wide gives ratio
                                    // 0.75 and a box of 1080 by 810.
                                    width = thumbnailSize.x
                                    height = thumbnailSize.y
                                    Timber.d("thumbnail imageSize x: %s y: %s", width, height)
                                    topMargin = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_headline_margin))
                                }

                        caption = textView {
                            setPreviewText(this, "キャプションテキスト")
                            textSize = DisplayHelper.toTextSize(10f)
                            textColorResource = R.color.colorMorePaleText
                            topPadding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_caption_margin_top))
                            leftPadding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_caption_margin_left))
                            rightPadding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_caption_margin_right))
                            // Starts hidden; setImage shows it only when the image loads, the
                            // caption is not empty and isHidden is false.
                            visibility = View.GONE
                        }.lparams {
                            gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        }
                        scrollView {
                            // The range 21 until 23 covers API 21 and 22 only. Those versions get
                            // a LollipopFixedWebView built without a theme, and every other
                            // version gets a ScrollWebView themed with AppTheme. Both branches
                            // apply the same settings, so a change made in one branch has to be
                            // repeated in the other.
                            if (Build.VERSION.SDK_INT in 21 until 23) {
                                webview = createWebView(this) {
                                    webViewClient = WebViewUtils.getWebClient()
                                    webChromeClient = WebChromeClient()
                                    // JavaScript, DOM storage and playback without a user gesture
                                    // are set before WebViewUtils.configureSettings runs, so any
                                    // value that call sets for the same settings takes precedence.
                                    settings.javaScriptEnabled = true
                                    settings.domStorageEnabled = true
                                    settings.mediaPlaybackRequiresUserGesture = false
                                    WebViewUtils.configureSettings(settings, context)
                                }.lparams {
                                    height = wrapContent
                                    width = matchParent
                                }
                            } else {
                                webview = ankoView({ ScrollWebView(it) }, R.style.AppTheme) {
                                    webViewClient = WebViewUtils.getWebClient()
                                    webChromeClient = WebChromeClient()
                                    settings.javaScriptEnabled = true
                                    settings.domStorageEnabled = true
                                    settings.mediaPlaybackRequiresUserGesture = false
                                    WebViewUtils.configureSettings(settings, context)
                                }.lparams {
                                    height = wrapContent
                                    width = matchParent
                                }
                            }

                        }.lparams {
                            height = wrapContent
                            width = matchParent
                        }
                    }
                    // Covers the content until loading has finished
                    coverLayout = verticalLayout {
                        backgroundColor = Color.WHITE
                    }.lparams {
                        // matchParent in both directions inside the frame, with an opaque white
                        // background, so nothing underneath shows until the fade in finishCheck.
                        height = matchParent
                        width = matchParent
                    }
                }.lparams {
                    height = wrapContent
                    width = matchParent
                }
                // Channel row with icon, name and subscribe toggle; it starts GONE, and setArticle
                // fills its views only when the article has a channel.
                linearLayout {
                    padding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_channel_padding))
                    channelIcon = imageView().lparams(DisplayHelper.toPixel(30), DisplayHelper.toPixel(30))
                    // Width 0 with weight 1 lets the name take whatever space is left between the
                    // icon and the toggle.
                    channelName = textView().lparams(0, wrapContent) {
                        weight = 1f
                        gravity = Gravity.CENTER_VERTICAL
                    }
                    channelSubscribed = toggleButton {
                        textOn = ui.ctx.getString(R.string.channel_subscribed)
                        textOff = ui.ctx.getString(R.string.channel_unsubscribed)
                        backgroundResource = R.drawable.btn_subscribe
                        textSize = DisplayHelper.toTextSize(13f)
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        setPadding(0, 0, 0, 0)
                        // Passes the channel and its current subscribed flag, with -1 as the
                        // second argument, to channelListener; that listener is lateinit and must
                        // be set before the first tap. This uses the constructor article, not
                        // newArticle, and does nothing when it has no channel.
                        onClick {
                            article.channel?.let {
                                channelListener.onSubscriptionToggled(it,
                                        -1,
                                        it.status.subscribed)
                            }
                        }

                        onCheckedChange { _, checked ->
                            isChecked = checked
                        }
                    }.lparams(DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_channel_btn_width)),
                            DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_channel_btn_height))) {
                        gravity = Gravity.CENTER_VERTICAL
                    }
                    visibility = View.GONE
                }.lparams(matchParent,
                        DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_channel_layout_height)))
                // Flexbox rows that wrap and are centered horizontally, with items stretched to
                // the height of their row; no adapter is set here.
                keywordBox = recyclerView {
                    layoutManager = FlexboxLayoutManager(ui.ctx).apply {
                        flexDirection = FlexDirection.ROW
                        flexWrap = FlexWrap.WRAP
                        justifyContent = JustifyContent.CENTER
                        alignItems = AlignItems.STRETCH
                    }
                }.lparams(matchParent, matchParent)

                // Starts hidden; setExternalItems shows it for a non-empty list, and both that
                // method and hideExternalFrame hide it.
                externalFrame = linearLayout {
                    visibility = View.GONE
                    orientation = LinearLayout.VERTICAL
                    padding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_more_padding))
                    textView {
                        textSize = DisplayHelper.toTextSize(AppResources.getInteger(R.integer.article_more_title_text_size).toFloat())
                        typeface = Typeface.DEFAULT_BOLD
                        text = AppResources.getString(R.string.external_sites_title)
                    }.lparams(matchParent, wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                        verticalMargin = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_more_title_margin))
                    }
                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams {
                        width = matchParent
                        height = DisplayHelper.toPixel(1)
                    }
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        externalRecycler = recyclerView {
                            lm = GridLayoutManager(ui.ctx, 1)
                            layoutManager = lm
                            // Nested scrolling is switched off so the list moves with the outer
                            // NestedScrollView instead of scrolling on its own; the same setting
                            // is used for the other lists below.
                            isNestedScrollingEnabled = false
                        }.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, wrapContent)

                // Hidden until setReadMore shows it; the same call also writes the keyword into
                // moreTitle.
                readMoreFrame = linearLayout {
                    visibility = View.GONE
                    orientation = LinearLayout.VERTICAL
                    padding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_more_padding))
                    moreTitle = textView {
                        textSize = DisplayHelper.toTextSize(AppResources.getInteger(R.integer.article_more_title_text_size).toFloat())
                        typeface = Typeface.DEFAULT_BOLD
                    }.lparams(matchParent, wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                        verticalMargin = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_more_title_margin))
                    }
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        moreRecycler = recyclerView {
                            lm = GridLayoutManager(ui.ctx, 1)
                            layoutManager = lm
                            isNestedScrollingEnabled = false
                        }.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, wrapContent)

                // Slot for the in-article banner built by createArticleAd and stored in
                // articleBanner.
                adLayoutArticle = frameLayout {
                    createArticleAd(this).lparams {
                        width = matchParent
                        height = wrapContent
                    }.lparams {
                        gravity = Gravity.CENTER
                    }
                }.lparams {
                    // isNotificationVersionOne is checked once, while the layout is built; when it
                    // is true the slot gets a bottom margin of 50 converted by DisplayHelper, and
                    // when it is false no margin is set.
                    if (ui.owner.isNotificationVersionOne()) {
                        bottomMargin = DisplayHelper.toPixel(50)
                    }
                }

                // The further-info title, its border and its list all start GONE and change
                // together through setFurtherInfoVisible.
                furtherInfoTitle = textView {
                    text = AppResources.getString(R.string.article_further_info_title)
                    textSize = DisplayHelper.toTextSize(15f)
                    typeface = Typeface.DEFAULT_BOLD
                    leftPadding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_caption_margin_left))
                    visibility = View.GONE
                }.lparams {
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }
                furtherInfoTitleBorder = view {
                    backgroundResource = R.color.ldnBorderGray
                    visibility = View.GONE
                }.lparams {
                    topMargin = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_bottom_topic_padding_top))
                    width = matchParent
                    height = DisplayHelper.toPixel(1)
                }

                furtherInfoRecycler = recyclerView {
                    lm = GridLayoutManager(ui.ctx, 1)
                    layoutManager = lm
                    isNestedScrollingEnabled = false
                    visibility = View.GONE
                }.lparams {
                    width = matchParent
                    height = wrapContent
                    bottomMargin = DisplayHelper.toPixel(25)
                }

                // The topic title, its border and its list also start GONE and are switched as one
                // group by setTopic.
                topicTitle = textView {
                    text = AppResources.getString(R.string.article_topic_title)
                    textSize = DisplayHelper.toTextSize(15f)
                    typeface = Typeface.DEFAULT_BOLD
                    topPadding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_bottom_topic_padding_top))
                    leftPadding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_caption_margin_left))
                    visibility = View.GONE
                }.lparams {
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }

                topicTitleBorder = view {
                    backgroundResource = R.color.ldnBorderGray
                    visibility = View.GONE
                }.lparams {
                    topMargin = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_bottom_topic_padding_top))
                    width = matchParent
                    height = DisplayHelper.toPixel(1)
                }

                topicRecycler = recyclerView {
                    lm = GridLayoutManager(ui.ctx, 1)
                    layoutManager = lm
                    isNestedScrollingEnabled = false
                    visibility = View.GONE
                }.lparams {
                    width = matchParent
                    height = wrapContent
                }

                // Last item in the column, shown or hidden by setAdUnderVisible. Its bottom margin
                // uses the same number, 50, as the height given to the bottom banner frame in
                // createView.
                adLayoutUnder = frameLayout {
                    createMiddleAd(this).lparams {
                        width = matchParent
                        height = wrapContent
                    }.lparams {
                        gravity = Gravity.CENTER
                    }
                }.lparams {
                    bottomMargin = DisplayHelper.toPixel(50)
                }
            }
        }
    }

    //ignore lint
    @Suppress("SameParameterValue")
    private fun updateButtonIcon(type: ButtonType, isFavorite: Boolean) {
        // Only FAVORITE changes an icon, picking the on or off drawable from isFavorite; any other
        // type leaves the button image as it is.
        when (type) {
            ButtonType.FAVORITE -> buttonFavorited.imageResource = if (isFavorite) {
                R.drawable.ic_action_favorite_on
            } else {
                R.drawable.ic_action_favorite_off
            }
            else -> {
            }
        }

    }

    /**
     * Selects which toolbar icon updateButtonIcon changes.
     */
    private enum class ButtonType {
        FAVORITE,
        BOOKMARK
    }

    /**
     * Padding is added only after the banner has a measured width between 1 px and 336 dp, the
     * limit converted to px. Example: width 320 dp gets padded, while width 0 (not laid out yet)
     * or 728 dp is left unchanged.
     */
    private fun applyAdPadding(
            aDbanner: AdManagerAdView?
    ) {
        Timber.d("ArticleUI setAddPadding width: %s height: %s", aDbanner?.width, aDbanner?.height)
        // A null banner gives width 0 through ?: 0 and is skipped by the first test, as is a
        // banner that has not been laid out yet.
        if ((aDbanner?.width ?: 0) != 0 && (aDbanner?.width ?: 0) <= DisplayHelper.toPixel(336)) {
            aDbanner?.let {
                val paddingPixel = DisplayHelper.toPixel(AppResources.getInteger(R.integer.ad_banner_padding))
                it.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel)
            }
        }

    }

    /**
     * Scales the image to the full screen width and keeps its aspect ratio: ratio is height
     * divided by width, and the result is (screen width, ratio times screen width). When both
     * sizes are 0, 0/0 gives NaN and NaN.toInt() is 0, so an article without image dimensions gets
     * height 0, the value setImage treats as still unknown.
     */
    private fun computeThumbnailSize(height: Int, width: Int): Point {

        val imageRatio = height.toFloat() / width.toFloat()
        // getRealSize writes into windowSize as a side effect and includes the system bar area; if
        // context is null the call is skipped and the previous size is used, which is 0,0 at
        // first.
        context?.windowManager?.defaultDisplay?.getRealSize(windowSize)

        val imageSize = Point()
        imageSize.x = windowSize.x
        imageSize.y = (imageRatio * windowSize.x).toInt()
        Timber.d("thumbnail x: %s y:%s(ratio: %s )", windowSize.x, imageRatio, (imageRatio * windowSize.x).toInt())

        return imageSize
    }


    //### Google Ads ###############################################################################

    private fun createArticleAd(manager: ViewManager): FrameLayout {
        // Builds the in-article banner and stores it in articleBanner. The banner is created
        // inside the placeholder view's init block and added to the enclosing vertical layout, so
        // it sits next to the empty placeholder rather than inside it.
        return manager.frameLayout {
            verticalLayout {
                // The banner is added to the parent layout next to this placeholder view
                view {
                    articleBanner = AdManagerAdView(this.context)
                    this@verticalLayout.addView(articleBanner)
                    // A screen wider than 1000 px and taller than 1900 px, when the
                    // flavor_production string resource equals "production", accepts several
                    // sizes: standard banner, 336x280, medium rectangle and fluid. Every other
                    // case asks only for a medium rectangle. windowSize must already be measured,
                    // and createView arranges that.
                    if (windowSize.x > 1000 && windowSize.y > 1900 &&
                            "production" == AppResources.getString(R.string.flavor_production)
                    ) {
                        articleBanner?.setAdSizes(AdSize.BANNER,
                                AdSize(336, 280),
                                AdSize.MEDIUM_RECTANGLE,
                                AdSize.FLUID)
                    } else {
                        articleBanner?.setAdSizes(AdSize.MEDIUM_RECTANGLE)
                    }
                    // The production value selects the article unit id; any other flavor value
                    // selects the dev banner unit.
                    articleBanner?.adUnitId = AppResources.getString(if ("production" == AppResources.getString(R.string.flavor_production)) {
                        R.string.google_mobile_ads_article
                    } else {
                        R.string.google_mobile_ads_dev_banner
                    })
                }.lparams {
                    // Written inside the placeholder's lparams block so that it acts on the
                    // enclosing vertical layout: padding above and below the banner, and
                    // FOCUS_BLOCK_DESCENDANTS so focus cannot go to any view inside the ad.
                    this@verticalLayout.setPadding(0,
                            DisplayHelper.toPixel(AppResources.getInteger(R.integer.ad_banner_padding_top)),
                            0,
                            DisplayHelper.toPixel(AppResources.getInteger(R.integer.ad_banner_padding)))
                    this@verticalLayout.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    width = wrapContent
                    height = wrapContent
                }
            }.lparams {
                width = wrapContent
                height = wrapContent
            }
        }
    }

    /**
     * Banner for the bottom strip, stored in detailBanner: one standard BANNER size, matchParent
     * width, and no padding set on its layout, unlike the other three slots.
     */
    private fun createDetailAd(manager: ViewManager): FrameLayout {
        return manager.frameLayout {
            verticalLayout {
                view {
                    detailBanner = AdManagerAdView(this.context)
                    this@verticalLayout.addView(detailBanner)
                    detailBanner?.setAdSizes(AdSize.BANNER)
                    detailBanner?.adUnitId = AppResources.getString(if ("production" == AppResources.getString(R.string.flavor_production)) {
                        R.string.google_mobile_ads_article_detail_banner
                    } else {
                        R.string.google_mobile_ads_dev_banner
                    })
                }.lparams {
                    this@verticalLayout.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    width = matchParent
                    height = wrapContent
                }
            }.lparams {
                width = matchParent
                height = wrapContent
            }
        }
    }

    /**
     * Banner under the title, stored in titleBottomBanner: LARGE_BANNER only, with the same
     * padding resource above and below it.
     */
    private fun createTitleBottomAd(manager: ViewManager): FrameLayout {

        return manager.frameLayout {
            verticalLayout {
                view {
                    titleBottomBanner = AdManagerAdView(this.context)
                    this@verticalLayout.addView(titleBottomBanner)
                    titleBottomBanner?.setAdSizes(AdSize.LARGE_BANNER)
                    titleBottomBanner?.adUnitId = AppResources.getString(if ("production" == AppResources.getString(R.string.flavor_production)) {
                        R.string.google_mobile_ads_article_title_bottom
                    } else {
                        R.string.google_mobile_ads_dev_banner
                    })
                }.lparams {
                    this@verticalLayout.setPadding(0,
                            DisplayHelper.toPixel(AppResources.getInteger(R.integer.ad_title_bottom_banner_padding)),
                            0,
                            DisplayHelper.toPixel(AppResources.getInteger(R.integer.ad_title_bottom_banner_padding)))
                    this@verticalLayout.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    width = wrapContent
                    height = wrapContent
                }
            }.lparams {
                width = wrapContent
                height = wrapContent
            }
        }
    }

    /**
     * Uses the same screen-size and flavor test as createArticleAd, but stores middleBanner, uses
     * its own production unit id, and puts equal padding above and below.
     */
    private fun createMiddleAd(manager: ViewManager): FrameLayout {

        return manager.frameLayout {
            verticalLayout {
                view {
                    middleBanner = AdManagerAdView(this.context)
                    this@verticalLayout.addView(middleBanner)
                    if (windowSize.x > 1000 && windowSize.y > 1900 &&
                            "production" == AppResources.getString(R.string.flavor_production)
                    ) {
                        middleBanner?.setAdSizes(AdSize.BANNER,
                                AdSize(336, 280),
                                AdSize.MEDIUM_RECTANGLE,
                                AdSize.FLUID)
                    } else {
                        middleBanner?.setAdSizes(AdSize.MEDIUM_RECTANGLE)
                    }
                    middleBanner?.adUnitId = AppResources.getString(if ("production" == AppResources.getString(R.string.flavor_production)) {
                        R.string.google_mobile_ads_article_middle_2nd
                    } else {
                        R.string.google_mobile_ads_dev_banner
                    })
                }.lparams {
                    this@verticalLayout.setPadding(0,
                            DisplayHelper.toPixel(AppResources.getInteger(R.integer.ad_banner_padding)),
                            0,
                            DisplayHelper.toPixel(AppResources.getInteger(R.integer.ad_banner_padding)))
                    this@verticalLayout.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    width = wrapContent
                    height = wrapContent
                }
            }.lparams {
                width = wrapContent
                height = wrapContent
            }
        }

    }

    //ignore lint
    @Suppress("SameParameterValue")
    private fun createToolbar(context: ViewManager,
                              ui: AnkoContext<ArticleActivity>,
                              animation: Animation): Toolbar {
        // White toolbar with an end-aligned row that holds the favorite and share buttons;
        // animation is the button_scale animation loaded in createView, and it is passed to
        // ToolbarAnimationAction on every favorite tap.
        return context.toolbar {
            backgroundColorResource = R.color.ldnWhite
            linearLayout {
                horizontalPadding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_action_btn_padding_horizontal))
                buttonFavorited = imageView {
                    setImageResource(R.drawable.ic_action_favorite_off)
                    // Color 0 is fully transparent, so only the drawable shows behind no
                    // background.
                    backgroundColor = 0
                    onClick {
                        //btn anim
                        // newArticle is lateinit and is assigned in setArticle. A tap before
                        // setArticle has run throws an uninitialized-property exception.
                        ToolbarAnimationAction(this@imageView, animation, ui, this@ArticleUI)()
                    }
                }.lparams {
                    width = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_favor_btn_size))
                    height = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_favor_btn_size))
                    leftMargin = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_favor_btn_margin_left))
                }

                shareButton = imageView {
                    setImageResource(R.drawable.ic_action_share)
                    backgroundColor = 0
                    // One flag per share button: repeated taps within 1.5 seconds do not share
                    // again.
                    val shared = Ref.BooleanRef()
                    onClick {
                        // shared is created once for each share button and passed to every tap, so
                        // state kept in it persists between taps.
                        ToolbarDebounceAction(shared, ui)()
                    }
                }.lparams {
                    width = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_favor_btn_size))
                    height = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_favor_btn_size))
                    leftMargin = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_favor_btn_margin_left))
                }

            }.lparams(width = wrapContent, height = wrapContent) {
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
        }
    }

    /**
     * The first call that gets past the ad-enabled check requests all four banners with the shared
     * adRequest and gives each one a listener that pads it after it loads; later calls only resume
     * them. While LivedoorNews.isAdEnabled() is false nothing happens and adsLoaded stays false,
     * so a later call with ads enabled still does the first load.
     */
    fun resumeAds() {

        if (!LivedoorNews.isAdEnabled()) return
        if (adsLoaded) {
            titleBottomBanner?.resume()
            articleBanner?.resume()
            middleBanner?.resume()
            detailBanner?.resume()
            return
        }
        // Set before the requests go out, so a second call made while ads are still loading goes
        // to the resume branch.
        adsLoaded = true
        titleBottomBanner?.run {
            this.loadAd(adRequest)
            this.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The listener reads the banner field when the ad arrives; applyAdPadding then
                    // sees the width the banner actually has after layout.
                    applyAdPadding(titleBottomBanner)
                }
            }
        }
        detailBanner?.run {
            this.loadAd(adRequest)
            this.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    applyAdPadding(detailBanner)
                }
            }
        }
        articleBanner?.run {
            this.loadAd(adRequest)
            this.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    applyAdPadding(articleBanner)
                }
            }
        }
        middleBanner?.run {
            this.loadAd(adRequest)
            this.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    applyAdPadding(middleBanner)
                }
            }
        }
    }

    /**
     * Not checked against isAdEnabled or adsLoaded: every banner that exists is destroyed,
     * including any that never loaded, and null ones are skipped.
     */
    fun destroyAds() {
        titleBottomBanner?.destroy()

        articleBanner?.destroy()
        middleBanner?.destroy()
        detailBanner?.destroy()
    }

    /**
     * Counterpart to the resume branch of resumeAds; like destroyAds, it runs whether or not ads
     * were ever requested.
     */
    fun pauseAds() {
        titleBottomBanner?.pause()

        articleBanner?.pause()
        middleBanner?.pause()
        detailBanner?.pause()

    }

    /**
     * Binds the article that arrives after layout: title, relative publish time, web body URL and
     * channel row. It must run after createView, because it writes lateinit views, and before the
     * bitmap callback of setImage, which reads newArticle.
     */
    fun setArticle(article: Article) {
        Timber.d("ArticleUI setArticle start")

        this.newArticle = article
        // A null title becomes an empty string before HTML conversion, so the title view is
        // cleared rather than keeping its earlier text.
        this.title.text = TextUtility.instance.toHtmlSpanned(article.title ?: "")
        // A blank publish time leaves the date view with whatever text it already has.
        if (article.publicDatetime.isNotBlank()) {
            textDistributedAt.text = formatRelativeTime(article.publicDatetime, Date(), true)
        }
        // Adds the query parameter named by the api_digest_pram resource with the value true;
        // appendQueryParameter keeps any parameters already in the URL and encodes the new one.
        val contentURLStr: Uri.Builder = Uri.parse(article.contentURL)
                .buildUpon()
                .appendQueryParameter(AppResources.getString(R.string.api_digest_pram), "true")
        Timber.d("ArticleActivity ArticleUI setArticle load url : %s", contentURLStr.toString())

        WebViewUtils.loadUrl(webview, contentURLStr.toString())

        article.channel?.let { channel ->
            val requestCreator = Picasso.get().load(channel.imageUrl)
            // The icon is 30 by 30 with a corner radius of 15, and because the radius is half the
            // side the icon comes out round.
            requestCreator.resize(DisplayHelper.toPixel(30), DisplayHelper.toPixel(30))
            requestCreator.centerCrop()
            requestCreator.transform(RoundedCornersTransformation(DisplayHelper.toPixel(15), 0))
            requestCreator.into(channelIcon)

            channelName.text = channel.name
            // Setting isChecked in code does not fire the onClick handler, so channelListener is
            // not notified by this line.
            channelSubscribed.isChecked = channel.status.subscribed

        }
    }

    /**
     * Only the size of moreItems is used: any item shows the frame and an empty list hides it. The
     * items themselves are not bound here.
     */
    fun setExternalItems(moreItems: List<ArticleAdapter.ListItem>) {
        externalFrame.visibility = if (moreItems.size > 0) View.VISIBLE else View.GONE
    }

    fun setFurtherInfoVisible(isVisible: Boolean) {
        // The title, border and list are always given the same visibility, so they can never be
        // out of step with each other.
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        furtherInfoTitle.visibility = visibility
        furtherInfoRecycler.visibility = visibility
        furtherInfoTitleBorder.visibility = visibility
    }

    /**
     * Loads the article image into the thumbnail and always ends in markImageLoaded: on success,
     * on failure, or at once when there is no image or its URL is empty. That way a missing image
     * never keeps the cover up, and isHidden hides the thumbnail and caption only after a
     * successful load.
     */
    fun setImage(article: Article, isHidden: Boolean) {
        Timber.d("ArticleUI setImage url: %s", article.image?.url)
        val image = article.image
        if (image != null && !TextUtils.isEmpty(image.url)) {
            val target = object : Target {
                // On failure the thumbnail and caption are hidden, but the load still counts as
                // finished so the reveal can go ahead.
                override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                    Timber.d("ArticleUI setImage onError")
                    thumbnail.visibility = View.GONE
                    caption.visibility = View.GONE
                    markImageLoaded()
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    val width = bitmap?.width
                    val height = bitmap?.height
                    Timber.d("ArticleUI setImage onSuccess width: %s height: %s", width, height)
                    // Height 0 means the size was unknown when the layout was built. For example,
                    // a bitmap 400 wide and 300 tall on a screen 1080 px wide then gets height
                    // 810, while the width set at build time is kept.
                    if (thumbnail.layoutParams.height == 0) {
                        val size = computeThumbnailSize(height ?: 0, width ?: 0)
                        thumbnail.layoutParams.height = size.y
                        Timber.d("ArticleUI setImage height zero (set : %s)", size.y)
                    }
                    thumbnail.setImageBitmap(bitmap)
                    thumbnail.visibility = View.VISIBLE
                    Timber.d("ArticleUI caption: %s", newArticle.image?.caption)
                    // The caption comes from newArticle, not from the article parameter; a null or
                    // empty caption hides the view, and otherwise it is shown as HTML-spanned
                    // text.
                    val hasCaption = !newArticle.image?.caption.isNullOrEmpty()
                    if (newArticle.image?.caption != null && hasCaption) {
                        val captionText = newArticle.image?.caption
                        Timber.d("ArticleUI caption Text : %s caption url : %s", captionText, newArticle.image?.url)
                        if (!TextUtils.isEmpty(captionText)) {
                            caption.text = captionText?.let { TextUtility.instance.toHtmlSpanned(it) }
                            caption.visibility = View.VISIBLE
                        } else {
                            caption.visibility = View.GONE
                        }
                    } else {
                        caption.visibility = View.GONE
                    }
                    // Applied last, so isHidden overrides the visibility chosen above for both
                    // views.
                    if (isHidden) {
                        thumbnail.visibility = View.GONE
                        caption.visibility = View.GONE
                    }
                    markImageLoaded()
                }
            }
            // Picasso keeps only a weak reference to a Target, so the tag holds a strong one until
            // a callback runs; without it the target could be collected before either callback
            // fires, and markImageLoaded would never be called.
            thumbnail.tag = target
            Picasso.get().load(image.url).into(thumbnail.tag as Target)
        } else {
            markImageLoaded()
        }
    }

    /**
     * The title is rewritten with the keyword on every call, even when the frame ends up hidden;
     * the frame shows only for a non-empty list when isAnother is false.
     */
    fun setReadMore(keyword: String, moreItems: List<ArticleAdapter.ListItem>, isAnother: Boolean) {
        moreTitle.text = AppResources.getFormattedString(R.string.more_detail, keyword)
        if (moreItems.size > 0 && !isAnother) {
            readMoreFrame.visibility = View.VISIBLE
        } else {
            readMoreFrame.visibility = View.GONE
        }
    }

    fun hideExternalFrame() {
        externalFrame.visibility = View.GONE
    }

    fun hideReadMoreFrame() {
        readMoreFrame.visibility = View.GONE
    }

    fun setAdUnderVisible(visibility: Boolean) {
        adLayoutUnder.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * Update Drawable of favorite button on toolbar.
     */
    fun setFavorited(isFavorited: Boolean) {
        updateButtonIcon(ButtonType.FAVORITE, isFavorited)
    }

    /**
     * Reveals the content once both flags are true: it makes mainContents visible and fades the
     * white cover to alpha 0 over 300 ms with an accelerating curve. Otherwise it only logs, and a
     * later call to this method or to markImageLoaded is needed.
     */
    fun finishCheck() {
        Timber.d("ArticleActivity ArticleUI finishCheck start")
        if (imageLoaded && dataLoaded) {
            Timber.d("ArticleActivity ArticleUI finishCheck all finish")

            mainContents.visibility = View.VISIBLE
            coverLayout.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setInterpolator(AccelerateInterpolator())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // Setting the cover to GONE after the fade takes it out of layout and
                            // drawing, instead of leaving a transparent view on top of the
                            // content.
                            coverLayout.visibility = View.GONE
                        }
                    })
        } else {
            Timber.d("Timber.d(\"ArticleActivity ArticleUI finishCheck start\")finishCheck not all")
        }
    }

    /**
     * setImage calls this on every outcome; it records that the image side is done and then checks
     * at once whether the content can be revealed.
     */
    fun markImageLoaded() {
        imageLoaded = true
        finishCheck()
    }

    /**
     * Shows the vendor as a logo when it has an image and as its name otherwise; in both cases the
     * vendor is kept in the vender field.
     */
    fun bindVender(vender: Vender) {
        //画像なし
        this.vender = vender
        if (vender.image == null) {
            sourceBanner.visibility = View.GONE
            sourceText.text = vender.name
            return
        }

        // If the logo fails to load, the name text is used instead; on success only the logo view
        // changes.
        val target = object : Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                sourceBanner.setImageBitmap(bitmap)
                sourceBanner.visibility = View.VISIBLE
            }

            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                sourceBanner.visibility = View.GONE
                sourceText.text = vender.name
            }
        }
        // Kept in the tag for the same weak-reference reason as the thumbnail target in setImage.
        sourceBanner.tag = target
        //loadImage
        Picasso.get().load(vender.image).apply {
            // The bitmap is scaled to fit inside the raw banner width and height, the same values
            // as the view's layout params, without cropping.
            resize(AppResources.getInteger(R.integer.article_banner_width),
                    AppResources.getInteger(R.integer.article_banner_height))
            centerInside()
        }.into(sourceBanner.tag as Target)
    }

    /**
     * FloatingActionButton show and hide animate the change; before createView the button is null
     * and this call does nothing.
     */
    fun setFloatingButtonVisible(isVisible: Boolean) {
        floatingButton?.let {
            if (isVisible) {
                it.show()
            } else {
                it.hide()
            }
        }
    }

    /**
     * Order matters here: context is stored first, computeThumbnailSize then measures the screen
     * into windowSize, and only after that is the layout built, so the ad builders read a real
     * screen size. The thumbnail box comes from the constructor article's image size, which is 0
     * by 0 when the article has no image.
     */
    override fun createView(ui: AnkoContext<ArticleActivity>): CoordinatorLayout {
        context = ui.ctx
        val articleImage = computeThumbnailSize(article.image?.height
                ?: 0, article.image?.width
                ?: 0)
        val animScale = AnimationUtils.loadAnimation(context, R.anim.button_scale)

        Timber.d("ArticleUI win size x: %s y: %s", windowSize.x, windowSize.y)

        //layout top down
        return ui.coordinatorLayout {
            coordinatorLayout = this
            // isInEditMode is true in the layout preview, where the app bar and toolbar are left
            // out.
            if (!isInEditMode) {
                //top
                appBarLayout {
                    backgroundColorResource = R.color.ldnWhite
                    //collapsingToolbar
                    collapsingToolbarLayout {
                        toolbar = createToolbar(this, ui, animScale).lparams {
                            collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF
                            width = matchParent
                            height = wrapContent
                        }
                        // This gray view and the next one, each 1 high, draw borders along the top
                        // and bottom edges of the collapsing layout.
                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams {
                            gravity = Gravity.TOP
                            width = matchParent
                            height = DisplayHelper.toPixel(1)
                        }
                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams {
                            gravity = Gravity.BOTTOM
                            width = matchParent
                            height = DisplayHelper.toPixel(1)
                        }
                    }.lparams {
                        width = matchParent
                        height = DisplayHelper.toPixel(AppResources.getInteger(R.integer.tool_bar_height))
                        scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    }
                }.lparams(width = matchParent, height = wrapContent)
            }

            //mainContent
            val scroll = this.nestedScrollView {
                createMainContent(this, ui, articleImage)
            }.lparams(width = matchParent, height = wrapContent) {
                // ScrollingViewBehavior places the scroll view below the app bar and connects
                // their scrolling.
                behavior = AppBarLayout.ScrollingViewBehavior()
            }
            nestedScrollView = scroll

            // Bottom overlay: the detail banner frame, 50 dip high, is pinned to the bottom, with
            // the offline notice and adsCoordinatorLayout both placed directly above it.
            constraintLayout {
                adLayoutBanner = frameLayout {
                    // A generated id is needed because the two views below refer to this frame in
                    // their constraints.
                    id = View.generateViewId()
                    createDetailAd(this).lparams {
                        width = matchParent
                        height = wrapContent
                    }.lparams {
                        gravity = Gravity.CENTER
                    }
                }.lparams(width = matchParent, height = dip(50)) {
                    // 0 is the value of ConstraintLayout's PARENT_ID, so these three constraints
                    // pin the frame to the bottom, start and end of its parent.
                    bottomToBottom = 0
                    startToStart = 0
                    endToEnd = 0
                }

                // Starts GONE and is exposed as a public field; nothing in this class shows it.
                network = textView {
                    text = AppResources.getString(R.string.information_disconnect_internet)
                    textColorResource = R.color.ldnWhite
                    backgroundResource = R.color.ldnToastBgStatus
                    gravity = Gravity.CENTER_VERTICAL
                    visibility = View.GONE
                    horizontalPadding = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_network_text_padding_horizontal))
                }.lparams(width = matchParent,
                        height = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_no_network_text_height))) {
                    bottomToTop = adLayoutBanner.id
                    startToStart = 0
                    endToEnd = 0
                }

                adsCoordinatorLayout = this.coordinatorLayout {
                    // An empty coordinator with its own generated id, exposed as a public field
                    // and placed just above the bottom banner.
                    id = View.generateViewId()
                }.lparams(width = matchParent, height = ConstraintLayout.LayoutParams.WRAP_CONTENT) {
                    bottomToTop = adLayoutBanner.id
                    startToStart = 0
                    endToEnd = 0
                }

            }.lparams(matchParent, wrapContent) {
                // Gravity BOTTOM keeps the whole overlay on the bottom edge of the outer
                // coordinator.
                gravity = Gravity.BOTTOM
            }
            //floatingActionBtn
            floatingButton = floatingActionButton {
                imageResource = R.drawable.ic_menu_home_active
                backgroundTintList = ColorStateList.valueOf(Color.WHITE)
                // Posts an ARTICLE position event on the EventBus and logs the tap with the id of
                // the constructor article.
                onClick {
                    EventBus.post(ArticlePositionEvent(ArticlePositionEvent.Position.ARTICLE))
                    AnalyticsLogger.EventTracker.tapArticleHomeButton(article.id)
                }

            }.lparams {
                horizontalMargin = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_floating_btn_margin_horizontal))
                verticalMargin = DisplayHelper.toPixel(AppResources.getInteger(R.integer.article_floating_btn_margin_vertical))
                gravity = Gravity.BOTTOM or Gravity.END

            }
        }
    }

    /**
     * Shows the title, border and list together only when there are related items and isAnother is
     * false, and hides all three otherwise; as in setReadMore, only the size of the list is used.
     */
    fun setTopic(relatedItems: List<ArticleAdapter.ListItem>, isAnother: Boolean) {
        Timber.d("ArticleUI setTopic size: %s", relatedItems.size)
        if (relatedItems.size > 0 && !isAnother) {
            topicTitle.visibility = View.VISIBLE
            topicRecycler.visibility = View.VISIBLE
            topicTitleBorder.visibility = View.VISIBLE
        } else {
            topicTitle.visibility = View.GONE
            topicRecycler.visibility = View.GONE
            topicTitleBorder.visibility = View.GONE
        }
    }

    fun setFavoritedIcon(isFavorited: Boolean) {
        updateButtonIcon(ButtonType.BOOKMARK, isFavorited)
    }

}
