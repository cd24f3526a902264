/*
 * Application entry point that sets up shared utilities, configures and starts the Adjust
 * attribution SDK, and registers lifecycle callbacks. Those callbacks pass each activity resume
 * and pause on to Adjust and to network monitoring. Each Adjust callback goes to a private handler
 * that only logs. The companion object holds process-wide state that other code reads and writes:
 * the Application reference, one shared NetworkChecker, online and background flags, and the
 * Adjust tracking switch. onCreate stores the application before anything else, so
 * companion.application is null only until the process has started.
 */
package com.linecorp.livedoornews.app.main

import timber.log.Timber
import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEventFailure
import com.adjust.sdk.AdjustEventSuccess
import com.adjust.sdk.AdjustSessionFailure
import com.adjust.sdk.AdjustSessionSuccess
import com.adjust.sdk.OnAttributionChangedListener
import com.adjust.sdk.OnDeeplinkResponseListener
import com.adjust.sdk.OnEventTrackingFailedListener
import com.adjust.sdk.OnEventTrackingSucceededListener
import com.adjust.sdk.OnSessionTrackingFailedListener
import com.adjust.sdk.OnSessionTrackingSucceededListener
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ContextUtils
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.NetworkChecker
import com.linecorp.livedoornews.utils.NetworkChecker2
import com.linecorp.livedoornews.utils.UserAgent

