package com.linecorp.livedoornews.app.article

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.linecorp.livedoornews.AppStart
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.utils.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

/** Reading an article from the home tab, as the user would, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ArticleScreenTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /** The newest article of the stub server's data, first of the headlines. */
    private val title = "Diet opens extraordinary session on budget"

    @Before
    fun setUp() {
        server.NewsServer.start()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        AppStart.installProviders(app)
    }

    @After
    fun tearDown() = server.NewsServer.stop()

    private fun <T> waitFor(value: () -> T?): T? {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun views(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    private fun shownText(root: View, text: String) =
            waitFor { views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text } }

    /** A registered user who saw the tutorial and agreed, as the splash, tutorial and agreement store it. */
    private fun homeTab(): MainActivity {
        app.getSharedPreferences("userId", Context.MODE_PRIVATE).edit().putString("USER_ID", "1").commit()
        PreferenceUtils.put(app, R.string.pIsFirstTime, false)
        PreferenceUtils.put(app, R.string.pref_agree, true)
        return Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
    }

    @Test
    fun headlineOnTheHomeTabOpensItsArticle() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val main = homeTab()
        waitFor<Any> { null }
        println("DBG fragments " + main.supportFragmentManager.fragments.map { it.javaClass.name + " " + it.isAdded + " " + it.isHidden + " " + it.childFragmentManager.fragments.map { c -> c.javaClass.name + ":" + (c.view != null) } })
        println("DBG views " + views(main.window.decorView).map { it.javaClass.simpleName + (if (it is TextView) "'" + it.text + "'" else "") + (if (it is androidx.recyclerview.widget.RecyclerView) "#" + it.adapter?.itemCount else "") + "[" + it.width + "x" + it.height + "]" })
        var cell = shownText(main.window.decorView, title)
        AppStart.screenshot(main, File(System.getProperty("shot.dir", "target"), "home.png"))
        assertNotNull("the server's headline on the home tab", cell)
        while (cell != null && !cell.isClickable) cell = cell.parent as? View
        cell!!.performClick()
        val next = waitFor { shadowOf(main).nextStartedActivity }
        assertEquals(ArticleActivity::class.java.name, next?.component?.className)

        val article = Robolectric.buildActivity(ArticleActivity::class.java, next).setup().get()
        assertNotNull("article title shown", shownText(article.window.decorView, title))
    }
}
