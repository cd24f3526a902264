/*
 * Click action that disables analytics collection, posts an AGREE_NO position event, then
 * dismisses the dialog.
 */
package app.actiondialog

import android.view.View
import app.event.ArticlePositionEvent
import app.event.EventBus
import com.linecorp.livedoornews.utils.AnalyticsLogger

class DeclineAgreement(private val dialog: CustomDialog) {
    operator fun invoke(view: View?) {
        // Exceptions are swallowed, so if an earlier step throws, the dialog stays open.
        try {
            AnalyticsLogger.setCollectionEnabled(false)
            EventBus.post(ArticlePositionEvent(ArticlePositionEvent.Position.AGREE_NO))
            dialog.dismiss()
        } catch (e: Exception) {
        }
    }
}
