/*
 * Handles a failed load of a notification's item: it prints the error, then opens screens chosen
 * from the notification's own fields.
 */
package com.linecorp.livedoornews.app.notify

import com.github.kittinunf.fuel.core.FuelError
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Notification
import org.jetbrains.anko.startActivity

class NotifyItemErrorHandler(private val frg: NotifyFragment,
                             private val notification: Notification): Function1<FuelError, Unit> {

    override fun invoke(it: FuelError) {
        it.printStackTrace()
        // The two checks are independent; for example, type "news" with detailType "campaign"
        // opens the information screen and then the campaign web view.
        if (notification.type != "info") {
            frg.requireActivity().startActivity<NotifyInformationActivity>(
                    "notify_id" to notification.id,
                    "type" to notification.type,
                    "data" to null
            )
        }

        if (notification.detailType == "campaign") {
            frg.requireActivity().startActivity<CommonWebViewActivity>(
                    "url" to notification.contentUrl,
                    "campaign_id" to notification.campaignId
            )
        }
    }
}
