/*
 * Fuel response callback for a home-screen unfollow request that sends the result to the delete
 * handler or to the error logger.
 */
package com.linecorp.livedoornews.app.home.follow

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import app.home.common.HomeAdapter
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.BlogFollowDelete
import com.linecorp.livedoornews.data.NotificationSetting

class FollowDeleteResultHandler(private val notificationSettings: MutableList<NotificationSetting>, private val item: HomeAdapter.KeywordCarouselItem, private val blog: Blog, private val position: Int, private val fragment: FollowKeywordFragment) : Function3<Request, Response, Result<BlogFollowDelete, FuelError>, Unit> {
    override fun invoke(request: Request, response: Response, result: Result<BlogFollowDelete, FuelError>) {
        // Result runs success only for a Success value and failure only for a Failure value, so
        // one handler fires per response. The handler receives the item, the blog, the position
        // and the fragment unchanged.
        result.success(FollowDeleteHandler(notificationSettings, item, blog, position, fragment))
        result.failure(FollowDeleteErrorLogger())
    }
}
