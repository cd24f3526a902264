/*
 * Builds one list cell with Anko that shows a followed keyword or blog with a single article: a
 * 16:9 thumbnail, a round icon, the name, a relative posting time and up to three lines of article
 * title. createView must run first because it assigns the lateinit views, and bind then fills them
 * from a KeywordAndBlogArticles, taking the keyword or blog path depending on which id is null.
 * Both paths dim the text when the article appears in ApiCache.history. Images load through
 * Picasso, and a blank URL or a failed load is replaced by a drawable chosen by the
 * "keyword"/"blog" type string. Clicks on the cell and on the icon read the item and position
 * stored by the last bind and pass them to the optional listeners, so bind must precede any click.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID

import app.image.transform.RoundedTransformation
import app.list.listener.BlogItemListener
import app.list.listener.FeatureArticleActions
import app.list.listener.KeywordListener

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.BlogItemData
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.data.KeywordAndBlogArticles
import com.linecorp.livedoornews.utils.ArticleStore as ApiCache
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * アーティクルとキーワードまたはアーティクルとブログのアイテムをまとめるcell
 * このcellをboundすることでキーワードまたはブログの情報と、その最新の記事一つの情報を表示することができる
 */
class FollowedKeywordAndBlogArticlesOutlineCellUI(context: Context,
                                                  private val actionHandler: FeatureArticleActions? = null,
                                                  private val blogListener: BlogItemListener? = null,
                                                  private val keywordListener: KeywordListener? = null) : AnkoComponent<Context> {

    /**
     * Assigned only inside createView; reading any of these views before createView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var thumbnailImage: ImageView
    private lateinit var iconImage: ImageView
    private lateinit var backgroundBlogIcon: ConstraintLayout
    private lateinit var keywordTitle: TextView
    private lateinit var postingTime: TextView
    private lateinit var articleTitle: TextView
    /**
     * Item from the most recent bind, read later by both click handlers.
     */
    private lateinit var followkeywordAndBlogAticles: KeywordAndBlogArticles
    private lateinit var thumbnailConstraint: ConstraintLayout
    private lateinit var titleConstraintLayout: ConstraintLayout
    /**
     * Position given to bind, forwarded unchanged to every listener callback.
     */
    private var cellPosition: Int = 0
    /**
     * Set from outside this class and passed to openArticleFromKeyword and openFeature; it stays 0
     * unless a caller assigns it.
     */
    var cellIndex: Int = 0

    /**
     * Side length in dp shared by the icon, its background circle and the icon resize calls,
     * converted to pixels through DisplayHelper.converter.dp.
     */
    private val iconSize = 40
    /**
     * Used as Paint.strokeWidth for the oval backgrounds, so it is in pixels, not dp.
     */
    private val strokeWidth = 5

    /**
     * Blog path: unlike the keyword path, only the article id is checked for visited state.
     */
    private fun bindBlogArticle(articles: KeywordAndBlogArticles) {

        // highlightVisited runs only when an article is present; with a feature alone the alpha
        // values are not reset here.
        if (articles.articles.article != null) {
            highlightVisited(articles.articles.article!!.id)
        }
        articles.blog?.let {
            keywordTitle.text = it.title
            // A null icon URL becomes "", which loadIcon treats as blank and answers with the
            // placeholder icon.
            loadIcon(it.blogIcon ?: "", "blog")
        }

        articles.articles.apply {
            this.article?.let {
                articleTitle.text = it.title
                loadThumbnail(it.thumbURL ?: "", "blog")
            }
            // Runs after the article block, so when both exist the feature's title and thumbnail
            // replace the article's.
            this.feature?.let {
                articleTitle.text = it.title
                loadThumbnail(it.thumbURL ?: "", "blog")
            }

            // With a ParsePosition, parse returns null instead of throwing; the 0L fallback then
            // lands in the date branch of formatRelativeTime and prints the epoch date in the
            // device time zone.
            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(registeredTopicTime, ParsePosition(0))
            val unixTime = date?.time ?: 0L
            postingTime.text = formatRelativeTime(unixTime)
        }
    }

    /**
     * Turns a millisecond timestamp into a Japanese relative label by truncating division; abs
     * means a future time also counts as elapsed. Example: 90,000 ms is not under 60,000 but is
     * under 3,600,000, so 90000 / 60000 = 1 gives "1分前".
     */
    private fun formatRelativeTime(unixTime: Long): String {
        // 投稿日時からの時間の差
        val elapsedTime = Math.abs(System.currentTimeMillis() - unixTime)

        // Thresholds are one minute, one hour, one day and seven days in milliseconds, tested in
        // increasing order so the first match wins.
        return when {
            elapsedTime < 60000L ->
            {
                "${ (elapsedTime / 1000) }秒前"
            }

            elapsedTime < 3600000L ->
            {
                "${ (elapsedTime / 60000) }分前"
            }

            elapsedTime < 86400000L ->
            {
                "${ (elapsedTime / 3600000) }時間前"
            }

            // Example: three days is 259,200,000 ms, giving 259200000 / 86400000 = 3, shown as
            // "3日前"; seven days or more goes to the date format.
            elapsedTime < 604800000L ->
            {
                "${ (elapsedTime / 86400000) }日前"
            }

            else ->
            {
                // Formats the original timestamp, not the elapsed time, in the default time zone.
                SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(Date(unixTime))
            }
        }
    }

    /**
     * Keyword path: both the article and the feature can decide the visited state.
     */
    private fun bindKeywordArticle(articles: KeywordAndBlogArticles) {


        if (articles.articles.article != null) {
            highlightVisited(articles.articles.article!!.id)
        }
        // The feature is checked only when there is no article or the article was not visited
        // (alpha still 1f). Because highlightVisited first resets alpha to 1f, this order keeps a
        // visited article's 0.35f from being undone by the feature's check. Example: visited
        // article gives 0.35f and the feature is skipped; unvisited article leaves 1f and the
        // feature may dim the text.
        if (articles.articles.feature != null && (articles.articles.article == null || keywordTitle.alpha == 1f)) {
            highlightVisited(articles.articles.feature!!.id)
        }

        // When keyword is null, the name and icon are left as they were.
        articles.keyword?.apply {
            keywordTitle.text = this.keyword
            loadIcon(this.keywordIcon ?: "", "keyword")
        }

        articles.articles.apply {
            this.article?.let {
                articleTitle.text = it.title
                // Keyword articles take their thumbnail from image?.url, while features on both
                // paths use thumbURL.
                loadThumbnail(it.image?.url ?: "", "keyword")
            }
            this.feature?.let {
                articleTitle.text = it.title
                loadThumbnail(it.thumbURL ?: "", "keyword")
            }

            // The "Z" pattern letter matches RFC 822 offsets such as +0900. Text it can't read gives
            // a null date, which the 0L fallback covers.
            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(registeredTopicTime, ParsePosition(0))
            val unixTime = date?.time ?: 0L
            postingTime.text = formatRelativeTime(unixTime)

        }
    }

    /**
     * Both branches share one RoundedTransformation sized from the dp-converted thumbnail
     * resources. A URL is resized to the transformation's width and height, center-cropped at
     * computeGravity, and sent to ThumbnailErrorCallback on failure. type picks the placeholder:
     * "keyword" gives dummy360 and any other value gives blog_dummy_120.
     */
    private fun loadThumbnail(thumbURL: String, type: String) {
        val transformation =
                RoundedTransformation(DisplayHelper.converter.dp(8).toFloat(),
                                      0f,
                                      DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_thumbnail_width_maxsize)),
                                      DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_thumbnail_height_maxsize)),
                                      0)
        // isBlank counts "" and whitespace-only text as missing, so the "" fallbacks from the bind
        // methods reach the placeholder branch.
        if (!thumbURL.isBlank()) {
            Picasso.get()
                    .load(thumbURL)
                    .apply {
                        resize(transformation.width.toInt(), transformation.height.toInt())
                        centerCrop(transformation.computeGravity())
                        transform(transformation)
                        // The callback keeps a reference to this cell so that on error it can
                        // write the placeholder into thumbnailImage.
                        into(thumbnailImage, ThumbnailErrorCallback(type, transformation, this@FollowedKeywordAndBlogArticlesOutlineCellUI))
                    }
        } else {
            Picasso.get()
                    .load(when (type) {
                           "keyword" ->
                           {
                               R.drawable.dummy360
                           }
                           else ->
                           {
                               R.drawable.blog_dummy_120
                           }
                       })
                    .apply {
                        // Placeholder branch: resizes straight from the same integer resources and
                        // does no centerCrop before the shared transformation.
                        resize(DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_thumbnail_width_maxsize)),
                          DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_thumbnail_height_maxsize)))
                        transform(transformation)
                        into(thumbnailImage)
                    }
        }
    }

    /**
     * @param item 表示したいアーティクルとキーワードの集合
     * @param position cellの位置、cellの上か下か、など
     */
    fun bind(item: KeywordAndBlogArticles, position: Int) {
        // Stored before binding so the click handlers act on this item and position.
        followkeywordAndBlogAticles = item
        cellPosition = position
        // Keyword path when the blog id is null, blog path when the keyword id is null. If both
        // ids are null, both run, keyword first; if both are set, neither runs.
        if (item.blog?.id == null) {
            bindKeywordArticle(item)
        }
        if (item.keyword?.keywordId == null) {
            bindBlogArticle(item)
        }
    }

    /**
     * ブログのアイコンか、キーワードのアイコンをロードする
     *
     * @param iconURL iconのurl
     * @param type "blog" or "keyword"
     */
    private fun loadIcon(iconURL: String, type: String) {
        // Keyword icons are stretched with FIT_XY, while blog icons use CENTER_INSIDE.
        iconImage.apply {
            this.scaleType = if (type == "keyword") ImageView.ScaleType.FIT_XY else ImageView.ScaleType.CENTER_INSIDE
        }

        // Built once and shared by the URL load and the fallback, so both get the same corner
        // rounding.
        val transformation =
                RoundedCornersTransformation(DisplayHelper.converter.dp(iconSize),
                    0)
        if (iconURL.isBlank()) {
            //iconURLが空のときはダミーアイコンを表示
            loadFallbackIcon(type, transformation, iconImage)
        } else {
            //画像をロードし、エラーの場合にfallbackIconをロードする
            backgroundBlogIcon.visibility = View.INVISIBLE
            Picasso.get()
                    .load(iconURL)
                    .apply {
                        resize(DisplayHelper.converter.dp(iconSize), DisplayHelper.converter.dp(iconSize))
                        centerCrop()
                        transform(transformation)
                        into(iconImage, object : Callback {
                            // A failed load goes to the same fallback as a blank URL, which also
                            // sets the background circle's visibility.
                            override fun onError(e: Exception?) = loadFallbackIcon(type, transformation, iconImage)
                            override fun onSuccess() = Unit
                        })
                    }
        }
    }

    /**
     * Resets the three texts to full opacity, then scans all of ApiCache.history and dims them to
     * 0.35f if any entry's article or feature id equals id. An empty history leaves them at 1f.
     * bindKeywordArticle reads keywordTitle.alpha afterwards as a visited flag, so 1f and 0.35f
     * must stay distinct.
     */
    private fun highlightVisited(id: Int) {
        keywordTitle.alpha = 1f
        postingTime.alpha = 1f
        articleTitle.alpha = 1f
        ApiCache.history.forEach {
            if (it.article?.id == id || it.feature?.id == id) {
                keywordTitle.alpha = 0.35f
                postingTime.alpha = 0.35f
                articleTitle.alpha = 0.35f
            }
        }
    }

    /**
     * Keyword: hides the background circle and loads the square dummy, center-cropped to icon
     * size. Blog: shows the circle and loads blog_dummy_120 without resizing. Both finish with the
     * caller's transformation.
     */
    private fun loadFallbackIcon(type: String, transformation: RoundedCornersTransformation, view: ImageView) {
        val request = if (type == "keyword") {
            backgroundBlogIcon.visibility = View.GONE
            Picasso.get()
                    .load(R.drawable.dummy_sqare)
                    .apply {
                        resize(DisplayHelper.converter.dp(iconSize), DisplayHelper.converter.dp(iconSize))
                        centerCrop()
                    }
        } else {
            backgroundBlogIcon.visibility = View.VISIBLE
            Picasso.get()
                    .load(R.drawable.blog_dummy_120)
        }
        request.transform(transformation).into(view)
    }

    /**
     * Builds the view tree and assigns every lateinit view, so it must run before bind. Siblings
     * are placed by ids from generateViewId, and each id is set before a later view's lparams
     * refers to it.
     */
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        constraintLayout {
            backgroundResource = R.color.ldnWhite
            // A blog with an id opens the whole item in the in-app browser. A keyword with an id
            // opens its article, its feature, or both in turn when both are present.
            onClick {
                followkeywordAndBlogAticles.apply {
                    this.blog?.id?.let {
                        val articleData = followkeywordAndBlogAticles.articles
                        actionHandler?.openInAppBrowser(followkeywordAndBlogAticles,
                                                                 cellPosition,
                                                                 true, articleData.vender)

                    }
                    this.keyword?.keywordId?.let {
                        val articlesData = followkeywordAndBlogAticles.articles
                        articlesData.article?.let { articleData ->
                            followkeywordAndBlogAticles.keyword?.let { keywordItem ->
                                actionHandler?.openArticleFromKeyword(articleData,
                                                                      cellPosition,
                                                                      true, articlesData.vender,
                                                                      "",
                                                                      cellIndex,
                                                                      keywordItem)
                            }
                        }
                        articlesData.feature?.let { featureObject ->
                            actionHandler?.openFeature(featureObject,
                                                       cellPosition,
                                                       articlesData.vender,
                                                       cellIndex,
                                                       "")
                        }
                    }
                }
            }

            //サムネイル
            thumbnailConstraint = constraintLayout {
                // The id is needed here because the icon background, icon and title row all
                // constrain topToBottom to it.
                id = View.generateViewId()
                imageView {
                    id = View.generateViewId()
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }.lparams(width = matchParent, height = matchParent).also {
                    thumbnailImage = it
                }
            }
                    .lparams(width = matchParent, height = 0) {
                        marginStart = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_whole_space_margin))
                        topMargin = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_whole_space_margin))
                        marginEnd = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_whole_space_margin))
                        startToStart = PARENT_ID
                        topToTop = PARENT_ID
                        endToEnd = PARENT_ID
                        dimensionRatio = "16:9"
                    }


            //ブログ/キーワードアイコンの背景
            constraintLayout {
                // Filled oval in blog_icon_background, shown behind blog icons and hidden for
                // keyword fallbacks.
                background = ShapeDrawable(OvalShape()).apply {
                    paint.color = resources.getColor(R.color.blog_icon_background, context.theme)
                    paint.style = Paint.Style.FILL
                    paint.strokeWidth = strokeWidth.toFloat()
                }

            }.lparams {
                width = DisplayHelper.converter.dp(iconSize)
                height = DisplayHelper.converter.dp(iconSize)
                topMargin = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_thumbnail_bottom_margin))
                marginStart = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_whole_space_margin))
                startToStart = PARENT_ID
                topToBottom = thumbnailConstraint.id
            }.also {
                backgroundBlogIcon = it
            }

            //ブログ/キーワードアイコン
            imageView {
                id = View.generateViewId()
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.CENTER_INSIDE

                backgroundResource = R.drawable.bg_cell
                padding = dip(2)

                background = ShapeDrawable(OvalShape()).apply {
                    paint.color = AppResources.getColor(R.color.ldnBorderGray)
                    paint.style = Paint.Style.STROKE
                    paint.strokeWidth = strokeWidth.toFloat()
                }


                // Clips the icon's content to the outline of its OvalShape background, so the
                // image is shown inside a circle.
                clipToOutline = true
                onClick {
                    // Both a BlogItemData and a Keyword are built with 0/"" defaults, but each is
                    // sent only when its own id is non-null. The blog goes to onBlogItemMoved and
                    // the keyword to onClickMoveKeyword with "followIcon".
                    val id = followkeywordAndBlogAticles.blog?.id ?: 0

                    val blogData = BlogItemData(id,
                                                followkeywordAndBlogAticles.blog?.title ?: "",
                                                followkeywordAndBlogAticles.blog?.blogIcon ?: "",
                                                followkeywordAndBlogAticles.articles.registeredTopicTime)
                    val keyword = Keyword(followkeywordAndBlogAticles.keyword?.keywordId ?: 0,
                                          followkeywordAndBlogAticles.keyword?.keyword ?: "",
                                          true)
                    followkeywordAndBlogAticles.blog?.id?.let {
                        blogListener?.onBlogItemMoved(blogData,
                                                      cellPosition,
                                                      false)
                    }
                    followkeywordAndBlogAticles.keyword?.keywordId?.let {
                        keywordListener?.onClickMoveKeyword(keyword, cellPosition,
                                                            "followIcon")
                    }
                }
            }.lparams(width = DisplayHelper.converter.dp(iconSize), height = DisplayHelper.converter.dp(iconSize)) {
                topMargin = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_thumbnail_bottom_margin))
                marginStart = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_whole_space_margin))

                startToStart = PARENT_ID
                topToBottom = thumbnailConstraint.id
            }.also {
                iconImage = it
            }


            // キーワード/ブログ名と投稿時間
            titleConstraintLayout = constraintLayout {
                // The id is needed because the article title constrains topToBottom to this row.
                id = View.generateViewId()
                //登録時間
                textView {
                    id = View.generateViewId()
                    text = ""
                    textSize = DisplayHelper.converter.scaledTextSize(10f)
                    textColor = AppResources.getColor(R.color.ldnDeepDarkGray)
                    gravity = Gravity.CENTER_VERTICAL
                }.lparams(width = wrapContent, height = 0) {
                    topToTop = PARENT_ID
                    endToEnd = PARENT_ID
                    bottomToBottom = PARENT_ID
                }.also {
                    postingTime = it
                }

                textView {
                    id = View.generateViewId()
                    typeface = Typeface.DEFAULT_BOLD
                    textSize = DisplayHelper.converter.scaledTextSize(16f)
                    textColor = AppResources.getColor(R.color.follow_article_title)
                    text = ""
                    ellipsize = TextUtils.TruncateAt.END
                    maxLines = 1
                }.lparams(width = 0, height = matchParent) {
                    marginEnd = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_keywordtitle_both_sides_margin))
                    startToStart = PARENT_ID
                    topToTop = PARENT_ID
                    bottomToBottom = PARENT_ID
                    endToStart = postingTime.id
                }.also {
                    keywordTitle = it
                }
            }.lparams(width = 0, height = wrapContent) {
                marginStart = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_keywordtitle_both_sides_margin))
                topMargin = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_thumbnail_bottom_margin))
                marginEnd = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_whole_space_margin))
                startToEnd = iconImage.id
                topToBottom = thumbnailConstraint.id
                endToEnd = PARENT_ID
            }

            //アーティクルタイトル
            textView {
                id = View.generateViewId()
                textSize = DisplayHelper.converter.scaledTextSize(16f)
                textColor = AppResources.getColor(R.color.follow_article_title)
                ellipsize = TextUtils.TruncateAt.END
                // Long titles are cut to three lines with an ending ellipsis.
                maxLines = 3
            }.lparams(width = 0, height = wrapContent) {
                marginStart = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_keywordtitle_both_sides_margin))
                marginEnd = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_whole_space_margin))
                startToEnd = iconImage.id
                topToBottom = titleConstraintLayout.id
                endToEnd = PARENT_ID
            }.also {
                articleTitle = it
            }


            //セルのオーバーレイ
            constraintLayout {
                backgroundResource = R.drawable.bg_cell
                padding = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_whole_space_margin))
            }.lparams(height = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_whole_space_margin))) {
                topToBottom = articleTitle.id
            }
        }
    }


    /**
     * Picasso callback for URL thumbnails. On error it loads the type's placeholder into the
     * cell's thumbnailImage with the same sizes and transformation as the blank-URL branch. As a
     * nested class it reaches the cell only through the explicit reference, yet it can still read
     * the private thumbnailImage.
     */
    class ThumbnailErrorCallback(private val keyword: String,
                                 private val transformation: RoundedTransformation,
                                 private val cell: FollowedKeywordAndBlogArticlesOutlineCellUI) : Callback {
        /**
         * A successful load keeps the fetched image and needs no further work.
         */
        override fun onSuccess() = Unit
        override fun onError(e: Exception?) {
            val request = Picasso.get().load(when (keyword) {
                                 "keyword" -> R.drawable.dummy360
                                 else -> R.drawable.blog_dummy_120
                             })
            request.resize(DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_thumbnail_width_maxsize)),
                      DisplayHelper.converter.dp(AppResources.getInteger(R.integer.follow_screen_thumbnail_height_maxsize)))
            request.transform(transformation)
            request.into(cell.thumbnailImage)
        }
    }
}