class LivedoorNews : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
        AnalyticsLogger.init(this)
        ContextUtils.initialize(this)
        UserAgent.loadUserAgent(this)
        DownloadCache.init(this)

        // adjust init
        val appToken: String

        // Each flavor string resource is compared with "production" in turn, and the first match
        // picks its Adjust token. If none matches, the production token is used.
        appToken = if ("production" == AppResources.getString(R.string.flavor_develop)) {
            AppResources.getString(R.string.adjust_token_dev)
        } else if ("production" == AppResources.getString(R.string.flavor_rc)) {
            AppResources.getString(R.string.adjust_token_rc)
        } else if ("production" == AppResources.getString(R.string.flavor_staging)) {
            AppResources.getString(R.string.adjust_token_staging)
        } else {
            AppResources.getString(R.string.adjust_token_production)
        }

        // The environment passed to AdjustConfig is "production" whichever token was chosen above.
        val adjustEnvironment = "production"
        val config = AdjustConfig(this, appToken, adjustEnvironment)

        // Each listener forwards to a private handler below; appToken is captured so the
        // attribution log shows which token was used.
        config.setOnAttributionChangedListener(OnAttributionChangedListener { attribution -> onAttributionChanged(appToken, attribution) })
        config.setOnDeeplinkResponseListener(OnDeeplinkResponseListener { uri -> onDeeplinkReceived(uri) })
        config.setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener { success -> onEventTrackingSucceeded(success) })
        config.setOnEventTrackingFailedListener(OnEventTrackingFailedListener { failure -> onEventTrackingFailed(failure) })
        config.setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener { success -> onSessionTrackingSucceeded(success) })
        config.setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener { failure -> onSessionTrackingFailed(failure) })
        // Adjust is started before the lifecycle callbacks are registered, so the first
        // Adjust.onResume arrives after configuration is complete.
        Adjust.onCreate(config)
        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())

        DisplayHelper(this)
    }

    private fun onAttributionChanged(appToken: String, attribution: AdjustAttribution) {
        Timber.d("AdjustConfig setOnAttributionChangedListener adid: %s appToken: %s", attribution.adid, appToken)
    }

    /**
     * Returning true lets the Adjust SDK go on to open the deferred deep link it received.
     */
    private fun onDeeplinkReceived(uri: Uri): Boolean {
        Timber.d("AdjustConfig setOnDeeplinkResponseListener launchReceivedDeepLink : %s", uri)
        return true
    }

    private fun onEventTrackingSucceeded(success: AdjustEventSuccess) {
        Timber.d("AdjustConfig setOnEventTrackingSucceededListener : %s", success)
    }

    private fun onEventTrackingFailed(failure: AdjustEventFailure) {
        Timber.d("AdjustConfig setOnEventTrackingFailedListener : %s", failure)
    }

    private fun onSessionTrackingSucceeded(success: AdjustSessionSuccess) {
        Timber.d("AdjustConfig setOnSessionTrackingSucceededListener : %s", success)
    }

    private fun onSessionTrackingFailed(failure: AdjustSessionFailure) {
        Timber.d("AdjustConfig setOnSessionTrackingFailedListener : %s", failure)
    }

    /**
     * Only the resume and pause callbacks do anything: they pass each activity's resume and pause
     * on to Adjust and to network monitoring.
     */
    inner class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

        /**
         * Holds the NetworkChecker2 made at the latest resume, so onActivityPaused unregisters
         * that one.
         */
        private var resumeTracker: NetworkChecker2? = null

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            Timber.d("AdjustLifecycleCallbacks onActivityResumed")
            Adjust.onResume()
            networkChecker.startListening()
            // A new tracker is created for every resumed activity and replaces the previous
            // reference; the shared networkChecker is started each time as well.
            resumeTracker = NetworkChecker2(activity)
            resumeTracker?.registerCallback()
        }

        override fun onActivityPaused(activity: Activity) {
            Timber.d("AdjustLifecycleCallbacks onActivityPaused")
            Adjust.onPause()
            // Stops the shared checker and unregisters the tracker from the latest resume; before
            // any resume, resumeTracker is null and the ?. call skips it.
            networkChecker.dispose()
            resumeTracker?.unregisterCallback()
        }

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        var isDebugMode = true

        /**
         * One checker for the whole process, created when the companion loads. The lifecycle
         * callbacks, startNetworkCheck and stopNetworkCheck, resume and pause, and
         * connectivityReceiver all reach this same instance.
         */
        val networkChecker = NetworkChecker()
        /**
         * Starts true and can be written only through disableAdjustTracking and
         * enableAdjustTracking.
         */
        var isAdjustTracking = true
            private set

        /**
         * Set in onCreate; reads before that get null.
         */
        var application: Application? = null
            private set

        fun disableAdjustTracking() {
            isAdjustTracking = false
        }

        fun enableAdjustTracking() {
            isAdjustTracking = true
        }

        /** The companion itself, for callers that reach these members through an instance. */
        val instance: Companion
            get() = this

        /** The receiver that MainActivity registers for connectivity broadcasts. */
        val connectivityReceiver: NetworkChecker
            get() = networkChecker

        /** True from the pause of an activity until the next one resumes. */
        var isBackground = false
            private set

        /**
         * Assumed online until setOnline reports otherwise.
         */
        private var online = true

        /**
         * Off until setNetworkCheckEnabled(true) is called; it is only stored here and returned by
         * isNetworkCheckEnabled.
         */
        private var networkCheckEnabled = false

        fun isNetworkCheckEnabled(): Boolean = networkCheckEnabled

        fun setNetworkCheckEnabled(enabled: Boolean) {
            networkCheckEnabled = enabled
        }

        /** Screens start the checker when shown and stop it when hidden or paused. */
        fun startNetworkCheck() = networkChecker.startListening()

        /**
         * stopNetworkCheck and pause both dispose the same shared checker that onActivityPaused
         * disposes.
         */
        fun stopNetworkCheck() = networkChecker.dispose()

        fun isOnline(): Boolean = online

        /** The ad views ask this before loading; nothing in the app turns ads off. */
        fun isAdEnabled(): Boolean = true

        fun setOnline(isOnline: Boolean) {
            online = isOnline
        }

        /** Set by the home pager once it has built its view. */
        private var homeCreated = false

        fun setHomeCreated(created: Boolean) {
            homeCreated = created
        }

        /**
         * Clears the background flag; onResumeActivity is a second name for this call.
         */
        fun onActivityResumed() {
            isBackground = false
        }

        fun onResumeActivity() = onActivityResumed()

        /**
         * Only this method sets isBackground to true, and only onActivityResumed clears it.
         */
        fun onActivityPaused() {
            isBackground = true
        }

        /** Starts or stops passing network events to the listener of the shared checker. */
        fun resume() = networkChecker.startListening()

        fun pause() = networkChecker.dispose()
    }
}
