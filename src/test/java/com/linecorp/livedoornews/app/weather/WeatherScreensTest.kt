/*
 * Checks the home tab's weather cell and the forecast screen it opens, with a location saved in
 * the default shared preferences. Each test first writes that location with saveOsaka, then builds
 * MainActivity through Screens.main(), so the saved value is in place when the home list is built.
 * Robolectric only records started activities, so the forecast test builds the next screen itself
 * from the recorded intent. It then polls until the screen's asynchronous content appears.
 */
package com.linecorp.livedoornews.app.weather

import androidx.preference.PreferenceManager
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.homeList
import com.linecorp.livedoornews.Screens.shown
import com.linecorp.livedoornews.Screens.tap
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.data.Article
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The weather cell of the home tab and the forecast screen, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class WeatherScreensTest {
    private val app get() = Screens.app
    /**
     * Both are getters, so each read goes through Screens.app when it is used, not once when the
     * test class is constructed.
     */
    private val savedKey get() = app.getString(R.string.weather_config_location)

    /** The stub server's articles under the weather keyword. */
    private val weatherArticles = listOf("Heavy snow expected along the Sea of Japan coast", "Cold wave brings first frost to Tokyo",
            "Local assemblies debate snow-removal funding")

    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    /**
     * commit() writes synchronously and returns only after the write, so the location is saved
     * before any screen is built.
     */
    private fun saveOsaka() = PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(savedKey, """{"pinpoint_code":271000,"point":"Osaka","prefecture":"Osaka"}""").commit()

    @Test
    fun homeCellShowsTheSavedLocationsForecast() {
        saveOsaka()
        val list = homeList(Screens.main())

        assertNotNull("point name; shown: ${Screens.texts(list)}", shown(list, "Osaka"))
        // The regex accepts an optional minus sign, digits and ℃, so "12℃" and "-3℃" both match,
        // while "12°C" does not.
        assertTrue(Screens.texts(list).any { it.matches(Regex("-?\\d+℃")) })
    }

    @Test
    fun tappingTheCellOpensTheForecastWithTodayHoursWeekAndArticle() {
        saveOsaka()
        val main = Screens.main()
        tap(homeList(main), "Osaka")
        // Robolectric only records the intent instead of starting the activity, so the test reads
        // the intent back to check its target.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(WeatherForecastActivity::class.java.name, next?.component?.className)

        val forecast = Robolectric.buildActivity(WeatherForecastActivity::class.java, next).setup().get()
        val root = forecast.window.decorView
        // Screens.layOut runs on each poll, so rows that arrive after loading are laid out before
        // their texts are read.
        assertNotNull("today's chance of rain; shown: ${Screens.texts(root)}",
                Screens.waitFor { Screens.layOut(root); Screens.texts(root).firstOrNull { it.contains("%") } })
        val lists = Screens.views(root).filterIsInstance<androidx.recyclerview.widget.RecyclerView>()
        // Takes the RecyclerViews in view-tree order and expects exactly two, with 8 and 7 items
        // in that order.
        assertEquals(listOf(8, 7), lists.map { it.adapter!!.itemCount })
        val title = Screens.waitFor { Screens.texts(root).firstOrNull { it in weatherArticles } }
        assertNotNull("weather article", title)

        tap(root, title!!)
        val opened = shadowOf(forecast).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, opened?.component?.className)
        // The article travels as a Serializable extra under the key_article resource key, so it is
        // cast back to Article to compare titles.
        assertEquals(title, (opened!!.getSerializableExtra(app.getString(R.string.key_article)) as Article).title)
    }
}
