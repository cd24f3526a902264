/*
 * Checks against the stub server, started before each test and stopped after, that a weather
 * request for a pinpoint code taken from the area index answers for that same point. The index is
 * read synchronously through Fuel; the weather request answers through a handler, so the test
 * pumps the main looper until the result arrives.
 */
package com.linecorp.livedoornews.data

import android.os.Looper
import com.github.kittinunf.fuel.Fuel
import com.linecorp.livedoornews.utils.ApiConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.NewsServer

/** The weather answers of the stub server parse into the app's data classes. */
@RunWith(RobolectricTestRunner::class)
class WeatherResponseTest {

    @Before
    fun startServer() {
        NewsServer.start()
    }

    @After
    fun stopServer() {
        NewsServer.stop()
    }

    @Test
    fun areaIndexPointGivesTheWeatherOfThatPoint() {
        val (_, _, areas) = Fuel.get(ApiConfig.apiBaseUrl + "/weather/area/index", listOf("user_id" to "test"))
            .header(ApiConfig.appTokens).responseObject(AreaIndexDeserializer())
        // Takes the first point of the first prefecture that has any; first() throws when the
        // index holds no points, and the test fails there.
        val point = areas.get().areas.flatMap { it.prefectures }.flatMap { it.points }.first()

        var weather: WeatherContent? = null
        httpGetWeather("test", point.pinpointCode) { _, _, result -> weather = result.get() }
        val end = System.currentTimeMillis() + 10000
        // Idling the main looper runs the handler posted there. The loop gives up after ten
        // seconds, and the assertions below then fail on a null weather.
        while (weather == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(point.pinpointCode, weather?.location?.pinpointCode)
        assertTrue(weather?.weather != null)
    }
}
