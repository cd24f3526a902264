/*
 * Builds the weather forecast screen with Anko's layout DSL and fills it from weather data.
 * createView must run first: it creates both adapters and assigns every lateinit view field that
 * bindWeatherDetail and setWeatherArticle later write into. bindWeatherDetail fills today's panel,
 * loads its icon through Picasso, reveals the panel and hands the hourly and daily lists to the
 * two RecyclerView adapters. setWeatherArticle shows a single article row, picks between the
 * article thumbnail, a vender logo or a placeholder image, and routes taps to the callback. The
 * article row, the today panel and their borders all start GONE and become visible only through
 * these two methods; the offline banner is never shown here and is exposed as the public network
 * field.
 */
package com.linecorp.livedoornews.app.weather

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.transform.RoundedTransformation
import app.list.listener.FeatureArticleActions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.KeywordItem
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.config.weather.WeatherConfigActivity
import com.linecorp.livedoornews.data.WeatherArticle
import com.linecorp.livedoornews.data.WeatherDay
import com.linecorp.livedoornews.data.WeatherDetail
import com.linecorp.livedoornews.data.WeatherHour
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.TextUtility
import com.linecorp.livedoornews.utils.WeatherUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.text.Normalizer
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.collapsingToolbarLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.margin
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Anko component for WeatherForecastActivity. context is used to build the adapters and to look up
 * drawables. callback may be null, in which case a tap on the article row only logs analytics and
 * opens nothing.
 */
