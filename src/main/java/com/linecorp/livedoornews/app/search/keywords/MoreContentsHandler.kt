/*
 * Appends a fetched page of search results to the activity's item list. It first drops the
 * trailing paging footer. It then turns each non-excluded entry into an article or feature row,
 * setting bookmark and read state, and drops a new row whose content equals the row before it.
 * Afterwards it stores the next paging offset, recomputes the deduplicated list and pushes the
 * items to the adapter. The finally block clears isLoading even when a step throws.
 */
package com.linecorp.livedoornews.app.search.keywords

import android.view.View
import com.linecorp.livedoornews.data.Contents
import com.linecorp.livedoornews.utils.ArticleUtils
import app.article.outline.ArticleOutlineAdapter.ArticleItem
import app.article.outline.ArticleOutlineAdapter.CellItem
import app.article.outline.ArticleOutlineAdapter.FeatureItem

class MoreContentsHandler(activity: SearchKeywordsActivity) : (Contents) -> Unit {
    private val activity: SearchKeywordsActivity

    init {
        this.activity = activity
    }

    override fun invoke(contents: Contents) {
        try {
            // The last item is taken to be the footer added before the request. On an empty list,
            // lastIndex is -1 and removeAt throws, after which only the finally block runs.
            activity.items.removeAt(activity.items.lastIndex)
            activity.adapter.setItems(activity.items)
            activity.updateHeader()
            contents.articlesUnder.toMutableList().let { contentsUnders ->
                val util: ArticleUtils = ArticleUtils
                util.syncUnderStatusList(contentsUnders)
                for (contentsUnder in contentsUnders) {
                    if (util.isExcludedUnder(contentsUnder)) {
                        continue
                    }

                    if (contentsUnder.article != null) {
                        // 記事
                        contentsUnder.article.status?.isBookmarked =
                            activity.bookmarkIds.contains(contentsUnder.article.id)
                        contentsUnder.let {
                            util.toArticlesNoFlags(it).also {
                                // The vender is copied onto the article only when both are
                                // present, so a null wrapper vender never overwrites the article's
                                // own.
                                if (it.article != null && it.vender != null) {
                                    it.article.vender = it.vender
                                }

                                util.markAlreadyRead(it)
                                if (it.article != null) {
                                    it.article.type = "news"
                                }

                                activity.items.add(ArticleItem(it))
                                activity.articleCount += 1

                                // The new row is compared with the row before it and removed when
                                // their content is equal, so a run of equal rows keeps only its
                                // first. articleCount has already been incremented and is not
                                // reduced. The casts expect every item to be a CellItem. The index
                                // size - 2 needs an earlier row, for example one left from a
                                // previous page.
                                activity.items[activity.items.size - 2].let { second ->
                                    activity.items[activity.items.size - 1].let { last ->
                                        if ((second as CellItem).content == (last as CellItem).content) {
                                            activity.items.removeAt(activity.items.size - 1)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // This is a separate check, not an else, so an entry carrying both an article
                    // and a feature adds two rows.
                    if (contentsUnder.feature != null) {
                        //特集
                        contentsUnder.feature.status.isBookmarked =
                            activity.bookmarkIds.contains(contentsUnder.feature.id)
                        contentsUnder.let {
                            util.toArticlesNoFlags(it).also {
                                util.markAlreadyRead(it)
                                if (it.feature != null) {
                                    it.feature.type = "news"
                                }

                                activity.items.add(FeatureItem(it))
                                activity.articleCount += 1

                                activity.items[activity.items.size - 2].let { second ->
                                    activity.items[activity.items.size - 1].let { last ->
                                        if ((second as CellItem).content == (last as CellItem).content) {
                                            activity.items.removeAt(activity.items.size - 1)
                                        }
                                    }
                                }
                            }
                        }
                    }

                }

                // A missing offset resets paging to 0.
                if (contents.offset != null) {
                    activity.offset = contents.offset.toInt()
                } else {
                    activity.offset = 0
                }

                // The deduplicated copy is kept apart. The adapter still receives the full items
                // list.
                activity.deduplicatedItems = util.removeDuplicateOutlines(activity.items)
                activity.adapter.setItems(activity.items)
            }

            activity.ui.loadingView.setVisibility(View.GONE)
        } finally {
            activity.isLoading = false
        }
    }
}
