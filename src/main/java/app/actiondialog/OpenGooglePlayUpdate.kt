/*
 * Click action that opens the store URL from string resources with an ACTION_VIEW intent started
 * through the dialog.
 */
package app.actiondialog

import android.content.Intent
import android.net.Uri
import android.view.View
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources

class OpenGooglePlayUpdate(private val dialog: CustomDialog) {
    operator fun invoke(view: View?) {
        // The dialog is never dismissed here, and launch failures are swallowed.
        try {
            dialog.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppResources.getString(R.string.force_update_google_play_url))))
        } catch (e: Exception) {
        }
    }
}
