/*
 * Receives the followed-blog titles fetched for ConfigActivity and appends each blog to the
 * activity's blogTitles list. It then rebuilds the adapter's notification items, so the
 * followed-blog switches appear once their titles are known.
 */
package com.linecorp.livedoornews.app.config

import com.linecorp.livedoornews.data.BlogTitleContent

class BlogTitleSuccessHandler(private val activity: ConfigActivity) : (BlogTitleContent) ->  Unit {
    override fun invoke(response: BlogTitleContent) = onBlogTitlesLoaded(response)

    private fun onBlogTitlesLoaded(response: BlogTitleContent) {
        response.blog.forEach { blog ->
            val id = blog.id
            activity.blogTitles.add(blog)
        }
        activity.adapter.setItems(activity.buildNotificationItems())
    }
}
