/*
 * Shows one notification passed in intent extras, laid out by a NotifyInformationUi sized to the
 * screen width. onCreate reads the extras, and bindNotification then fills the UI. When the extras
 * or the notification are missing, or ArticleIntents.isEmptyReport accepts the notification,
 * showErrorDialog opens a dialog that cannot be cancelled. Its OK button goes through
 * setResultAndFinish, which returns RESULT_OK with notifyId and closes the screen.
 */
package com.linecorp.livedoornews.app.notify

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import timber.log.Timber
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.data.Notification
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleIntents
import org.jetbrains.anko.setContentView

class NotifyInformationActivity : LDNSubActivity() {

    private var type: String? = null
    private var notifyId: Int = 0
    private var notification: Notification? = null
    private lateinit var ui: NotifyInformationUi

    private fun showErrorDialog() {
        try {
            AlertDialog.Builder(this)
                    .setTitle(R.string.common_error)
                    .setMessage(R.string.error_delete_article)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_OK) { dialog, which -> setResultAndFinish(this, dialog, which) }
                    .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The caller receives notifyId under the key read from the key_article string resource, even
     * when the screen closes because of an error.
     */
    private fun setResultAndFinish(activity: NotifyInformationActivity, dialog: DialogInterface, which: Int) {
        val intent = Intent()
        intent.putExtra(AppResources.getString(R.string.key_article), activity.notifyId)
        Timber.d("onActivityResult ID : %s", activity.notifyId)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    private fun bindNotification(notification: Notification) {
        // The toolbar becomes the action bar only on this path, before the UI is filled.
        if (ArticleIntents.isEmptyReport(notification)) {
            showErrorDialog()
            return
        } else {
            setSupportActionBar(ui.toolbar)
        }

        ui.bindInformation(notification.title, notification.message,
                notification.imageUrl, if (type != null) type!! else notification.type)
        // A failure while setting the time text is printed and leaves the rest of the screen in
        // place.
        try {
            ui.setTimeText(notification.publicDatetime)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this

        // Without any extras the UI is never created, and only the error dialog is shown.
        intent.extras?.run {
            type     = getString("type")
            // getInt gives 0 when the extra is absent.
            notifyId = getInt("notify_id")
            // A missing value, or one that is not a Notification, becomes null through the safe
            // cast, which leads to the error dialog.
            notification = getSerializable("data") as? Notification

            // Screen size in pixels from the default display; only the width is passed to the UI.
            val point  = Point().also { (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(it) }
            ui = NotifyInformationUi(point.x).also { it.setContentView(activity) }

            notification?.let { bindNotification(it) }
                    ?: showErrorDialog()

        } ?: showErrorDialog()

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        AnalyticsLogger.ScreenEvents.trackInformation()
    }
}
