package app.home.common.item

import app.home.common.HomeAdapter
import com.linecorp.livedoornews.data.ArticlesNew

/**
 * A row of the follow tab's list; data is what its cell shows.
 */
interface HomeItem : HomeAdapter.Item {
    val data: Any?
}

/** A row's data that wraps one article or feature */
interface ArticleRowItem {
    val articles: ArticlesNew
}

/** Empty row of the given height in dp (0: the list's default spacing) */
data class SpaceItem(val height: Int) : HomeItem {
    override val data: Any?
        get() = height
}

typealias KeywordsAndBlogsItem = app.home.cell.FollowKeywordsAndBlogsSummaryCellItem
typealias KeywordAndBlogArticleItem = app.home.cell.FollowedKeywordAndBlogArticlesCellItem
