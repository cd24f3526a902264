/*
 * Click action that dismisses its dialog; the view argument is unused.
 */
package app.actiondialog

import android.view.View

class CloseDialog(private val dialog: CustomDialog) {
    operator fun invoke(view: View?) {
        dialog.dismiss()
    }
}
