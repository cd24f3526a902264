/*
 * Success callback for the search contents request. It turns each article-under entry that is not
 * excluded into an article or feature list item, sets its read and bookmark state, appends it to
 * the activity's shared list and counts it. It also records the paging offset. If no articles,
 * keywords or blogs came back, it shows the not-found message. Otherwise it removes duplicate
 * items and hands the list to the adapter. The list and the keyword flag are shared with the
 * keyword and blog handlers.
 */
package com.linecorp.livedoornews.app.search.keywords

import android.view.View
import app.article.outline.ArticleOutlineAdapter
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.Contents
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils
import kotlin.jvm.internal.Ref

internal class ContentsHandler(
    private val activity: SearchKeywordsActivity,
    private val keywordsLoaded: Ref.BooleanRef
) : (Contents) -> Unit {

    override fun invoke(contents: Contents) {
        activity.onContentsLoaded()

        // The status sync runs on a mutable copy, and excluded entries are dropped before any item
        // is built.
        contents.articlesUnder.toMutableList().apply { ArticleUtils.syncUnderStatusList(this) }
            .filterNot { under ->
                ArticleUtils.isExcludedUnder(under)
            }
            .forEach { under ->
                val articles = ArticleUtils.convertUnder(under)
                ArticleUtils.markAlreadyRead(articles)
                articles.article?.let { article ->
                    if (articles.vender != null) {
                        article.vender = under.vender
                    }
                    // Bookmark state comes from the activity's bookmark ids, not from the
                    // response.
                    article.status?.isBookmarked = activity.bookmarkIds.contains(article.id)
                    articles.debugType = "article"
                    article.type = "news"
                    activity.items.add(ArticleOutlineAdapter.ArticleItem(articles))
                    // An entry that holds both an article and a feature adds two items and raises
                    // the count by two.
                    activity.articleCount = activity.articleCount + 1
                }
                articles.feature?.let { feature ->
                    feature.status.isBookmarked = activity.bookmarkIds.contains(feature.id)
                    articles.debugType = "feature"
                    articles.article?.type = "news"
                    activity.items.add(ArticleOutlineAdapter.FeatureItem(articles))
                    activity.articleCount = activity.articleCount + 1
                }
            }
        // The offset is replaced only when the response carries one; a missing value keeps the
        // previous offset.
        contents.offset?.let { offset ->
            activity.offset = offset.toInt()
        }

        when {
            // The blog test needs a non-null blog result with an empty list. If no blog result is
            // stored, null == true is false and the else branch runs.
            contents.articlesUnder.isEmpty() && !keywordsLoaded.element
                    && ((activity.searchBlogContents?.blogs?.isEmpty()) == true) -> {
                activity.ui.notFoundTextView.text =
                    AppResources.getString(R.string.error_nothing_search)
                activity.ui.notFoundLayout.visibility = View.VISIBLE
                activity.isLoading = false
                activity.ui.loadingView.visibility = View.GONE
                activity.onSearchError(AppResources.getString(R.string.error_nothing_search))
            }
            else -> {
                // 重複したアイテムを除いて表示する
                activity.items = ArticleUtils.removeDuplicateOutlines(
                    activity.items
                )
                // The list can be non-empty even with zero articles, since keyword and blog items
                // stay in it.
                if (activity.items.size > 0) {
                    activity.adapter.setItems(activity.items)
                } else {
                    activity.ui.notFoundTextView.text =
                        AppResources.getString(R.string.error_nothing_search)
                    activity.ui.notFoundLayout.visibility = View.VISIBLE
                    activity.isLoading = false
                    activity.onSearchError(AppResources.getString(R.string.error_nothing_search))
                }
                activity.ui.loadingView.visibility = View.GONE
                ImpressionTracker.helper.addLayoutListenerForToolbar(
                    activity,
                    activity.ui.recycler,
                    activity.ui.toolbar
                )
            }
        }
    }
}
