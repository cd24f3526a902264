package com.linecorp.livedoornews.app.library.channel

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.library.channel.detail.ChannelDetailActivity
import com.linecorp.livedoornews.app.library.channel.manage.ChannelManageActivity
import com.linecorp.livedoornews.app.main.SubActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/** The channel screens, each started as the user would, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ChannelScreensTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.NewsServer.start()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After
    fun tearDown() = server.NewsServer.stop()

    /** Runs the main looper until [done] holds (server answers arrive on it). */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun views(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    private fun texts(root: View) = views(root).filterIsInstance<TextView>().map { it.text.toString() }

    @Test
    fun manageListsChannelsAndToggleSubscribes() {
        val activity = Robolectric.buildActivity(ChannelManageActivity::class.java).setup().get()
        val root = activity.window.decorView
        waitFor { views(root).any { it is ToggleButton } }
        val toggle = views(root).filterIsInstance<ToggleButton>().first()

        toggle.performClick()
        waitFor { File(activity.filesDir, "channel.json").exists() }

        assertTrue(File(activity.filesDir, "channel.json").readText().contains("\"subscribed\":true"))
    }

    @Test
    fun libraryChannelsRowOpensRecommendedChannels() {
        val library = Robolectric.buildActivity(SubActivity::class.java,
                Intent(app, SubActivity::class.java).putExtra("arg_page", "library")).setup().get()
        waitFor { views(library.window.decorView).any { it is Button && it.text == app.getString(R.string.library_channel) } }
        views(library.window.decorView).filterIsInstance<Button>().first { it.text == app.getString(R.string.library_channel) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(library).nextStartedActivity
        assertEquals(ChannelActivity::class.java.name, started.component?.className)

        val root = Robolectric.buildActivity(ChannelActivity::class.java, started).setup().get().window.decorView
        waitFor { views(root).any { it is ToggleButton } }

        assertTrue(texts(root).contains(app.getString(R.string.channel_recommended)))
        assertTrue(views(root).any { it is ToggleButton })
    }

    @Test
    fun subscribedFeedListsTheChannelsArticles() {
        // Nothing in the app starts this feed yet: it is opened as its intent names it.
        val intent = Intent(app, ChannelActivity::class.java).putExtra("subscribed", false)
        val root = Robolectric.buildActivity(ChannelActivity::class.java, intent).setup().get().window.decorView
        val list = views(root).filterIsInstance<RecyclerView>().first()
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }

        assertTrue(list.adapter!!.itemCount > 0)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertTrue(texts(list).any { it.isNotBlank() })
    }

    @Test
    fun detailOfATappedChannelListsItsArticlesAndSubscribes() {
        val manage = Robolectric.buildActivity(ChannelManageActivity::class.java).setup().get()
        waitFor { views(manage.window.decorView).any { it is ToggleButton } }
        (views(manage.window.decorView).first { it is ToggleButton }.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(manage).nextStartedActivity
        assertEquals(ChannelDetailActivity::class.java.name, started.component?.className)

        val detail = Robolectric.buildActivity(ChannelDetailActivity::class.java, started).setup().get()
        val list = views(detail.window.decorView).filterIsInstance<RecyclerView>().first()
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        assertTrue(list.adapter!!.itemCount > 0)

        views(detail.window.decorView).filterIsInstance<ToggleButton>().first().performClick()
        waitFor { File(detail.filesDir, "channel.json").exists() }
        assertTrue(File(detail.filesDir, "channel.json").readText().contains("\"subscribed\":true"))
    }
}
