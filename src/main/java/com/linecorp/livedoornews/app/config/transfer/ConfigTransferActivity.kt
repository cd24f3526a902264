/*
 * Shows the transfer settings screen. onCreate builds the toolbar container, then picks a fragment
 * for preference_container from the intent's "screen" extra. showTransferFragment later replaces
 * that fragment with the connected one.
 */
package com.linecorp.livedoornews.app.config.transfer

import android.os.Bundle
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.utils.AppResources
import org.jetbrains.anko.setContentView

class ConfigTransferActivity : LDNSubActivity() {

    private var screen: String? = null

    private fun createToolbar(): PreferenceContainerUi {
        val ui = PreferenceContainerUi()
        ui.setContentView(this)
        ui.setTitle(AppResources.getString(R.string.config_transfer_title))
        setSupportActionBar(ui.toolbar)
        return ui
    }

    fun showTransferFragment() {
        val fragment = TransferConnectedFragment()

        supportFragmentManager.beginTransaction().replace(R.id.preference_container, fragment).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createToolbar()

        // With no extras, the container stays empty and the up button is not enabled.
        if (intent.extras == null) {
            return
        }

        screen = intent.extras?.getString("screen", "") ?: ""

        // Only "signed_in" gives the connected fragment; a missing value, "" or any other value
        // gives the disconnected one.
        val fragment = when(screen) {
            "signed_in" -> TransferConnectedFragment()
            else -> TransferDisconnectedFragment()
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportFragmentManager.beginTransaction().replace(R.id.preference_container, fragment).commit()
    }
}
