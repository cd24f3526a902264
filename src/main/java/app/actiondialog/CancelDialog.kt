/*
 * Click action that dismisses its dialog and ignores the clicked view.
 */
package app.actiondialog

import android.view.View

class CancelDialog(private val dialog: CustomDialog) {
    operator fun invoke(view: View?) {
        dialog.dismiss()
    }
}
