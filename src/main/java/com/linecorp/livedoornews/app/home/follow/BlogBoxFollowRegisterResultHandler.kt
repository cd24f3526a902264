/*
 * Fuel response callback for a blog box follow request that passes the decoded result on to the
 * register handler or to the error logger.
 */
package com.linecorp.livedoornews.app.home.follow

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.BlogFollowRegister
import com.linecorp.livedoornews.data.NotificationSetting

class BlogBoxFollowRegisterResultHandler(
    private val notificationSettings: MutableList<NotificationSetting>,
    private val blog: Blog,
    private val fragment: FollowKeywordFragment
) :
    Function3<Request, Response, Result<BlogFollowRegister, FuelError>, Unit> {
    override fun invoke(
        request: Request,
        response: Response,
        result: Result<BlogFollowRegister, FuelError>
    ) {
        // Only one of success and failure runs for a given Result. A new handler is created for
        // each response and gets the same settings list, blog and fragment this callback was built
        // with.
        result.success(
            BlogBoxFollowRegisterHandler(
                notificationSettings,
                blog,
                fragment
            )
        )
        result.failure(BlogBoxFollowRegisterErrorLogger())
    }
}
