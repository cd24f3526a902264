/*
 * Fuel response handler for a push content fetch. A success Result goes to a new
 * PushContentSuccess carrying the activity, notification id and type, and a failure goes to
 * PushHttpGetFailure.
 */
package com.linecorp.livedoornews.app.main

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.data.ArticleDetailContent

/** プッシュ記事取得の結果を成功・失敗それぞれの処理へ振り分ける。 */
internal class PushResultHandler(
    private val activity: MainActivity,
    private val notificationId: Int,
    private val type: String
) : (Request, Response, Result<ArticleDetailContent, FuelError>) -> Unit {

    override fun invoke(
        request: Request,
        response: Response,
        result: Result<ArticleDetailContent, FuelError>
    ) {
        // Both calls run, but each Result helper acts only on its matching case, so exactly one
        // callback fires.
        result.success(PushContentSuccess(activity, notificationId, type))
        result.failure(PushHttpGetFailure)
    }
}
