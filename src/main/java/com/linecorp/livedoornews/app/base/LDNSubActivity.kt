/*
 * Serves as the base for secondary screens: it sends impressions on start and destroy, clears the
 * tracked screen on destroy, and closes on any options item.
 */
package com.linecorp.livedoornews.app.base

import android.os.Bundle
import android.view.MenuItem
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.utils.StatusBarUtils

abstract class LDNSubActivity : LDNActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTransparentStatusBar(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ImpressionTracker.helper.sendImpressions()
        ImpressionTracker.helper.onScreenChanged(null)
    }

    override fun onStart() {
        super.onStart()
        ImpressionTracker.helper.sendImpressions()
    }

    /**
     * Any menu item, including Up, finishes the screen and reports the item as handled, whatever
     * the superclass returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        finish()
        return true
    }
}
