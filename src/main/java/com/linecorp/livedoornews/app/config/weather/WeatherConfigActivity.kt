/*
 * Hosts the weather location settings inside a layout with a network status banner. onCreate adds
 * LocationSettingFragment into the content view and passes that view's id. onResume registers the
 * activity with the app's network checker and sets the banner from both the online flag and the
 * actual connectivity; after that, onOnline and onOffline keep the banner and the flag in step. A
 * child result of 8800 on one of four request codes closes this activity with the same result.
 */
package com.linecorp.livedoornews.app.config.weather

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.ui.feedback.SnackbarUtil
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.config.weather.location.LocationSettingFragment
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.AppResources
import org.jetbrains.anko.setContentView

class WeatherConfigActivity : LDNSubActivity() {

    lateinit var ui: NetworkStatusUi

    override fun onOnline() {
        ui.networkView.visibility = View.GONE
        LivedoorNews.setOnline(true)

        val rootView : ViewGroup? = findViewById<View?>(android.R.id.content) as? ViewGroup

        // The message is attached to the first child of the content root; with no child, no message
        // is shown.
        rootView?.getChildAt(0)?.let { view ->
            SnackbarUtil.show(this, view, AppResources.getString(R.string.information_connect_internet))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Only these request codes are considered, and only resultCode 8800 closes the screen;
            // any other result leaves it open.
            8800,
            8801,
            8901,
            8902 -> if(resultCode == 8800) {
                setResult(resultCode)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = NetworkStatusUi()
        ui.setContentView(this)
        // Because the transaction is kept off the back stack, back does not pop this fragment and
        // leaves the activity instead.
        supportFragmentManager.beginTransaction()
                .add(ui.content.id, LocationSettingFragment(ui.content.id))
                .disallowAddToBackStack()
                .commit()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        LivedoorNews.onActivityPaused()
    }

    override fun onResume() {
        super.onResume()

        LivedoorNews.networkChecker.setListener(this)

        // Both checks must pass to hide the banner, so a stale online flag alone does not hide it.
        ui.networkView.visibility = if (LivedoorNews.isOnline() && ApiConfig.isNetworkAvailable(applicationContext)) {
            View.GONE
        } else {
            View.VISIBLE
        }
        LivedoorNews.onActivityResumed()
    }

    override fun onOffline() {
        ui.networkView.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
    }
}
