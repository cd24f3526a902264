/*
 * Builds the article detail screen for an ArticlePagerFragment with the Anko DSL. The screen is a
 * coordinator layout holding a nested scroll column (title, date and vendor row, ads, thumbnail
 * with caption, web view, channel row, read-more and topic lists), a hidden empty-state view and a
 * floating home button. createView measures the window first, and the ad builders later read that
 * size to choose ad sizes. The owner then fills the views through setArticle, setImage, setSource,
 * setMoreItems and setTopicItems, and drives the three ads through loadAds, pauseAds and
 * destroyAds. A white cover hides the article until both imageReady and webPageReady are true, and
 * then checkFinish fades it out.
 */
package com.linecorp.livedoornews.app.article_pager.feature

import timber.log.Timber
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
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.animation.AccelerateInterpolator
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvovia.dfpfivecustomevent.DfpFiveCustomEventAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.common.view.webview.LollipopFixedWebView
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.DateTextUtils
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.ObservableWebView
import com.linecorp.livedoornews.utils.ScrollWebView
import com.linecorp.livedoornews.utils.TextUtility
import com.linecorp.livedoornews.utils.ViewUtils
import com.linecorp.livedoornews.utils.WebViewUtils
import com.linecorp.livedoornews.utils.setPreviewText
import com.linecorp.livedoornews.app.article.ArticleAdapter.ListItem
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.util.Date

import app.event.ArticlePositionEvent
import app.event.EventBus

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.design.floatingActionButton
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sp
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.toggleButton
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view
import org.jetbrains.anko.windowManager
import org.jetbrains.anko.wrapContent

/**
 * articles supplies the article for the initial thumbnail size, the home button's analytics id and
 * the subscription toggle. The article passed to setArticle is a separate value, kept in
 * newArticle.
 */
