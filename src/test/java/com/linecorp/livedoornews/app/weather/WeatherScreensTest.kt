package com.linecorp.livedoornews.app.weather

import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.main.MainActivity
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
    private val savedKey get() = app.getString(R.string.weather_config_location)

    /** The stub server's articles under the weather keyword. */
    private val weatherArticles = listOf("Heavy snow expected along the Sea of Japan coast", "Cold wave brings first frost to Tokyo",
            "Local assemblies debate snow-removal funding")

    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    private fun saveOsaka() = PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(savedKey, """{"pinpoint_code":271000,"point":"Osaka","prefecture":"Osaka"}""").commit()

    /** The home tab's list, laid out, once the today tab is built. */
    private fun homeList(main: MainActivity): View {
        val home = Screens.waitFor { Screens.fragments(main).filterIsInstance<HomeFragment>().firstOrNull { it.view != null } }!!
        return home.ui.getRecycler()
    }

    private fun shown(root: View, text: String): TextView? = Screens.waitFor {
        Screens.layOut(root)
        Screens.views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text } as TextView?
    }

    /** Taps the row that shows [text]: the nearest view up from the text that takes clicks. */
    private fun tap(root: View, text: String) {
        shown(root, text) ?: throw AssertionError("\"$text\" not shown in ${Screens.texts(root)}")
        Screens.views(root).filter { it is TextView && it.isShown && it.text.toString() == text }.firstNotNullOf {
            var view: View? = it
            while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
            view
        }.performClick()
        Screens.waitFor(1) { null }
    }

    @Test
    fun homeCellShowsTheSavedLocationsForecast() {
        saveOsaka()
        val list = homeList(Screens.main())

        assertNotNull("point name; shown: ${Screens.texts(list)}", shown(list, "Osaka"))
        assertTrue(Screens.texts(list).any { it.matches(Regex("-?\\d+℃")) })
    }

    @Test
    fun tappingTheCellOpensTheForecastWithTodayHoursWeekAndArticle() {
        saveOsaka()
        val main = Screens.main()
        tap(homeList(main), "Osaka")
        val next = shadowOf(main).nextStartedActivity
        assertEquals(WeatherForecastActivity::class.java.name, next?.component?.className)

        val forecast = Robolectric.buildActivity(WeatherForecastActivity::class.java, next).setup().get()
        val root = forecast.window.decorView
        assertNotNull("today's chance of rain; shown: ${Screens.texts(root)}",
                Screens.waitFor { Screens.layOut(root); Screens.texts(root).firstOrNull { it.contains("%") } })
        val lists = Screens.views(root).filterIsInstance<androidx.recyclerview.widget.RecyclerView>()
        assertEquals(listOf(8, 7), lists.map { it.adapter!!.itemCount })
        assertNotNull("weather article", Screens.waitFor { Screens.texts(root).firstOrNull { it in weatherArticles } })
    }
}
