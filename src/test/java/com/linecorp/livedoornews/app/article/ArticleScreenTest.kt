package com.linecorp.livedoornews.app.article

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.AppStart
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.utils.ArticleStore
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
import java.time.Duration

/** Reading an article from the home tab, as the user would, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ArticleScreenTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /** An article of the stub server's data that the home tab lists under the headlines. */
    private val title = "Chinese automakers push electric car exports"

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

    private fun <T> waitFor(seconds: Long = 15, value: () -> T?): T? {
        val end = System.currentTimeMillis() + seconds * 1000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        return null
    }

    private fun views(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    private fun shownText(root: View, text: String, seconds: Long = 15) =
            waitFor(seconds) { views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text } }

    /** A registered user who saw the tutorial and agreed, as the splash, tutorial and agreement store it. */
    private fun homeTab(): MainActivity {
        app.getSharedPreferences("userId", Context.MODE_PRIVATE).edit().putString("USER_ID", "1").commit()
        PreferenceUtils.put(app, R.string.pIsFirstTime, false)
        PreferenceUtils.put(app, R.string.pref_agree, true)
        return Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
    }

    /** Scrolls the home tab down to the article's cell and taps it, as the user would: the intent it starts. */
    private fun tapArticleOnHomeTab(): Intent? {
        val main = homeTab()
        val list = waitFor { views(main.window.decorView).firstOrNull { it is RecyclerView && it.getGlobalVisibleRect(Rect()) && it.adapter!!.itemCount > 3 } } as RecyclerView?
        var cell: View? = null
        var i = 0
        while (cell == null && list != null && i < list.adapter!!.itemCount) {
            list.scrollToPosition(i++)
            cell = shownText(list, title, 0)
        }
        assertNotNull("the server's article on the home tab", cell)
        while (cell != null && !cell.isClickable) cell = cell.parent as? View
        cell!!.performClick()
        return waitFor { shadowOf(main).nextStartedActivity }
    }

    @Test
    fun articleOnTheHomeTabOpensItsArticleScreen() {
        val next = tapArticleOnHomeTab()
        assertEquals(ArticleActivity::class.java.name, next?.component?.className)

        val article = Robolectric.buildActivity(ArticleActivity::class.java, next).setup().get()
        assertNotNull("article title shown", shownText(article.window.decorView, title))
        // Its detail from the server: the related articles of its keyword.
        assertNotNull("related section shown", shownText(article.window.decorView, app.getString(R.string.more_detail, "Electric Cars")))
    }

    @Test
    fun favouriteFromTheArticleToolbarIsStored() {
        val article = Robolectric.buildActivity(ArticleActivity::class.java, tapArticleOnHomeTab()).setup().get()
        shownText(article.window.decorView, title)
        val toolbar = views(article.window.decorView).first { it is Toolbar }
        // The toolbar's first button: the favourite.
        views(toolbar).first { it is ImageView && it.isClickable }.performClick()

        val stored = waitFor {
            var ids = listOf<Int?>()
            ArticleStore.getFavorites(app) { list -> ids = list.map { it.article?.id } }
            ids.takeIf { it.isNotEmpty() }
        }
        assertEquals("the article's id in the stored favourites", listOf(1019), stored)
    }
}
