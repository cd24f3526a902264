/*
 * Shows the digest screen by placing a DigestFragment inside the layout built by DigestUi,
 * optionally for a single keyword taken from the intent extras. onCreate inflates the UI, sets the
 * title and toolbar, builds the fragment arguments, then adds the fragment and logs the screen and
 * a notification event. onResume updates the offline indicator each time the screen comes back.
 */
package com.linecorp.livedoornews.app.digest

import android.os.Bundle
import android.view.View
import app.digest.ui.DigestFragment
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import org.jetbrains.anko.setContentView

class DigestActivity : LDNSubActivity() {
    private lateinit var ui: DigestUi

    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        val keyword = extras?.getString("keyword")
        // Bundle.getInt returns 0 for a missing key, so keywordId is null only when there are no
        // extras at all.
        val keywordId = extras?.getInt("keyword_id")

        ui = DigestUi()
        ui.setContentView(this)

        // With no keyword, the title falls back to the digest tab name.
        ui.setTitle(keyword ?: AppResources.getString(R.string.tab_name_digest))

        //ToolBarをSupport対応のActionBarとして使用
        setSupportActionBar(ui.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val bundle = Bundle()
        bundle.putBoolean(AppResources.getString(R.string.key_regularly_notification), true)
        // The fragment receives the id of the root view along with a flag marking this as the
        // regular notification entry.
        bundle.putInt(AppResources.getString(R.string.key_digest_root_view), ui.root.id)
        val fragment = DigestFragment()

        // A keyword that arrives without an id is still forwarded, with id 0.
        if(keyword != null && keywordId != null) {
            bundle.putString("keyword", keyword)
            bundle.putInt("keyword_id", keywordId)
        }

        fragment.arguments = bundle

        // Runs after setContentView, so the container with mainLayout's id is already in the view
        // hierarchy.
        supportFragmentManager.beginTransaction()
            .add(ui.mainLayout.id, fragment)
            .commit()

        ImpressionTracker.helper.onScreenChanged(AppResources.getString(R.string.screen_name_digest))
        AnalyticsLogger.ScreenEvents.trackRegularlyNotification()
    }

    override fun onResume() {
        super.onResume()
        LivedoorNews.onActivityResumed()
        // The offline indicator stays hidden whenever the network check is disabled, and otherwise
        // shows only when no network is available.
        ui.network.visibility = if (!LivedoorNews.isNetworkCheckEnabled() || NetworkUtil.isNetworkAvailable(applicationContext)) View.GONE else View.VISIBLE
    }
}
