package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.Fuel
import com.linecorp.livedoornews.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        val context = RuntimeEnvironment.getApplication()
        val base = context.getString(R.string.app_domain_production) + context.getString(R.string.api_suffix)
        val token = context.getString(R.string.app_token_name) to context.getString(R.string.app_token)

        val (_, _, areas) = Fuel.get("$base/weather/area/index", listOf("user_id" to "test"))
            .header(token).responseObject(AreaIndexDeserializer())
        val point = areas.get().areas.flatMap { it.prefectures }.flatMap { it.points }.first()

        val (_, _, weather) = Fuel.get("$base/weather", listOf("user_id" to "test", "pinpoint_code" to point.pinpointCode))
            .header(token).responseObject(WeatherContentDeserializer())
        assertEquals(point.pinpointCode, weather.get().location?.pinpointCode)
        assertTrue(weather.get().weather != null)
    }
}
