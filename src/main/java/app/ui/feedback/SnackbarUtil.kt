package app.ui.feedback

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

/**
 * Short messages to the user: a Material Snackbar on a view of the screen, or a Toast.
 */
object SnackbarUtil {

    /**
     * Shows message on view. When onClick is given, a tap on the snackbar calls it.
     */
    @JvmStatic
    @JvmOverloads
    fun showSnackbar(view: View, message: String, onClick: (() -> Unit)? = null) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        if (onClick != null) {
            snackbar.view.setOnClickListener {
                onClick()
                snackbar.dismiss()
            }
        }
        snackbar.show()
    }

    /**
     * Shows message on view while the activity is still there; a finishing activity shows nothing.
     */
    @JvmStatic
    fun show(activity: Activity?, view: View, message: String) {
        if (activity == null || activity.isFinishing) {
            return
        }
        showSnackbar(view, message)
    }

    /**
     * Shows message on view while the fragment is attached to its activity.
     */
    @JvmStatic
    fun show(fragment: Fragment?, view: View, message: String) {
        if (fragment == null || !fragment.isAdded) {
            return
        }
        showSnackbar(view, message)
    }

    /**
     * duration is Toast.LENGTH_SHORT (0, the default) or Toast.LENGTH_LONG (1).
     */
    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(context, message, duration).show()
    }
}
