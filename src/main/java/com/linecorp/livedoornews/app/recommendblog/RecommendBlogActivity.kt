/*
 * Shows the recommended-blog list screen inside a sub-activity. It builds the Anko UI and toolbar,
 * then places a RecommendBlogFragment whose arguments set the regular-notification and push-mode
 * flags and pass the root view id. If the fragment manager already holds a fragment in the
 * container, it reuses that one. While resumed, the activity is the app-wide network checker's
 * listener: onOnline and onOffline toggle the offline banner and copy the connection state into
 * LivedoorNews.
 */
package com.linecorp.livedoornews.app.recommendblog

import timber.log.Timber
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.home.ui.RecommendBlogFragment
import app.ui.feedback.SnackbarUtil
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.isNetworkAvailable
import org.jetbrains.anko.setContentView

class RecommendBlogActivity : LDNSubActivity() {

    private lateinit var fragment: Fragment
    private lateinit var ui: RecommendBlogUi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = RecommendBlogUi()
        ui.apply {
            setContentView(this@RecommendBlogActivity)

            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            title = AppResources.getString(R.string.tab_name_recommend_blog)

            val fragmentBundle = Bundle().apply {
                putBoolean(AppResources.getString(R.string.key_regularly_recommend_blog_notification), true)
                putBoolean("arg_recommend_blog_push_mode", true)
                putInt(AppResources.getString(R.string.key_recommend_blog_root_view), root.id)
            }
            // This fragment is built on every create, but it is only kept when the container is
            // empty; otherwise it is discarded.
            fragment = RecommendBlogFragment().apply {
                arguments = fragmentBundle
            }
            // After recreation the manager has already re-attached the old fragment in mainLayout,
            // so adding again would stack a second list on top of it.
            val restored = supportFragmentManager.findFragmentById(mainLayout.id)
            if (restored != null) fragment = restored
            else supportFragmentManager.beginTransaction().add(mainLayout.id, fragment).commit()

            ImpressionTracker.helper.onScreenChanged(AppResources.getString(R.string.screen_name_digest))

            AnalyticsLogger.ScreenEvents.trackRegularlyNotificationBlog()
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener is registered only here, after onCreate has set fragment and ui. onOnline
        // and onOffline use both, so they must not run before creation.
        LivedoorNews.networkChecker.setListener(this)
        // The offline banner is hidden only while both the stored state and the current connection are online
        ui.network.visibility =
            if (LivedoorNews.isOnline() && isNetworkAvailable(applicationContext)) View.GONE
            else View.VISIBLE
        LivedoorNews.onActivityResumed()
        // Both flags live in the companion object, so they are shared by every instance and
        // cleared on each resume.
        isMiddleBannerLoaded = false
        isTopBannerLoaded = false
    }

    override fun onOnline() {
        ui.network.visibility = View.GONE
        LivedoorNews.setOnline(true)
        // The snackbar is tied to the current fragment and anchored on the coordinator layout.
        SnackbarUtil.show(fragment, ui.coordinatorLayout, AppResources.getString(R.string.information_connect_internet))
        Timber.d("TabPreviewActivity changedToOnline")
    }

    override fun onOffline() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
        Timber.d("TabPreviewActivity changedToOffline")
    }

    companion object {
        var isTopBannerLoaded = false
        var isMiddleBannerLoaded = false
    }
}