class WeatherView (private val context: Context, val callback: FeatureArticleActions?)
    : AnkoComponent<WeatherForecastActivity> {
    /**
     * Set in createView from dp values and measured in pixels; used by setWeatherArticle for
     * rounded thumbnails and placeholders, so it stays 0 until createView has run.
     */
    private var cornerRadius: Int = 0
    /**
     * Thumbnail size in pixels from integer resources, passed to RoundedTransformation; 0 before
     * createView.
     */
    private var thumbWidth: Int = 0
    private var thumbHeight: Int = 0
    /**
     * Bottom banner holding the disconnected-internet text; it starts GONE and nothing in this
     * class changes its visibility.
     */
    lateinit var network: TextView
    /**
     * Debounce flag for article taps. It is a field, so it survives repeated setWeatherArticle
     * calls and is shared by every click listener installed on articleFrame.
     */
    private var pendingLoad = false

    /**
     * Both adapters are created at the start of createView, before the recyclerView blocks assign
     * them.
     */
    private lateinit var dailyAdapter: DailyAdapter
    private lateinit var weeklyAdapter: WeeklyAdapter
    /**
     * Assigned twice in createView, so once createView returns it holds the weekly list's vertical
     * manager, not the daily list's horizontal one.
     */
    lateinit var lm: LinearLayoutManager

    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var toolbar: Toolbar
    lateinit var toolbarText: TextView

    private lateinit var articleFrame: LinearLayout
    private lateinit var articleThumbnail: ImageView
    private lateinit var venderContainer: LinearLayout
    private lateinit var venderImg: ImageView
    private lateinit var articleText: TextView
    private lateinit var articleBoarder: View

    private lateinit var todayFrame: LinearLayout
    private lateinit var todayIcon: ImageView
    private lateinit var todayWeatherLabel: TextView
    private lateinit var todayHighTemp: TextView
    private lateinit var todayLowTemp: TextView
    private lateinit var todayRainyPer: TextView
    private lateinit var todayBoarder: View

    private lateinit var dailyList: RecyclerView
    private lateinit var weeklyList: RecyclerView

    /**
     * Builds the whole hierarchy: an app bar with a fixed toolbar on top, then a column below it
     * holding the article row, today panel, hourly list and weekly list, plus an overlaid offline
     * banner. Most sizes come from integer resources, converted from dp or pt by DisplayHelper.
     */
    override fun createView(ui: AnkoContext<WeatherForecastActivity>): CoordinatorLayout {
        dailyAdapter = DailyAdapter(context)
        weeklyAdapter = WeeklyAdapter(context)

        return ui.coordinatorLayout {

            // These pixel values are computed inside the root block, before any child that might
            // need them is built.
            cornerRadius = DisplayHelper.convertDPtoPX(4)
            thumbWidth = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_article_thumb_width))
            thumbHeight = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_article_thumb_height))
            coordinatorLayout = this

            // White app bar whose collapsing layout uses SCROLL_FLAG_EXIT_UNTIL_COLLAPSED with a
            // height of exactly one toolbar.
            appBarLayout {
                backgroundColorResource = R.color.ldnWhite

                collapsingToolbarLayout {

                    toolbar = toolbar {
                        backgroundColorResource = R.color.ldnWhite

                        relativeLayout {
                            toolbarText = textView {
                                textSize = DisplayHelper.convertPTtoDP(AppResources.getInteger(R.integer.weather_toolbar_text_size)).toFloat()
                                // Opens WeatherConfigActivity for a result with request code 8902.
                                // The cast requires the view's context to be an LDNActivity, or it
                                // throws ClassCastException.
                                onClick {
                                    val parentActivity = this@textView.context as LDNActivity
                                    parentActivity.startActivityForResult(Intent(parentActivity, WeatherConfigActivity::class.java), 8902)
                                }
                            }.lparams {
                                width = wrapContent
                                height = wrapContent
                                // Sets the gravity of the parent RelativeLayout, not a layout
                                // param of the text, so the title is centred inside the toolbar's
                                // content area.
                                this@relativeLayout.gravity = Gravity.CENTER
                            }
                        }.lparams {
                            rightMargin = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_toolbar_right_margin))
                            width = matchParent
                            height = matchParent
                        }

                    }.lparams {
                        // COLLAPSE_MODE_OFF makes the toolbar move with the collapsing layout
                        // instead of pinning or scrolling at a different rate.
                        collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF
                        width = matchParent
                        height = matchParent
                    }

                    // One-dp divider lines at the top and bottom edges of the toolbar area.
                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams {
                        gravity = Gravity.TOP
                        width = matchParent
                        height = DisplayHelper.convertDPtoPX(1)
                    }

                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams {
                        gravity = Gravity.BOTTOM
                        width = matchParent
                        height = DisplayHelper.convertDPtoPX(1)
                    }
                }.lparams {
                    width = matchParent
                    height = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.tool_bar_height))
                    scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                }

            }.lparams(width = matchParent, height = wrapContent)

            // Content area below the app bar; the ScrollingViewBehavior set in its lparams places
            // it under the app bar and links the two when scrolling.
            relativeLayout {

                // Vertical column in this order: article row, its border, today panel, its border,
                // hourly list, a divider, then the weekly list filling the remaining height.
                linearLayout {
                    orientation = LinearLayout.VERTICAL

                    // Article row, hidden until setWeatherArticle succeeds. The ripple background
                    // gives tap feedback. weightSum 1, together with the text's weight of 1, gives
                    // the title all width left over by the image slot and the arrow.
                    articleFrame = linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER
                        visibility = View.GONE
                        setPadding(DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_cell_side_margin)),
                                DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_article_vertical_padding)),
                                DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_cell_side_margin)),
                                DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_article_vertical_padding)))
                        weightSum = 1f
                        backgroundResource = R.drawable.ripple_bg

                        // Starts with the mask drawable. It is 105x70 dp, the same as
                        // venderContainer, so either one fills the same slot when the other is
                        // hidden.
                        articleThumbnail = imageView {

                            scaleType = ImageView.ScaleType.FIT_XY
                            setImageResource(R.drawable.mask)

                        }.lparams {
                            width = DisplayHelper.convertDPtoPX(105)
                            height = DisplayHelper.convertDPtoPX(70)
                        }

                        // Bordered box used in place of the thumbnail when only a vender logo is
                        // available; its background comes from createVenderBackground.
                        venderContainer = verticalLayout {
                            background = createVenderBackground(ui.ctx)
                            leftPadding = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.article_row_vender_padding))
                            rightPadding = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.article_row_vender_padding))

                            venderImg = imageView {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                            }.lparams {
                                width = matchParent
                                height = matchParent
                                gravity = Gravity.CENTER
                            }
                        }.lparams {
                            width = DisplayHelper.convertDPtoPX(105)
                            height = DisplayHelper.convertDPtoPX(70)
                        }

                        // Bold title of up to three lines, ellipsized at the end. With a spacing
                        // multiplier of 0, the line spacing comes from the added pixel amount
                        // alone, not from the font height.
                        articleText = textView {
                            gravity = Gravity.CENTER_VERTICAL
                            textSize = DisplayHelper.convertPTtoDP(AppResources.getInteger(R.integer.weather_article_text_size)).toFloat()
                            ellipsize = TextUtils.TruncateAt.END
                            typeface = Typeface.DEFAULT_BOLD
                            maxLines = 3
                            setLineSpacing(DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_article_text_line_height)).toFloat(), 0f)
                        }.lparams {
                            weight = 1f
                            height = matchParent
                            horizontalMargin = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_article_text_side_margin))
                        }

                        // Forward arrow pinned to the end of the row, vertically centred.
                        relativeLayout {
                            gravity = Gravity.CENTER_VERTICAL

                            imageView {
                                imageResource = R.drawable.ic_action_forward_button
                            }.lparams {
                                height = wrapContent
                                width = wrapContent
                            }
                        }.lparams {
                            height = matchParent
                            width = wrapContent
                            gravity = Gravity.END
                        }

                    }.lparams {
                        width = matchParent
                        height = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_article_cell_height))
                    }

                    // Divider under the article row; shown only together with the row.
                    articleBoarder = view {

                        backgroundResource = R.color.ldnBorderGray
                        visibility = View.GONE

                    }.lparams {
                        width = matchParent
                        height = DisplayHelper.convertDPtoPX(1)
                    }

                    // Today panel with a fixed height, hidden until bindWeatherDetail runs.
                    todayFrame = linearLayout {
                        orientation = LinearLayout.VERTICAL

                        visibility = View.GONE

                        minimumHeight = wrapContent

                        // With weight 1, the icon takes whatever height the label and the
                        // temperature row leave in the fixed-height panel, and never less than 100
                        // dp. It is hidden if the Picasso load fails.
                        todayIcon = imageView {

                            scaleType = ImageView.ScaleType.FIT_CENTER
                            minimumHeight = DisplayHelper.convertDPtoPX(100)

                        }.lparams {
                            width = matchParent
                            weight = 1f
                            gravity = Gravity.CENTER_HORIZONTAL
                            bottomMargin = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_today_sub_margin))
                        }

                        todayWeatherLabel = textView {
                            gravity = Gravity.CENTER
                            textSize = DisplayHelper.convertPTtoDP(AppResources.getInteger(R.integer.weather_today_text_size)).toFloat()
                            typeface = Typeface.DEFAULT_BOLD
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            bottomMargin = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_today_sub_margin))
                        }

                        // Centred row showing chance of rain, high temperature and low
                        // temperature, each in its own colour and separated by resource margins.
                        linearLayout {

                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.CENTER

                            todayRainyPer = textView {
                                textColor = AppResources.getColor(R.color.rainy_text)
                                textSize = DisplayHelper.convertPTtoDP(AppResources.getInteger(R.integer.weather_today_text_size)).toFloat()
                                typeface = Typeface.DEFAULT_BOLD
                            }.lparams {
                                rightMargin = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_rain_space))
                            }

                            todayHighTemp = textView {
                                textColor = AppResources.getColor(R.color.high_temp_text)
                                textSize = DisplayHelper.convertPTtoDP(AppResources.getInteger(R.integer.weather_today_sub_text_size)).toFloat()
                                typeface = Typeface.DEFAULT_BOLD
                            }.lparams {
                                rightMargin = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_temp_space))
                            }

                            todayLowTemp = textView {
                                textColor = AppResources.getColor(R.color.low_temp_text)
                                textSize = DisplayHelper.convertPTtoDP(AppResources.getInteger(R.integer.weather_today_sub_text_size)).toFloat()
                                typeface = Typeface.DEFAULT_BOLD
                            }
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                        }

                    }.lparams {
                        width = matchParent
                        height = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_today_height))
                        margin = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_today_margin))
                    }

                    todayBoarder = view {

                        backgroundResource = R.color.ldnBorderGray
                        visibility = View.GONE

                    }.lparams {
                        width = matchParent
                        height = DisplayHelper.convertDPtoPX(1)
                    }

                    // Horizontal hourly list with a fixed resource height and equal top and bottom
                    // margins.
                    dailyList = recyclerView {

                        lm = LinearLayoutManager(ui.ctx)
                        lm.orientation = LinearLayoutManager.HORIZONTAL
                        layoutManager = lm
                        adapter = dailyAdapter

                    }.lparams {
                        width = matchParent
                        height = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_daily_cell_height))
                        topMargin = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_daily_cell_vertical_margin))
                        bottomMargin = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.weather_daily_cell_vertical_margin))
                    }

                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams {
                        width = matchParent
                        height = DisplayHelper.convertDPtoPX(1)
                    }

                    // Height 0 with weight 1 makes this wrapper, and so the weekly list, take all
                    // vertical space left in the column.
                    linearLayout {
                        orientation = LinearLayout.VERTICAL

                        weeklyList = recyclerView {

                            lm = LinearLayoutManager(ui.ctx)
                            lm.orientation = LinearLayoutManager.VERTICAL
                            layoutManager = lm
                            adapter = weeklyAdapter

                        }.lparams {
                            width = matchParent
                            height = matchParent
                        }

                    }.lparams {
                        width = matchParent
                        height = 0
                        weight = 1f
                    }

                }.lparams(width = matchParent, height = matchParent)

                // Overlay banner aligned to the bottom of the content area, so it covers the lists
                // instead of pushing them up.
                network = textView {

                    text = AppResources.getString(R.string.information_disconnect_internet)
                    textColorResource = R.color.ldnWhite
                    backgroundResource = R.color.ldnToastBgStatus
                    gravity = Gravity.CENTER_VERTICAL
                    visibility = View.GONE
                    horizontalPadding = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.article_network_text_padding_horizontal))

                }.lparams(width = matchParent, height = DisplayHelper.convertDPtoPX(AppResources.getInteger(R.integer.article_no_network_text_height))) {
                    alignParentBottom()
                }
            }.lparams {
                height = wrapContent
                width = matchParent
                behavior = AppBarLayout.ScrollingViewBehavior()
            }
        }
    }

    /**
     * Requires createView to have run. It fills the labels and starts the asynchronous icon load,
     * then shows the panel and its border at once, and finally replaces both adapters' contents.
     * For example, highTemp 25 and lowTemp 18 display as 25℃ and 18℃.
     */
    fun bindWeatherDetail(weatherDetail: WeatherDetail) {

        // A null name shows as an empty label rather than failing.
        todayWeatherLabel.text = weatherDetail.weatherToday.name ?: ""
        // The chance of rain goes through a format string resource, so its wording and placement
        // come from that resource.
        todayRainyPer.text = AppResources.getFormattedString(R.string.weather_chance_of_rain, weatherDetail.weatherToday.chanceOfRain)
        todayHighTemp.text = "${weatherDetail.weatherToday.highTemp}℃"
        todayLowTemp.text = "${weatherDetail.weatherToday.lowTemp}℃"

        // The request carries the tag PhotoTag, shared with the article image loads, so Picasso
        // can pause or cancel them as a group. Only the callbacks decide whether the icon is
        // visible.
        Picasso.get()
                .load(weatherDetail.weatherToday.iconImage)
                .tag("PhotoTag")
                .into(todayIcon, object : Callback {
                    override fun onSuccess() {
                        todayIcon.visibility = View.VISIBLE
                    }

                    override fun onError(e: Exception?) {
                        todayIcon.visibility = View.GONE
                    }
                })

        // The panel is revealed before the icon load finishes; the icon's own visibility follows
        // later from the callback.
        todayFrame.visibility = View.VISIBLE
        todayBoarder.visibility = View.VISIBLE
        setDailyItems(weatherDetail.weathersDaily)
        setWeeklyItems(weatherDetail.weatherWeekly)
    }

    /**
     * Returns early, leaving the row in its current state, when statusFlg is false or toArticle
     * returns null. Otherwise it marks excluded-vender articles as deleted, sets the title and
     * picks the image, installs a debounced click handler, and then shows the row and its border.
     */
    fun setWeatherArticle(weatherArticle: WeatherArticle) {

        val articleUnder = weatherArticle.articleUnder
        if (!articleUnder.statusFlg) {
            return
        }
        val article = ArticleUtils.toArticle(articleUnder.article) ?: return

        var isDeleted = false
        // Deleted when the vender id, converted with toInt, is in ArticleUtils.excludedVenderIds
        // and the vender name differs from the vender_blogos string. For example, id 12 with 12 in
        // the list and any other name marks the article deleted.
        if (!ArticleUtils.excludedVenderIds.filter { venderId ->
                    articleUnder.vender != null && articleUnder.vender?.id != null && venderId == articleUnder.vender?.id?.toInt()
                }.isEmpty()
                && articleUnder.vender?.name != AppResources.getString(R.string.vender_blogos)) {
            isDeleted = true
            // The deleted notice is passed to prependTextIfMissing for the title. A null title is
            // treated as an empty string.
            article.title = TextUtility.instance.prependTextIfMissing(article.title
                    ?: "", AppResources.getString(R.string.information_delete_article_title))
        }


        // The title is NFC-normalized before HTML parsing, so the composed characters render as
        // single glyphs. FROM_HTML_MODE_LEGACY needs API 24 or later.
        articleText.text = Html.fromHtml(Normalizer.normalize(article.title, Normalizer.Form.NFC), Html.FROM_HTML_MODE_LEGACY)
        // Articles already read are dimmed to 35% opacity.
        articleText.alpha = if (article.alreadyRead) 0.35f else 1.0f
        // INVISIBLE keeps both image slots' space reserved while the branches below decide which
        // one to show.
        articleThumbnail.visibility = View.INVISIBLE
        venderContainer.visibility = View.INVISIBLE
        // Because the tag is set from thumbURL just above, the else-if test below holds whenever
        // the article is not deleted.
        articleThumbnail.tag = article.thumbURL
        // Deleted articles show the plain mask drawable and start no download.
        if (isDeleted) {
            venderContainer.visibility = View.GONE
            venderImg.visibility = View.GONE
            articleThumbnail.visibility = View.VISIBLE
            articleThumbnail.setImageDrawable(AppResources.getDrawable(context, R.drawable.mask))
        } else if (articleThumbnail.tag == article.thumbURL) {
            articleThumbnail.visibility = View.VISIBLE
            venderContainer.visibility = View.GONE
            // With a non-blank thumbnail URL, both vender views are hidden. DownloadCache receives
            // the rounded transformation, the vender image URL and views, the dummy360 placeholder
            // and the PhotoTag tag.
            if (!article.thumbURL.isNullOrBlank()) {

                venderContainer.visibility = View.GONE
                venderImg.visibility = View.GONE
                articleThumbnail.visibility = View.VISIBLE

                // The corner radius and size are in pixels; a missing categoryId is passed as 0.
                val transformation = RoundedTransformation(cornerRadius.toFloat(), 0f, thumbWidth, thumbHeight, article.categoryId
                        ?: 0)
                DownloadCache.loadImage(articleThumbnail, article.thumbURL, transformation, venderImg, articleUnder.vender?.image, venderContainer, R.drawable.dummy360, "PhotoTag")
            } else {

                // With no thumbnail URL, the vender logo is tried. On success the logo box
                // replaces the thumbnail; on failure the thumbnail slot shows a rounded dummy360
                // bitmap instead.
                if (articleUnder.vender?.image != null) {
                    Picasso.get()
                            .load(articleUnder.vender?.image)
                            .error(R.drawable.dummy360)
                            .tag("PhotoTag")
                            .into(venderImg, object : Callback {
                                override fun onSuccess() {
                                    articleThumbnail.visibility = View.GONE
                                    venderContainer.visibility = View.VISIBLE
                                    venderImg.visibility = View.VISIBLE
                                }

                                override fun onError(e: Exception?) {

                                    venderContainer.visibility = View.GONE
                                    venderImg.visibility = View.GONE
                                    articleThumbnail.visibility = View.VISIBLE
                                    articleThumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, cornerRadius))
                                }
                            })
                } else {
                    // With neither a thumbnail nor a logo URL, the rounded dummy360 placeholder is
                    // shown directly.
                    venderContainer.visibility = View.GONE
                    venderImg.visibility = View.GONE
                    articleThumbnail.visibility = View.VISIBLE
                    articleThumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, cornerRadius))
                }
            }
        }

        // Each call replaces the listener, so a tap always acts on the article from the latest
        // successful call.
        articleFrame.onClick {
            // Ignore further taps for 1.5 seconds after one is handled
            if (!pendingLoad) {
                // Taps within 1.5 seconds are ignored. The no-argument Handler posts the reset to
                // the looper of the thread that handled the click.
                pendingLoad = true
                Handler().postDelayed({ pendingLoad = false }, 1500)

                val location = WeatherUtils.getLocation()
                // The tap is tracked only when WeatherUtils returns a location; the article still
                // opens without one.
                location?.let { AnalyticsLogger.EventTracker.trackWeatherArticleTap(location.pinpointCode, location.point, article, articleUnder.vender) }

                // The vender_blogos text is used as a regex pattern. If a vender name contains a
                // match, blogosVender is the matched text; otherwise it is the whole name, or null
                // when there is no vender.
                val blogosRegex = Regex(AppResources.getString(R.string.vender_blogos))
                val blogosVender = articleUnder.vender?.name?.let { blogosRegex.find(it) }?.value
                        ?: articleUnder.vender?.name
                // When the pattern matches its own literal text, any vender name containing that
                // text goes to openArticle. All other names, and a null vender, go to
                // openArticleFromKeyword with an empty string and KeywordItem(null).
                if (blogosVender == AppResources.getString(R.string.vender_blogos)) {
                    callback?.openArticle(article, 0, true, articleUnder.vender, null, 0)
                } else {
                    callback?.openArticleFromKeyword(article, 0, true, articleUnder.vender, "", 0, KeywordItem(null))
                }
            }
        }

        // The row and its border are revealed only after the title, image and click handler are in
        // place.
        articleFrame.visibility = View.VISIBLE
        articleBoarder.visibility = View.VISIBLE
    }

    /**
     * Wraps each WeatherHour in a DailyItem, keeping the original order, and replaces the daily
     * adapter's contents. An empty input clears the list.
     */
    private fun setDailyItems(itemDatas: List<WeatherHour>) {

        val items = mutableListOf<DailyAdapter.HourItem>()
        itemDatas.forEach({
            items.add(DailyAdapter.DailyItem(it))
        })

        dailyAdapter.updateItems(items)
    }

    /**
     * Wraps each WeatherDay in a WeeklyItem, keeping the original order, and replaces the weekly
     * adapter's contents.
     */
    private fun setWeeklyItems(itemDatas: List<WeatherDay>) {

        val items = mutableListOf<WeeklyAdapter.DayItem>()
        itemDatas.forEach({
            items.add(WeeklyAdapter.WeeklyItem(it))
        })

        weeklyAdapter.updateItems(items)
    }

    /**
     * Rounded rectangle with a 1-pixel stroke in the listRowFrameVendor colour. The radius of 6
     * and the stroke width are raw pixels, not dp, so they do not scale with screen density.
     */
    private fun createVenderBackground(context: Context): GradientDrawable {
        val circleDrawable = GradientDrawable()
        circleDrawable.shape = GradientDrawable.RECTANGLE
        circleDrawable.cornerRadius = 6f
        circleDrawable.setStroke(1, ContextCompat.getColor(context, R.color.listRowFrameVendor))

        return circleDrawable
    }
}
