/*
 * Restyles its ToggleButton through ViewUtils.styleToggleButton whenever the checked state
 * changes, passing the new state.
 */
package com.linecorp.livedoornews.app.article

import android.widget.ToggleButton
import com.linecorp.livedoornews.utils.ViewUtils.styleToggleButton

class ToggleCheckedListener(private val button: ToggleButton){
    fun onToggle(isChecked: Boolean){
        styleToggleButton(button, isChecked)
    }
}
