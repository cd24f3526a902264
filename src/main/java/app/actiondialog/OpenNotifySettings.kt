/*
 * Click action that opens ConfigActivity, records a settings tap in analytics, then dismisses the
 * dialog.
 */
package app.actiondialog

import android.view.View
import android.widget.Button
import com.linecorp.livedoornews.app.config.ConfigActivity
import com.linecorp.livedoornews.utils.AnalyticsLogger
import org.jetbrains.anko.startActivity

class OpenNotifySettings(private val button: Button, private val dialog: CustomDialog) {
    operator fun invoke(view: View?) {
        val ctx = button.context
        // Anko adds the pair as an intent extra "screen" = "notify", using the button's context.
        ctx.startActivity<ConfigActivity>("screen" to "notify")
        AnalyticsLogger.EventTracker.trackLibrarySettingTap()
        dialog.dismiss()
    }
}