class ArticlePageUI(
    val articles: ArticlesNew
) : AnkoComponent<ArticlePagerFragment> {
    lateinit var coordinatorLayout: CoordinatorLayout
    private var floatingButton: FloatingActionButton? = null
    /**
     * Only markImageReady sets this. Together with webPageReady it gates the cover fade in
     * checkFinish.
     */
    private var imageReady = false
    /**
     * Public, and never set inside this class, so the page half of the checkFinish gate depends on
     * the owner setting it to true and then calling checkFinish.
     */
    var webPageReady = false

    lateinit var webview: ObservableWebView
    lateinit var thumbnail: ImageView

    /**
     * lateinit, so the owner must assign it before the subscribe toggle is tapped, otherwise the
     * click handler throws.
     */
    lateinit var channelListener: ChannelCell.ChannelManageListener

    private lateinit var mainContents: LinearLayout
    private lateinit var title: TextView
    private lateinit var textDistributedAt: TextView
    private lateinit var sourceBanner: ImageView
    private lateinit var sourceText: TextView
    lateinit var caption: TextView

    /**
     * Reassigned for each list built in createContentView, so after construction it holds the
     * topic list's manager.
     */
    private lateinit var lm: LinearLayoutManager

    private lateinit var channelIcon: ImageView
    private lateinit var channelName: TextView
    private lateinit var channelSubscribed: ToggleButton

    private lateinit var coverLayout: LinearLayout

    lateinit var topicTitle: TextView
    lateinit var topicTitleBorder: View

    lateinit var topicRecycler: RecyclerView

    private lateinit var moreTitle: TextView
    lateinit var moreRecycler: RecyclerView

    /**
     * Captured at the start of createView. calculateThumbnailSize reads it to measure the display,
     * so no measurement is possible before createView runs.
     */
    private var context: Context? = null

    private lateinit var titleBottomAdContainer: FrameLayout
    /**
     * The three ad views are nullable because they exist only after createContentView builds them.
     * The ad lifecycle methods reach them through safe calls, so those methods do nothing before
     * that.
     */
    private var titleBottomAdView: AdManagerAdView? = null

    private lateinit var middleAdContainer: FrameLayout
    private var middleAdView: AdManagerAdView? = null

    private lateinit var nativeAdContainer: FrameLayout
    private var nativeAdView: AdManagerAdView? = null

    /**
     * Flips to true on the first loadAds call made while ads are enabled. Later calls resume the
     * existing views instead of issuing new requests.
     */
    private var adsLoaded = false

    private var customAdRequest: AdManagerAdRequest? = null
    /**
     * Built once per instance and shared by the middle and native ad loads. The title-bottom ad
     * uses the request built in loadAds instead.
     */
    private val defaultAdRequest = AdManagerAdRequest.Builder().build()

    private lateinit var readMoreFrame: LinearLayout

    lateinit var emptyContent: LinearLayout
    lateinit var nestedScrollView: NestedScrollView

    /**
     * Set by setArticle and read inside the thumbnail's bitmap callback. setArticle therefore has
     * to run before a bitmap arrives, otherwise reading this lateinit field throws.
     */
    private lateinit var newArticle: Article

    /**
     * calculateThumbnailSize fills this in place with the display's real size in pixels. It stays
     * 0,0 until then, and with that value every size-dependent ad builder falls back to the medium
     * rectangle only.
     */
    private var windowSize: Point = Point(0,0)

    override fun createView(ui: AnkoContext<ArticlePagerFragment>): CoordinatorLayout {
        context = ui.ctx
        // Computed before any view is built because calculateThumbnailSize also fills windowSize,
        // which createNativeAd and createMiddleAd read while the content column is built.
        // Reversing the order would make them see a 0,0 window. With no image or no dimensions
        // both arguments are 0 and the resulting height is 0.
        val imageSize = calculateThumbnailSize(articles.article?.image?.height ?: 0, articles.article?.image?.width ?: 0)
        Timber.d("ArticleUI win size x: %s y: %s", windowSize.x, windowSize.y)
        return with(ui) {
            coordinatorLayout {
                this@ArticlePageUI.coordinatorLayout = this
                backgroundResource = R.color.ldnWhite

                nestedScrollView = nestedScrollView {
                    createContentView(ui, imageSize)
                }.lparams(matchParent, wrapContent) {
                    // ScrollingViewBehavior positions the scroll view relative to an AppBarLayout
                    // in the same coordinator, when one is present.
                    behavior = AppBarLayout.ScrollingViewBehavior()
                }

                // Empty-state message and image, hidden at creation. Nothing in this class shows
                // it; the field is public so the owner can switch it on.
                emptyContent = verticalLayout {
                    visibility = View.GONE
                    relativeLayout {
                        frameLayout {
                            linearLayout {
                                orientation = LinearLayout.VERTICAL
                                textView {
                                    text = AppResources.getString(R.string.error_nothing_article)
                                    textSize = DisplayHelper.scaledTextSize(14f)
                                    setLineSpacing(dip(10).toFloat(), 1f)
                                    gravity = Gravity.CENTER
                                }.lparams(matchParent, wrapContent) {
                                    gravity = Gravity.CENTER_HORIZONTAL
                                }

                                imageView {
                                    imageResource = R.drawable.dog_sleep
                                    scaleX = .9f
                                    scaleY = .9f
                                    // Raw pixel padding, not passed through DisplayHelper.dp, so
                                    // the gap above the image varies in dp across screen
                                    // densities.
                                    setPadding(0, 80, 0, 0)
                                }.lparams(matchParent, wrapContent) {
                                    gravity = Gravity.CENTER_HORIZONTAL
                                }
                            }.lparams(wrapContent, wrapContent) {
                                gravity = Gravity.CENTER
                            }
                        }.lparams(matchParent, matchParent) {
                            // centers the content of the surrounding RelativeLayout
                            gravity = Gravity.CENTER
                        }
                    }.lparams(matchParent, matchParent)
                }.lparams(matchParent, matchParent)

                // The home button's tap posts the ARTICLE position on the EventBus. It also logs
                // the tap with the article id, or 0 when articles holds no article.
                // updateFloatingButton shows and hides it later.
                floatingButton = floatingActionButton {
                    imageResource = R.drawable.ic_home_active
                    backgroundTintList = ColorStateList.valueOf(Color.WHITE)

                    onClick {
                        EventBus.post(ArticlePositionEvent(ArticlePositionEvent.Position.ARTICLE))

                        // アナリティクス: 記事詳細ホームボタンタップ
                        AnalyticsLogger.EventTracker.tapArticleHomeButton(articles.article?.id ?: 0)
                    }
                }.lparams {
                    // Both margins come from integer resources in dp, converted to pixels. With
                    // BOTTOM and END gravity the button sits in the lower trailing corner of the
                    // coordinator.
                    horizontalMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_floating_btn_margin_horizontal))
                    verticalMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_floating_btn_margin_vertical))
                    gravity = Gravity.END or Gravity.BOTTOM
                }
            }
        }
    }

    /**
     * Lets the Anko DSL create a LollipopFixedWebView inline, the same way built-in builders such
     * as textView create their views.
     */
    private fun ViewManager.lollipopFixedWebView(init: LollipopFixedWebView.() -> Unit): LollipopFixedWebView {
        return ankoView({ LollipopFixedWebView(it) }, theme = 0, init = init)
    }

    /**
     * Builds the scroll column top to bottom and assigns most of the lateinit view fields. Every
     * setter below therefore depends on createView having run first.
     */
    private fun ViewManager.createContentView(ui: AnkoContext<ArticlePagerFragment>, imageSize: Point): LinearLayout = verticalLayout {
        title = textView {
            horizontalPadding = DisplayHelper.dp(AppResources.getInteger(R.integer.article_title_padding))
            topPadding = DisplayHelper.dp(AppResources.getInteger(R.integer.article_title_padding))
            textSize = DisplayHelper.scaledTextSize(20f)
            letterSpacing = 0.05f
            textColorResource = R.color.ldnTextDefault
            setLineSpacing(sp(AppResources.getInteger(R.integer.article_line_spacing)).toFloat(), 0f)
        }.lparams {
            width = matchParent
            height = wrapContent
        }

        //タイトル配下
        linearLayout {
            horizontalPadding = DisplayHelper.dp(AppResources.getInteger(R.integer.article_sub_title_padding_horizontal))
            topPadding = DisplayHelper.dp(AppResources.getInteger(R.integer.article_sub_title_padding_top))
            // Two weight-1 children under a weightSum of 2 split the row into equal halves: the
            // date on the start side, the vendor logo or name on the end side.
            weightSum = 2.0f

            linearLayout {
                textDistributedAt = textView {
                    setPreviewText("2017年12月15日 15時15分")
                    textSize = DisplayHelper.scaledTextSize(10f)
                    textColorResource = R.color.colorMorePaleText
                    topPadding = DisplayHelper.dp(AppResources.getInteger(R.integer.article_date_padding_top))
                }
            }.lparams {
                // A width of 0 with a weight lets the row hand out horizontal space by weight
                // alone.
                width = 0
                weight = 1.0f
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }

            // The banner image and the name text share this frame. setSource hides the banner and
            // fills the name when there is no vendor image or it fails to load; after a successful
            // load the text stays empty.
            frameLayout {//ベンダーロゴ
                sourceBanner = imageView {
                }.lparams {
                    width = AppResources.getInteger(R.integer.article_banner_width)
                    height = AppResources.getInteger(R.integer.article_banner_height)
                }.lparams {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                }

                sourceText = textView {
                    textSize = DisplayHelper.scaledTextSize(10f)
                    textColorResource = R.color.colorMorePaleText
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }
            }.lparams {
                width = DisplayHelper.dp(0)
                weight = 1.0f
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
        }.lparams {
            width = matchParent
            height = wrapContent
        }

        // The title-bottom ad slot; createTitleBottomAd creates the AdManagerAdView and stores it
        // in titleBottomAdView.
        titleBottomAdContainer = frameLayout {
            createTitleBottomAd(this).lparams {
                width = matchParent
                height = wrapContent
            }.lparams {
                gravity = Gravity.CENTER
            }
        }

        //中身
        mainContents = verticalLayout {
            // The column starts visible. What hides the article until it is ready is coverLayout,
            // not this visibility.
            visibility = View.VISIBLE

            // A frame stacks its children. coverLayout is added after the article column, so it
            // draws on top of the thumbnail, caption and web view and hides them until checkFinish
            // fades it out.
            frameLayout { //記事
                verticalLayout {
                    thumbnail = imageView {
                    }.lparams {
                        // imageSize is the full window width with the height scaled by the image's
                        // aspect ratio. When the height is 0, setImage replaces it from the loaded
                        // bitmap.
                        width = imageSize.x
                        height = imageSize.y
                        Timber.d("thumbnail imageSize x: %s y: %s", width, height)
                        topMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_headline_margin))
                    }

                    caption = textView {
                        setPreviewText("キャプションテキスト")
                        textSize = DisplayHelper.scaledTextSize(10f)
                        textColorResource = R.color.colorMorePaleText
                        topPadding = DisplayHelper.dp(AppResources.getInteger(R.integer.article_caption_margin_top))
                        leftPadding = DisplayHelper.dp(AppResources.getInteger(R.integer.article_caption_margin_left))
                        rightPadding = DisplayHelper.dp(AppResources.getInteger(R.integer.article_caption_margin_right))
                        // Stays hidden until a successful image load finds a non-empty caption on
                        // newArticle.
                        visibility = View.GONE
                    }.lparams {
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    }

                    scrollView {
                        // API 21 and 22 get a LollipopFixedWebView configured with the application
                        // context. Other versions get a ScrollWebView themed with AppTheme and
                        // configured with its own context. Inside each builder, context resolves
                        // to the new web view's context. Both branches must yield an
                        // ObservableWebView, since the result is stored in the webview field.
                        webview = when (Build.VERSION.SDK_INT) {
                            in 21..22 -> {
                                lollipopFixedWebView {
                                    webViewClient = WebViewUtils.getWebClient()
                                    webChromeClient = WebChromeClient()

                                    WebViewUtils.configureSettings(settings, context.applicationContext)
                                }.lparams {
                                    height = wrapContent
                                    width = matchParent
                                }
                            }
                            else -> {
                                ankoView({ ScrollWebView(it) }, theme = R.style.AppTheme) {
                                    webViewClient = WebViewUtils.getWebClient()
                                    webChromeClient = WebChromeClient()

                                    WebViewUtils.configureSettings(settings, context)
                                }.lparams {
                                    height = wrapContent
                                    width = matchParent
                                }
                            }
                        }
                    }.lparams {
                        height = wrapContent
                        width = matchParent
                    }
                }

                // White overlay that checkFinish fades to alpha 0 over 300 ms and then sets GONE.
                coverLayout = verticalLayout {
                    backgroundColor = Color.WHITE
                }.lparams {
                    height = matchParent
                    width = matchParent
                }
            }.lparams {
                height = wrapContent
                width = matchParent
            }

            // The channel row is built hidden. setArticle fills its icon, name and toggle when the
            // article has a channel, but nothing in this class makes the row visible.
            linearLayout {
                padding = DisplayHelper.dp(AppResources.getInteger(R.integer.article_channel_padding))
                // A 30 dp square, matching the size setArticle resizes the channel icon to.
                channelIcon = imageView { }.lparams(DisplayHelper.dp(30), DisplayHelper.dp(30))

                channelName = textView { }.lparams(0, wrapContent) {
                    weight = 1f
                    gravity = Gravity.CENTER_VERTICAL
                }
                //購読ボタン
                channelSubscribed = toggleButton {
                    textOn = ui.ctx.getString(R.string.channel_subscribed)
                    textOff = ui.ctx.getString(R.string.channel_unsubscribed)
                    backgroundResource = R.drawable.btn_subscribe
                    textSize = DisplayHelper.scaledTextSize(13f)

                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    setPadding(0, 0, 0, 0)
                    // Reports the tap with the channel, -1 and the subscribed flag read from the
                    // article model, not the toggle's new checked state. Nothing is reported when
                    // the article or its channel is null.
                    onClick {
                        articles.article?.channel?.let { channel ->
                            channelListener.onSubscriptionToggled(channel, -1, articles.article?.channel?.status?.subscribed ?: false)
                        }
                    }
                    // Restyles the button on every checked change, including the one setArticle
                    // causes by setting isChecked in code.
                    onCheckedChange { _, isChecked ->
                        ViewUtils.styleToggleButton(this@toggleButton, isChecked)
                    }
                }.lparams(DisplayHelper.dp(AppResources.getInteger(R.integer.article_channel_btn_width)), DisplayHelper.dp(AppResources.getInteger(R.integer.article_channel_btn_height))) {
                    gravity = Gravity.CENTER_VERTICAL
                }
                visibility = View.GONE
            }.lparams(matchParent, DisplayHelper.dp(AppResources.getInteger(R.integer.article_channel_layout_height)))

            // The read-more section starts hidden. setMoreItems shows it only for a non-empty
            // list, and hideReadMore hides it again.
            readMoreFrame = linearLayout {
                visibility = View.GONE
                orientation = LinearLayout.VERTICAL
                val moreTitlePadding = DisplayHelper.dp(AppResources.getInteger(R.integer.article_more_padding))
                setPadding(moreTitlePadding, moreTitlePadding, moreTitlePadding, moreTitlePadding)
                moreTitle = textView {
                    textSize = DisplayHelper.scaledTextSize(AppResources.getInteger(R.integer.article_more_title_text_size).toFloat())
                    typeface = Typeface.DEFAULT_BOLD
                }.lparams(matchParent, wrapContent) {
                    gravity = Gravity.CENTER_VERTICAL
                    verticalMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_more_title_margin))
                }

                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    //一覧
                    moreRecycler = recyclerView {
                        // A one-span GridLayoutManager lays the items out as a single vertical
                        // column. Nested scrolling is off, so the outer NestedScrollView does all
                        // the scrolling.
                        lm = GridLayoutManager(ui.ctx, 1)
                        layoutManager = lm
                        isNestedScrollingEnabled = false
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, wrapContent)
            }.lparams(matchParent, wrapContent)

            //広告
            middleAdContainer = frameLayout {
                createMiddleAd(this).lparams {
                    width = matchParent
                    height = wrapContent
                }.lparams {
                    gravity = Gravity.CENTER
                }
            }

            // The topic header, its border and the topic list all start hidden, and setTopicItems
            // shows the three together. Each apply block stores its view in a field once its
            // layout params are set.
            textView {
                text = AppResources.getString(R.string.article_topic_title)
                textSize = DisplayHelper.scaledTextSize(15f)
                typeface = Typeface.DEFAULT_BOLD
                topPadding = DisplayHelper.dp(AppResources.getInteger(R.integer.article_bottom_topic_padding_top))
                leftPadding = DisplayHelper.dp(AppResources.getInteger(R.integer.article_caption_margin_left))
                visibility = View.GONE
            }.lparams {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }.apply { this@ArticlePageUI.topicTitle = this }

            view {
                backgroundResource = R.color.ldnBorderGray
                visibility = View.GONE
            }.lparams {
                topMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_bottom_topic_padding_top))
                width = matchParent
                height = DisplayHelper.dp(1)
            }.apply { this@ArticlePageUI.topicTitleBorder = this }

            // This is the last list built, so lm ends up holding this list's layout manager.
            recyclerView {
                lm = GridLayoutManager(ui.ctx, 1)
                layoutManager = lm
                isNestedScrollingEnabled = false
                visibility = View.GONE
            }.lparams {
                width = matchParent
                height = wrapContent
            }.apply { this@ArticlePageUI.topicRecycler = this }

            nativeAdContainer = frameLayout {
                createNativeAd(this).lparams {
                    width = matchParent
                    height = wrapContent
                }.lparams {
                    gravity = Gravity.CENTER
                }
            }
        }
    }

    /**
     * Scales a box to the full window width while keeping the image's height-to-width ratio, and
     * stores the display size in windowSize as a side effect. Example: a 1080 px wide window and
     * an image 600 high by 800 wide give a ratio of 0.75 and a 1080 x 810 box. With both inputs 0
     * the ratio is NaN, which toInt turns into a height of 0.
     */
    private fun calculateThumbnailSize(imageHeight:Int, imageWidth:Int):Point{
        val ratio : Float = imageHeight * 1.0f / imageWidth
        // getRealSize reports the full display size in pixels, including system bar areas. If
        // context is null, windowSize keeps its previous value.
        context?.windowManager?.defaultDisplay?.getRealSize(windowSize)

        val returnSize = Point(windowSize.x, (windowSize.x * ratio).toInt())
        Timber.d("thumbnail x: %s y:%s(ratio: %s )", windowSize.x, ratio, (ratio * windowSize.x).toInt())

        return returnSize
    }

    /**
     * Builds the lower ad slot. The AdManagerAdView is added to the inner vertical layout from
     * inside the placeholder view's init block, so the ad sits just before that empty view.
     * Screens larger than 1000 x 1900 real pixels, such as 1080 x 2340, accept banner, 336x280,
     * medium rectangle or fluid creatives. Smaller screens, such as 720 x 1280, accept only the
     * medium rectangle.
     */
    private fun createNativeAd(manager: ViewManager): FrameLayout {
        return manager.frameLayout {
            verticalLayout {
                view {
                    this@verticalLayout.addView(AdManagerAdView(context).also { nativeAdView = it })
                    if(windowSize.x > 1000 && windowSize.y > 1900) {
                        nativeAdView?.setAdSizes(AdSize.BANNER, AdSize(336, 280), AdSize.MEDIUM_RECTANGLE, AdSize.FLUID)
                    }else{
                        nativeAdView?.setAdSizes(AdSize.MEDIUM_RECTANGLE)
                    }

                    // The unit id is one of two string resources, chosen by comparing the
                    // flavor_production resource.
                    nativeAdView?.adUnitId = if ("" == AppResources.getString(R.string.flavor_production))
                        AppResources.getString(R.string.google_mobile_ads_article_middle_2nd)
                    else
                        AppResources.getString(R.string.google_mobile_ads_dev_native)
                }.lparams {
                    // Layout params have neither setPadding nor descendantFocusability, so inside
                    // this block both resolve to the enclosing vertical layout. Blocking
                    // descendant focus keeps the ad view inside it from taking focus.
                    setPadding(0,
                            DisplayHelper.dp(AppResources.getInteger(R.integer.ad_banner_padding)),
                            0,
                            DisplayHelper.dp(AppResources.getInteger(R.integer.ad_banner_padding)))
                    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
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
     * Same structure and size rule as createNativeAd, with its own unit ids and a separate top
     * padding resource. This slot sits between the read-more section and the topic header.
     */
    private fun createMiddleAd(manager: ViewManager): FrameLayout {
        return manager.frameLayout {
            verticalLayout {
                view {
                    this@verticalLayout.addView(AdManagerAdView(context).also { middleAdView = it })
                    if(windowSize.x > 1000 && windowSize.y > 1900) {
                        middleAdView?.setAdSizes(AdSize.BANNER, AdSize(336, 280), AdSize.MEDIUM_RECTANGLE, AdSize.FLUID)
                    }else{
                        middleAdView?.setAdSizes(AdSize.MEDIUM_RECTANGLE)
                    }
                    middleAdView?.adUnitId = if ("" == AppResources.getString(R.string.flavor_production))
                        AppResources.getString(R.string.google_mobile_ads_article)
                    else
                        AppResources.getString(R.string.google_mobile_ads_dev_banner)
                }.lparams {
                    setPadding(0,
                            DisplayHelper.dp(AppResources.getInteger(R.integer.ad_banner_padding_top)),
                            0,
                            DisplayHelper.dp(AppResources.getInteger(R.integer.ad_banner_padding)))
                    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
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
     * This slot always requests LARGE_BANNER, so unlike the other two it does not depend on
     * windowSize.
     */
    private fun createTitleBottomAd(manager: ViewManager): FrameLayout {
        return manager.frameLayout {
            verticalLayout {
                view {
                    this@verticalLayout.addView(AdManagerAdView(context).also { titleBottomAdView = it })
                    titleBottomAdView?.setAdSizes(AdSize.LARGE_BANNER)
                    titleBottomAdView?.adUnitId = if ("" == AppResources.getString(R.string.flavor_production))
                        AppResources.getString(R.string.google_mobile_ads_article_title_bottom)
                    else
                        AppResources.getString(R.string.google_mobile_ads_dev_banner)
                }.lparams {
                    setPadding(0,
                            DisplayHelper.dp(AppResources.getInteger(R.integer.ad_title_bottom_banner_padding)),
                            0,
                            DisplayHelper.dp(AppResources.getInteger(R.integer.ad_title_bottom_banner_padding)))
                    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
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
     * Runs from each ad's onAdLoaded listener, when the view has its loaded size. Example: on a
     * screen where 336 dp converts to 1008 px, a loaded width of 960 px gets padding on all four
     * sides. A fluid ad stretched to 1080 px keeps its current padding.
     */
    private fun setAdPadding(adView: AdManagerAdView?) {
        Timber.d("ArticleUI setAddPadding width: %s height: %s", adView?.width, adView?.height)
        // Padding is applied only when the loaded ad has a nonzero width of at most 336 dp,
        // converted to pixels. A zero width or a null view leaves the padding unchanged.
        if ((adView?.width ?: 0) != 0 && (adView?.width ?: 0) <= DisplayHelper.dp(336) && adView != null) {
            val adPadding = DisplayHelper.dp(AppResources.getInteger(R.integer.ad_banner_padding))
            adView.setPadding(adPadding, adPadding, adPadding, adPadding)
        }
    }

    /**
     * setImage calls this on every outcome: bitmap loaded, load failed, or no image URL. The image
     * half of the gate therefore always reports once setImage has run and, for a URL, Picasso has
     * called back.
     */
    fun markImageReady() {
        imageReady = true
        checkFinish()
    }

    /**
     * Does nothing while ads are disabled app-wide, leaving adsLoaded false. The first enabled
     * call builds a request carrying the five_banner_slot_id extra for DfpFiveCustomEventAdapter,
     * used only by the title-bottom ad; the middle and native ads load with defaultAdRequest.
     * Later calls resume the three views instead of reloading them.
     */
    fun loadAds() {
        if (!LivedoorNews.isAdEnabled()) {
            return
        }

        if (adsLoaded) {
            titleBottomAdView?.resume()
            middleAdView?.resume()
            nativeAdView?.resume()
        } else {
            val bundle = Bundle().apply {
                // The slot id comes from an integer resource but is stored in the bundle as a
                // string.
                putString("five_banner_slot_id",
                        AppResources.getInteger(R.integer.ad_five_article_slot_id).toString())
            }

            val request = AdManagerAdRequest.Builder()
                    .addCustomEventExtrasBundle(DfpFiveCustomEventAdapter::class.java, bundle)
                    .build()
            customAdRequest = request
            // Set before the loads are issued, so any later call takes the resume branch even
            // while the first loads are still in progress.
            adsLoaded = true

            titleBottomAdView?.loadAd(request)
            // Each ad gets a listener that applies setAdPadding once that ad reports loaded.
            titleBottomAdView?.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    setAdPadding(titleBottomAdView)
                }
            }
            middleAdView?.loadAd(defaultAdRequest)

            middleAdView?.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    setAdPadding(middleAdView)
                }
            }

            nativeAdView?.loadAd(defaultAdRequest)
            nativeAdView?.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    setAdPadding(nativeAdView)
                }
            }
        }
    }

    /**
     * Safe calls make this a no-op when the ad views have not been built.
     */
    fun pauseAds() {
        titleBottomAdView?.pause()
        middleAdView?.pause()
        nativeAdView?.pause()
    }

    /**
     * adsLoaded is not reset here, so a later loadAds call takes the resume branch on the
     * destroyed views.
     */
    fun destroyAds() {
        titleBottomAdView?.destroy()
        middleAdView?.destroy()
        nativeAdView?.destroy()
    }

    /**
     * thumbnail is lateinit, so this throws if called before createView.
     */
    fun clearThumbnail() {
        thumbnail.setImageDrawable(null)
    }

    /**
     * When both flags are true, it makes the content column visible and fades coverLayout from its
     * current alpha to 0 over 300 ms with an accelerating curve, then sets it GONE. Otherwise it
     * only logs. Each call made while both flags are true starts a new fade.
     */
    fun checkFinish(){
        Timber.d("ArticleActivity ArticleUI finishCheck start")
        if(imageReady && webPageReady) {
            Timber.d("ArticleActivity ArticleUI finishCheck all finish")

            mainContents.visibility = View.VISIBLE
            coverLayout.animate().alpha(0f).setDuration(300).setInterpolator(AccelerateInterpolator()).setListener(object : AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    coverLayout.visibility = View.GONE
                }
            })
        }else{
            Timber.d("Timber.d(\"ArticleActivity ArticleUI finishCheck start\")finishCheck not all")
        }
    }

    /**
     * Stores the article for the image callback and sets the title rendered from HTML. It writes a
     * relative time only when the publish time is non-blank, otherwise the date text keeps its
     * previous value. It then loads the content URL into the web view and, when there is a
     * channel, fills the channel row.
     */
    fun setArticle(article: Article) {
        Timber.d("ArticleUI setArticle start")

        newArticle = article

        title.text = TextUtility.instance.toHtmlSpanned(article.title ?: "")
        if (article.publicDatetime.isNotBlank()) {
            textDistributedAt.text = DateTextUtils.formatRelativeTime(article.publicDatetime, Date(), true)
        }

        // Appends a query parameter, named by the api_digest_pram resource, with the value "true".
        // Uri.Builder keeps any existing query, so a URL ending in ?id=5 becomes ?id=5&name=true.
        val url = Uri.parse(article.contentURL).buildUpon()
                .appendQueryParameter(AppResources.getString(R.string.api_digest_pram), "true")
        Timber.d("ArticleActivity ArticleUI setArticle load url : %s", url.toString())
        WebViewUtils.loadUrl(webview, url.toString())

        if (article.channel != null) {
            //Channel
            Picasso.get().load(article.channel.imageUrl).apply {
                resize(DisplayHelper.dp(30), DisplayHelper.dp(30))
                centerCrop()
                transform(RoundedCornersTransformation(DisplayHelper.dp(15), 0))
            }.into(channelIcon)

            channelName.text = article.channel.name
            // Setting isChecked fires the onCheckedChange handler, which restyles the toggle to
            // match.
            channelSubscribed.isChecked = article.channel.status.subscribed
        }
    }

    /**
     * Loads the article image into the thumbnail through a Picasso Target. A missing image or an
     * empty URL skips loading and reports ready at once.
     */
    fun setImage(article: Article) {

        Timber.d("ArticleUI setImage url: %s", article.image?.url)
        if (article.image != null && !TextUtils.isEmpty(article.image.url)) {
            // Picasso keeps only a weak reference to a Target. Storing it in the thumbnail's tag
            // holds it strongly until a callback arrives, so it is not garbage collected mid-load.
            val target = object : Target {//thumbnail
                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {

                    Timber.d("ArticleUI setImage onSuccess width: %s height: %s", bitmap?.width, bitmap?.height)
                    // A height of 0 means createView had no image dimensions, so the height is
                    // recomputed from the bitmap's size. The width stays at the window width set
                    // earlier.
                    if(thumbnail.layoutParams.height == 0 ) {
                        val imageSize = calculateThumbnailSize(bitmap?.height ?: 0, bitmap?.width ?: 0)
                        thumbnail.layoutParams.height = imageSize.y
                        Timber.d("ArticleUI setImage height zero (set : %s)", thumbnail.layoutParams.height)
                    }
                    thumbnail.setImageBitmap(bitmap)
                    thumbnail.visibility = View.VISIBLE

                    Timber.d("ArticleUI caption: %s", newArticle.image?.caption)
                    // The caption is read from newArticle, the article given to setArticle, not
                    // from this method's argument. It is shown, rendered from HTML, only when it
                    // is non-null and non-empty; otherwise it stays hidden.
                    val hasCaption = newArticle.image?.caption?.isNotEmpty() ?: false
                    if (newArticle.image?.caption == null || !hasCaption) {
                        caption.visibility = View.GONE
                    } else {
                        val text = newArticle.image?.caption
                        Timber.d("ArticleUI caption Text : %s caption url : %s", text, newArticle.image?.url)
                        if (!TextUtils.isEmpty(text)) {
                            caption.text = if (text != null) TextUtility.instance.toHtmlSpanned(text) else null
                            caption.visibility = View.VISIBLE
                        } else {
                            caption.visibility = View.GONE
                        }
                    }

                    markImageReady()
                }

                // A failed load hides both the thumbnail and the caption, but still reports the
                // image as ready so the cover can fade.
                override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                    Timber.d("ArticleUI setImage onError")
                    thumbnail.visibility = View.GONE
                    caption.visibility = View.GONE

                    markImageReady()
                }
            }

            thumbnail.tag = target
            Picasso.get().load(article.image.url)
                    .into(thumbnail.tag as Target)
        } else {
            markImageReady()
        }
    }

    /**
     * The keyword is formatted into the header through the more_detail string. The items are used
     * only for their count: the section is shown for a non-empty list and hidden for an empty one.
     */
    fun setMoreItems(keyword: String, moreItems: List<ListItem>) {
        moreTitle.text = AppResources.getFormattedString(R.string.more_detail, keyword)
        if (moreItems.size > 0) {
            readMoreFrame.visibility = View.VISIBLE
        } else {
            readMoreFrame.visibility = View.GONE
        }
    }

    /**
     * Only the list's size is used. A non-empty list shows the header, border and list. An empty
     * one hides only the header, leaving the border and list as they were, which is hidden unless
     * an earlier call showed them.
     */
    fun setTopicItems(relatedItems: List<ListItem>) {
        Timber.d("ArticleUI setTopic size: %s", relatedItems.size)


        if(relatedItems.size > 0 ){
            topicTitle.visibility = View.VISIBLE
            topicRecycler.visibility = View.VISIBLE
            topicTitleBorder.visibility = View.VISIBLE
        }else {
            topicTitle.visibility = View.GONE
        }

    }

    /**
     * With no vendor image, the banner is hidden and the vendor name is shown as text. Otherwise
     * the banner is loaded, resized to the banner resource dimensions with centerInside, and a
     * failed load falls back to the name. The Target is kept in the tag for the same
     * weak-reference reason as in setImage.
     */
    fun setSource(vender: Vender) {

        if(vender.image == null){
            sourceBanner.visibility = View.GONE
            sourceText.text = vender.name
        }else{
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

            sourceBanner.tag = target
            Picasso.get().load(vender.image)
                    .apply {
                        resize(AppResources.getInteger(R.integer.article_banner_width), AppResources.getInteger(R.integer.article_banner_height))
                        centerInside()
                    }.into(sourceBanner.tag as Target)
        }
    }

    fun hideReadMore() {
        readMoreFrame.visibility = View.GONE
    }

    /**
     * FloatingActionButton show and hide animate the change. The safe call makes this a no-op
     * before createView has built the button.
     */
    fun updateFloatingButton(visible: Boolean) {
        if (visible) {
            floatingButton?.show()
        } else {
            floatingButton?.hide()
        }
    }
}
