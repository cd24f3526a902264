/*
 * Success callback for the blog search. It appends a blog label, one blog item per result and a
 * closing label to the activity's shared list, then stores the result on the activity.
 */
package com.linecorp.livedoornews.app.search.keywords

import app.article.outline.ArticleOutlineAdapter
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Blogs
import com.linecorp.livedoornews.data.SearchBlogContents
import com.linecorp.livedoornews.utils.AppResources

internal class SearchBlogsHandler(
    private val activity: SearchKeywordsActivity,
    private val keyword: String
) : (SearchBlogContents) -> Unit {

    override fun invoke(searchBlogs: SearchBlogContents) {
        activity.items.add(
            ArticleOutlineAdapter.LabelBlogItem(
                AppResources.getString(R.string.search_label_blog), false, count = searchBlogs.blogCount ?: 0
            )
        )
        searchBlogs.blogs.forEach { item ->
            val blogs = Blogs(item.blogId, item.blogTitle, item.blogIcon, item.followFlag)
            activity.items.add(ArticleOutlineAdapter.PopularBlogItem(blogs))
        }
        // If blogCount is null or 0, the closing label is the no-blog message, with no count or
        // keyword. If it is 5, the label is the see-more label carrying 5 and the keyword.
        if ((searchBlogs.blogCount ?: 0) > 0) {
            activity.items.add(
                ArticleOutlineAdapter.SearchMoreLabelItem(
                    AppResources.getString(
                        R.string.search_more_label
                    ),
                    highlighted = true,
                    count = searchBlogs.blogCount ?: 0,
                    keyword = keyword
                )
            )
        } else {
            activity.items.add(
                ArticleOutlineAdapter.SearchMoreLabelItem(
                    AppResources.getString(R.string.search_none_blog_message),
                    highlighted = true
                )
            )
        }

        // ContentsHandler reads this to tell whether the blog list came back empty.
        activity.searchBlogContents = searchBlogs
    }
}
