/*
 * Fuel response callback for a blog box unfollow request that passes the decoded result on to the
 * success handler or to the error logger.
 */
package com.linecorp.livedoornews.app.home.follow

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.BlogFollowDelete
import com.linecorp.livedoornews.data.NotificationSetting

class BlogBoxFollowDeleteResultHandler(private val notificationSettings: MutableList<NotificationSetting>, private val blog: Blog, private val fragment: FollowKeywordFragment) : Function3<Request, Response, Result<BlogFollowDelete, FuelError>, Unit> {
    override fun invoke(request: Request, response: Response, result: Result<BlogFollowDelete, FuelError>) {
        // Result.success and Result.failure each run their function only for the matching case, so
        // exactly one of the two handlers fires per response. A new handler is built for each
        // response, and it gets the caller's own settings list, blog and fragment.
        result.success(BlogBoxFollowDeleteHandler(notificationSettings, blog, fragment))
        result.failure(BlogBoxFollowDeleteErrorLogger())
    }
}
