/*
 * Click action that dismisses the dialog first, then calls PopUpUtils.onEvent with null.
 */
package app.actiondialog

import android.view.View
import com.linecorp.livedoornews.utils.PopUpUtils

class DismissAndClearCache(private val dialog: CustomDialog) {
    operator fun invoke(view: View?) {
        dialog.dismiss()
        PopUpUtils.onEvent(null)
    }
}
