/*
 * Shows the detail page of a notification passed in the "data" extra, loading its content URL into
 * a web view through NotifyDetailUi. Info notifications never get a layout: onCreate returns early
 * and onResume hands them to NotifyInformationActivity. For other types, onResume starts a timer
 * that, while the notification is under ten minutes old, polls the notification list and reveals
 * the reload button when the same content URL reappears with a new publish time; onStop cancels
 * the timer. The onOnline and onOffline callbacks toggle the offline banner and the app-wide
 * online flag.
 */
package com.linecorp.livedoornews.app.notify

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.Notification
import com.linecorp.livedoornews.data.httpGet
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import app.ui.feedback.SnackbarUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import timber.log.Timber
import org.jetbrains.anko.setContentView

class NotifyDetailActivity : LDNSubActivity() {

    /**
     * Maps the type string carried by a Notification to a display label; labels are read through
     * AppResources when the enum class is first used, and matching against getType is
     * case-sensitive.
     */
    enum class NotificationType(private val type : String, val label : String) {
        EARTHQUAKE("earthquake", AppResources.getString(R.string.notify_type_earthquake)),
        TSUNAMI("tsunami", AppResources.getString(R.string.notify_type_tsunami)),
        CIVILPROTECTION("CivilProtection", AppResources.getString(R.string.notify_type_civil_protection)),
        REPORT("report", AppResources.getString(R.string.notify_type_report)),
        INFO("info", AppResources.getString(R.string.notify_type_info)),
        RECOMMENDED("recommended", AppResources.getString(R.string.notify_type_recommended)),
        DISASTER("disaster", AppResources.getString(R.string.notify_filter_disaster));

        fun getType(): String {
            return type
        }
    }

    private lateinit var ui : NotifyDetailUi
    lateinit var notification : Notification

    private var refreshTimer : Timer? = null
    var refreshCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        if (extras != null) {
            notification = (extras.getSerializable("data")) as Notification
            // infoはdetailページを表示しない
            if (notification.type == NotificationType.INFO.getType()) {
                // This return leaves ui unset; onResume redirects info notifications before
                // anything touches ui.
                return
            }
            ui = NotifyDetailUi()
            ui.setContentView(this)
            setSupportActionBar(ui.toolbar)
            var label = ""
            try {
                // first throws NoSuchElementException when no type matches; the catch swallows it,
                // so an unknown type string loads the page with an empty label.
                label = NotificationType
                        .values().first { it.getType() == notification.type }
                        .label
            } catch (e : Exception) {
            }

            val url = notification.contentUrl
            if (url != null) {
                ui.loadDetail(url, label)
            }
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        ImpressionTracker.helper.onScreenChanged("notification_detail")
        // Earthquake, tsunami and disaster types also send a disaster screen event.
        val type = notification.type
        val isEqualDisaster = (type == NotificationType.EARTHQUAKE.getType() ||
                type == NotificationType.TSUNAMI.getType() ||
                type == NotificationType.DISASTER.getType())
        if (isEqualDisaster) {
            AnalyticsLogger.ScreenEvents.trackDisaster()
        }
    }

    override fun onPause() {
        super.onPause()
        LivedoorNews.onActivityPaused()
    }

    override fun onResume() {
        super.onResume()
        if (notification.type == NotificationType.INFO.getType()) {
            // finish only schedules teardown, so startActivity below still runs; a launch
            // exception is printed and swallowed.
            finish()
            val intent = Intent(this, NotifyInformationActivity::class.java)
            intent.putExtra("data", notification)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                startActivity(intent)
            } catch (e : Exception) {
                e.printStackTrace()
            }
            return
        }

        LivedoorNews.networkChecker.setListener(this)
        // The offline banner shows unless both the app-wide online flag and the system network
        // check report a connection.
        if (LivedoorNews.isOnline() && NetworkUtil.isNetworkAvailable(applicationContext)) {
            ui.networkView.visibility = View.GONE
        } else {
            ui.networkView.visibility = View.VISIBLE
        }
        LivedoorNews.onActivityResumed()
        startAutoRefresh()
    }

    override fun onStop() {
        super.onStop()
        // Polling runs only between onResume and onStop; refreshCount is never reset, so the fetch
        // cap spans the activity's lifetime.
        if (refreshTimer != null) {
            refreshTimer?.cancel()
            refreshTimer = null
            Timber.d("更新を停止しました")
        }
    }

    fun reloadWebView()  {
        ui.webview.reload()
    }

    override fun onOffline() {
        ui.networkView.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
    }

    // [START] 記事自動更新
    private fun startAutoRefresh() {
        val listener : NotifyDetailActivity = this
        Timber.d("更新を開始しました")
        // The earlier timer is cancelled first so repeated resumes never leave two timers polling.
        refreshTimer?.cancel()
        refreshTimer = Timer()
        refreshTimer
                ?.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        // Timer runs tasks on a background thread, so the work is posted to the UI
                        // thread, where views are touched.
                        listener.runOnUiThread {
                            val publicDatetime = listener.notification.publicDatetime
                            if (publicDatetime == null) {
                                return@runOnUiThread
                            }
                            val date =
                                    SimpleDateFormat(AppResources.getString(R.string.notify_time_format),
                                            Locale.US)
                            .parse(publicDatetime)
                            // A null parse result counts as time 0, making the age huge so the
                            // branch below hides the reload button.
                            val past = Date().time - (date?.time ?: 0L)
                            val diffMin = TimeUnit.MILLISECONDS.toMinutes(past)
                            // Example: published 3 minutes ago gives diffMin 3 and a fetch; 12
                            // minutes ago hides the reload button. c holds the count before
                            // incrementing, so fetches stop after 13 in-window ticks, about two
                            // minutes at the 1 s delay and 10 s period.
                            if (diffMin < 10) {
                                var c = refreshCount
                                refreshCount++
                                if (c < 13) {
                                    fetchNotificationContent()
                                }
                            } else {
                                listener.ui.reloadButton.visibility = View.GONE
                            }
                            Timber.d("更新されました(%s)", date?.toString())
                        }
                    }
                }, 1000, 1000 * 10)
    }

    private fun fetchNotificationContent() {
        httpGet(MainActivity.userId,
                {
                    _, _, result ->
                    result.success({ notificationContent ->
                        var notifications = notificationContent.notifications
                        notifications.forEach {
                            // A matching content URL with a different publish time marks the
                            // notification as updated, so reload is offered; nothing here hides
                            // the button again.
                            if (it.contentUrl == notification.contentUrl && it.publicDatetime != notification.publicDatetime) {
                                ui.reloadButton.visibility = View.VISIBLE
                            }
                        }
                    })
                    result.failure({
                        it.printStackTrace()
                    })
                })
    }

    override fun onOnline() {
        ui.networkView.visibility = View.GONE
        LivedoorNews.setOnline(true)
        // The Snackbar is anchored to the first child of the window's content frame; without one
        // the method returns without showing it.
        val view = findViewById<View?>(
                android.R.id.content)
                as? ViewGroup
        val rootView = view?.getChildAt(0)
                ?: return
        SnackbarUtil.show(this, rootView, AppResources.getString(R.string.information_connect_internet))
    }
}
