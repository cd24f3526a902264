/*
 * Shows a bottom sheet of actions for a single article or feature. setArguments fills article or
 * feature and vender from the bundle before the view exists. onCreateView then builds
 * ActionDialogUI from the flag fields, reloads the item's favourite and bookmark flags from
 * ArticleStore and passes them to the presenter. The presenter reports taps back through the
 * FeatureArticleActions methods here, which dismiss the sheet and forward to listener, or in
 * history mode log a delete event and call delegate. The flag fields are read only in
 * onCreateView, so they must be set before the sheet is shown.
 */
package app.actiondialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.listener.FeatureArticleActions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import org.jetbrains.anko.AnkoContext

/**
 * 記事・特集のアクションシート
 */
class ArticleActionSheet : BottomSheetDialogFragment(), FeatureArticleActions {

    // region 変数

    private var presenter: ActionDialogUI? = null

    private var rootView: View? = null

    /**
     * Set by setArguments only when the bundle holds a value under key_article; otherwise feature
     * is set instead.
     */
    var article: Article? = null

    var feature: Feature? = null

    var vender: Vender? = null // 引数に無ければnull

    /**
     * Receives forwarded hide, favourite and bookmark actions, always with rank 0.
     */
    var listener: FeatureArticleActions? = null

    /**
     * Copied into the presenter as showAll; like the other flags below, a change after
     * onCreateView has no effect on a sheet already built.
     */
    var editable = true

    var showBookmark = false

    var showFavourite = false

    var trackingEnabled = false // 履歴削除モード用（削除イベントを記録する）

    /**
     * Becomes the presenter's notInterestedEnabled.
     */
    var showLabels= false

    /**
     * Passed to the presenter as its position.
     */
    var scene = 0

    lateinit var screenName: String

    /**
     * Read only by hideArticle and hideFeature in history mode, so it must be assigned before
     * those run with trackingEnabled true.
     */
    lateinit var delegate: ArticleClickListener

    // endregion

    // region Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If context is null, createView is skipped, rootView stays null and onCreateView returns
        // null.
        presenter = ActionDialogUI().apply {
            showAll = editable
            showFavorite = showFavourite
            showBookmark = this@ArticleActionSheet.showBookmark
            historyMode = trackingEnabled
            notInterestedEnabled = showLabels
            context?.let {
                rootView = createView(AnkoContext.create(it, this@ArticleActionSheet))
            }
            listener = this@ArticleActionSheet
            position = scene
        }

        // Store lookups overwrite whatever status came in the arguments; a null status is left
        // untouched.
        article?.let { article ->
            context?.let { context ->
                article.status?.isFavourited = ArticleStore.isFavorite(context, article)
                article.status?.isBookmarked= ArticleStore.isBookmark(context, article)
            }

            presenter?.article = article

            // The presenter is given the status values as they stand once this call returns.
            observeArticleStatuses()

            // With a null status the presenter gets no favourite or bookmark update for an
            // article, while a feature falls back to false below.
            article.status?.run {
                presenter?.updateFavorite(this.isFavourited)
                presenter?.updateBookmark(this.isBookmarked)
            }
        }

        feature?.let { feature ->
            context?.let { context ->
                feature.status?.isFavourited = ArticleStore.isFavorite(context, feature)
                feature.status?.isBookmarked = ArticleStore.isBookmark(context, feature)
            }

            presenter?.feature = feature

            observeFeatureStatuses()

            // Comparing with true maps a null status or flag to false.
            presenter?.updateFavorite(feature.status?.isFavourited == true)
            presenter?.updateBookmark(feature.status?.isBookmarked == true)
        }

