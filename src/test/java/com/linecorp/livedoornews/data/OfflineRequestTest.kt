package com.linecorp.livedoornews.data

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.linecorp.livedoornews.app.weather.WeatherForecastActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.NewsServer

/** With no network a request function returns without a request, so its handler never runs. */
@RunWith(RobolectricTestRunner::class)
class OfflineRequestTest {

    @Before
    fun startServer() {
        NewsServer.start()
    }

    @After
    fun stopServer() {
        NewsServer.stop()
    }

    @Test
    fun offlineWeatherArticleRequestIsNotSent() {
        val activity = Robolectric.buildActivity(WeatherForecastActivity::class.java).get()
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)

        var answers = 0
        activity.httpGetWeatherArticle("test") { _, _, _ -> answers++ }
        // A request to the running server would have answered on the main thread by now.
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(0, answers)
    }
}
