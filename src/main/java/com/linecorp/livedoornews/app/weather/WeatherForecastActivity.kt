/*
 * Shows the weather forecast screen: onCreate builds a WeatherView through Anko, stores it in ui
 * and starts a fetch. The fetch requests the weather article and the saved location's detail, and
 * each response is pushed into the view from its own callback. ui must be set before fetch,
 * because both callbacks write to it. Connection changes flip the offline banner and the app-wide
 * online flag through onOnline, onOffline and onResume, while onActivityResult passes result code
 * 8800 back up and closes the screen.
 */
package com.linecorp.livedoornews.app.weather

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.event.EventBus
import app.event.MainViewEvent
import app.ui.feedback.SnackbarUtil
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.data.WeatherArticle
import com.linecorp.livedoornews.data.WeatherDetail
import com.linecorp.livedoornews.data.httpGetWeatherArticle
import com.linecorp.livedoornews.data.httpGetWeatherDetail
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import com.linecorp.livedoornews.utils.WeatherUtils
import timber.log.Timber
import org.jetbrains.anko.setContentView

class WeatherForecastActivity : LDNSubActivity() {

    /**
     * Only logged by fetch; this screen passes EXECUTE alone.
     */
    enum class FetchReason {
        EXECUTE,
        MORE,
        PULL_REFRESH,
        PASSED_REFRESH,
        CHANGE_ONLINE,
        CHANGE_OFFLINE,
        CHANGE_TAB,
        LESS_ARTICLE,
        NONE
    }

    /**
     * Both this and detail are cleared at the start of each fetch and set again when their own
     * request succeeds.
     */
    private var article : WeatherArticle? = null

    private var detail : WeatherDetail? = null

    lateinit var ui : WeatherView

    private fun fetch(reason: FetchReason) {

        Timber.d("WeatherForecastActivity fetch : start %s", reason)

        // Without a network nothing is cleared or saved and no request is made, and nothing here
        // retries later.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Timber.d("WeatherForecastActivity WARNING %s", "NO NETWORK")
            return
        }

        // Saved before either request answers, so it is stored even if both fail.
        ArticleUtils.saveLastUpdate(this)
        article = null
        detail = null

        // The two requests run independently and may finish in either order; each fills only its
        // own part of the view.
        fetchArticle()
        fetchDetail()

    }

    private fun fetchArticle() {
        httpGetWeatherArticle(MainActivity.userId) { _, _, result ->
            result.success {
                article = it
                article?.let {
                    ui.setWeatherArticle(it)
                }
            }
            result.failure {
                Timber.d("WeatherForecastActivity WARNING %s", "getArticle failed")
            }
        }
    }

    private fun fetchDetail() {
        // With no saved location no detail request is made, and only the article is shown.
        WeatherUtils.getLocation()?.let {
            httpGetWeatherDetail(MainActivity.userId, it.pinpointCode) { _, _, result ->
                result.success {
                    detail = it
                    detail?.let {
                        ui.bindWeatherDetail(it)
                    }
                }
                result.failure {
                    Timber.d("WeatherForecastActivity WARNING %s", "getArticle failed")
                }
            }
        }
    }

    override fun onOnline() {
        ui.network.visibility = View.GONE
        LivedoorNews.setOnline(true)
        // The snackbar appears only on the way back online, not when going offline.
        SnackbarUtil.show(this, ui.coordinatorLayout, getString(R.string.information_connect_internet))
    }

    override fun onOffline() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Pass the result on and close when a child screen asks to go back to the top
        when (requestCode) {
            8800,
            8801,
            8901,
            9999
            -> when (resultCode) {
                // Inside the four listed request codes only result code 8800 acts: a child started
                // with 8901 that returns 8800 makes this screen return 8800 and finish, so the
                // code travels up through stacked screens. Any other code is ignored.
                8800 -> {
                    setResult(resultCode)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBus.publish(MainViewEvent(MainViewEvent.Kind.DISMISS_ONLY))

        val ui = WeatherView(this, this)

        this.ui = ui

        ui.setContentView(this)

        fetch(FetchReason.EXECUTE)

        setSupportActionBar(ui.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowCustomEnabled(true)

        ui.toolbar.setNavigationOnClickListener { onNavigationClick(it) }

        // The toolbar title is the location's point followed by an arrow string; without a
        // location the title is left unset.
        WeatherUtils.getLocation()?.let { location ->
            ui.toolbarText.text = String.format("%s", location.point + AppResources.getString(R.string.weather_toolbar_arrow))
        }


        AnalyticsLogger.ScreenEvents.trackWeatherDetail()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads see the newest one; no new fetch is started.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        // Registered on every resume so connection callbacks reach this screen.
        LivedoorNews.networkChecker.setListener(this)

        val applicationContext = applicationContext

        // The banner is hidden only when the online flag is set and the network has come back.
        // Otherwise it stays visible.
        if (LivedoorNews.isOnline()) {
            if (NetworkUtil.isNetworkAvailable(applicationContext)) {
                ui.network.visibility = View.GONE
            } else {
                ui.network.visibility = View.VISIBLE
            }
        } else {
            ui.network.visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()

        skipExitAnimation = false

        LivedoorNews.onActivityPaused()
    }

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }
}