        // The presenter's vender is assigned only when one was supplied.
        vender?.let {
            presenter?.vender = it
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // endregion

    // region メソッド

    override fun setArguments(args: Bundle?) {
        when {
            // The bundle must hold an article or a feature; when key_article is empty, the feature
            // value is cast without a null check.
            args?.getSerializable(AppResources.getString(R.string.key_article)) != null -> {
                article = args.getSerializable(AppResources.getString(R.string.key_article)) as Article
            }
            else -> {
                feature = args?.getSerializable(AppResources.getString(R.string.key_feature)) as Feature
            }
        }

        // The type check means a missing or non-Vender value yields null.
        vender = when {
            args?.getSerializable(AppResources.getString(R.string.key_vender)) is Vender -> {
                args.getSerializable(AppResources.getString(R.string.key_vender)) as Vender
            }
            else ->{null}
        }

        super.setArguments(args)
    }

    // endregion

    // region NavigationListener

    override fun openArticle(item: Article,
                             position: Int,
                             isRelatedArticle: Boolean,
                             vender: Vender?,
                             scene: String?,
                             rank: Int) {}

    /**
     * Navigation callbacks are empty here; the sheet only handles the actions below.
     */
    override fun openFeatureScene(feature: Feature,
                                  vender: Vender?,
                                  scene: String,
                                  rank: Int) {}

    override fun openFeature(item: Feature,
                             position: Int,
                             vender: Vender?,
                             rank: Int,
                             source: String?) {}

    // endregion

    // region ArticleActionListener

    override fun sendArticleEvent(article: Article, vender: Vender?, trackingType: String, position: Int) {}

    /**
     * Closes the sheet without notifying listener or delegate.
     */
    override fun cancel() {
        dismiss()
    }

    /**
     * In history mode the event is logged with key_article as the type and category 0 when none is
     * set. Otherwise the sheet's own article is forwarded, not item. The sheet is dismissed either
     * way.
     */
    override fun hideArticle(item: Article, position: Int, rank: Int) {
        if (trackingEnabled) {
            AnalyticsLogger.EventTracker.trackDeleteHistory(
                item.id,
                AppResources.getString(R.string.key_article),
                item.topicCategoryId ?: 0,
                position, item.debugType)
            delegate.onArticleClicked(item)
        } else {
            article?.let { article ->
                listener?.hideArticle(article, position, 0)
            }
        }
        dismiss()
    }

    /**
     * Same split as hideArticle, logging with key_feature as the type and forwarding the sheet's
     * own feature.
     */
    override fun hideFeature(item: Feature, position: Int, rank: Int) {
        if (trackingEnabled) {
            AnalyticsLogger.EventTracker.trackDeleteHistory(
                item.id,
                AppResources.getString(R.string.key_feature),
                item.topicCategoryId,
                position,
                item.debugType)
            delegate.onFeatureClicked(item)
        } else {
            feature?.let { feature ->
                listener?.hideFeature(feature, position, 0)
            }
        }

        dismiss()
    }

    /**
     * Each of these dismisses first, then forwards with rank replaced by 0.
     */
    override fun favoriteArticle(article: Article, vender: Vender?, position: Int, rank: Int) {
        dismiss()
        listener?.favoriteArticle(article, vender, position, 0)
    }

    override fun favoriteFeature(feature: Feature, vender: Vender?, position: Int, rank: Int) {
        dismiss()
        listener?.favoriteFeature(feature, vender, position, 0)
    }

    override fun bookmarkArticle(article: Article, vender: Vender?, position: Int, rank: Int) {
        dismiss()
        listener?.bookmarkArticle(article, vender, position, 0)
    }

    override fun bookmarkFeature(feature: Feature, vender: Vender?, position: Int, rank: Int) {
        dismiss()
        listener?.bookmarkFeature(feature, vender, position, 0)
    }

    // endregion

    // region 状態の同期

    private fun observeArticleStatuses() =
            ArticleStore.loadFavorites(context) { articles ->
                articles.forEach {
                    // For each stored entry with the same article id, its flag is copied, and a
                    // null flag counts as false.
                    if (it.article?.id == article?.id) {
                        article?.status?.isFavourited = it.article?.status?.isFavourited ?: false
                    }
                }
                // An empty list clears the flag, while a non-empty list with no match leaves it as
                // set in onCreateView.
                if (articles.isEmpty()) {
                    article?.status?.isFavourited = false
                }
            }.also {
                // Bookmarks are requested after favourites by chaining with also, using the same
                // matching rules.
                ArticleStore.loadBookmarks(context) { articles ->
                    articles.forEach {
                        if (it.article?.id == article?.id) {
                            article?.status?.isBookmarked = it.article?.status?.isBookmarked ?: false
                        }
                    }
                    if (articles.isEmpty()) {
                        article?.status?.isBookmarked = false
                    }
                }
            }

    private fun observeFeatureStatuses() =
            ArticleStore.loadFavorites(context) { articles ->
                articles.forEach {
                    // Matches on feature id instead of article id; otherwise the logic is
                    // identical to observeArticleStatuses.
                    if (it.feature?.id == feature?.id) {
                        feature?.status?.isFavourited = it.feature?.status?.isFavourited ?: false
                    }
                }
                if (articles.isEmpty()) {
                    feature?.status?.isFavourited = false
                }
            }.also {
                ArticleStore.loadBookmarks(context) { articles ->
                    articles.forEach {
                        if (it.feature?.id == feature?.id) {
                            feature?.status?.isBookmarked = it.feature?.status?.isBookmarked ?: false
                        }
                    }
                    // As with favourites, only an empty bookmark list forces the flag to false.
                    if (articles.isEmpty()) {
                        feature?.status?.isBookmarked = false
                    }
                }
            }

    // endregion
}
