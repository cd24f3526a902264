/*
 * Click action that enables analytics collection, posts an AGREE_YES position event, then
 * dismisses the dialog.
 */
package app.actiondialog

import android.view.View
import app.event.ArticlePositionEvent
import app.event.EventBus
import com.linecorp.livedoornews.utils.AnalyticsLogger

class AcceptAgreement(private val dialog: CustomDialog) {
    operator fun invoke(view: View?) {
        // Exceptions are swallowed, so if an earlier step throws, the dialog stays open.
        try {
            AnalyticsLogger.setCollectionEnabled(true)
            EventBus.post(ArticlePositionEvent(ArticlePositionEvent.Position.AGREE_YES))
            dialog.dismiss()
        } catch (e: Exception) {
        }
    }
}
