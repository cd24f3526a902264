/*
 * Opens feature 2001 in Robolectric through a deep link on the main screen and checks its page,
 * its read history, a link to the next feature of the series, the favourite button and the offline
 * banner. openedByLink waits for the main screen to start FeatureActivity and returns that intent,
 * which each test builds into a screen, in one test twice. Network state is driven through the
 * shadowed ConnectivityManager: capabilities are set first and the registered callbacks are then
 * called by hand.
 */
package com.linecorp.livedoornews.app.feature

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.app
import com.linecorp.livedoornews.Screens.views
import com.linecorp.livedoornews.Screens.waitFor
import com.linecorp.livedoornews.app.article.Reading
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.utils.ArticleStore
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
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Reading a feature (2001, of the series with 2002 and 2003) that a link to it opens, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class FeatureScreenTest {
    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    /** The screen that a link to feature 2001 starts from the main screen. */
    private fun openedByLink(main: MainActivity): Intent {
        // Polls until the main screen has started a screen from the link.
        val next = waitFor { shadowOf(main).nextStartedActivity }
        assertEquals(FeatureActivity::class.java.name, next?.component?.className)
        // Returns the intent, not a screen, so a caller can build more than one screen from it.
        return next!!
    }

    /**
     * The deep link that names feature 2001.
     */
    private val link = Uri.parse("livedoornews://2001")

    private fun favouriteButton(feature: FeatureActivity) =
            views(views(feature.window.decorView).first { it is Toolbar }).first { it is ImageView && it.isClickable } as ImageView

    @Test
    fun featureShowsItsPageRegistersTheReadAndOpensTheSeriesLinks() {
        // Gives the main screen opened by the link and the server user the read is recorded for.
        val (main, user) = Reading.mainOfServerUser(link)
        val feature = Robolectric.buildActivity(FeatureActivity::class.java, openedByLink(main)).setup().get()
        val page = feature.ui.webview
        // Polls until the web view has loaded the feature's page from the stub server.
        assertEquals("http://localhost:18080/content/article/2001.html", waitFor { shadowOf(page).lastLoadedUrl })
        // The server's history for the user must name article 2001.
        assertNotNull(waitFor { Reading.serverHistory(user).takeIf { it.contains("\"article_id\":2001") } })
        // The local history must hold the feature as well.
        assertTrue(ArticleStore.getHistory().any { it.feature?.id == 2001 })

        // A link in the page to the next feature of its series.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, Reading.link("http://localhost:18080/detail/2002/")))
        val child = waitFor { shadowOf(feature).nextStartedActivity }
        assertEquals(FeatureActivity::class.java.name, child?.component?.className)
        // The started screen carries the series' next feature, 2002, as its serialized extra.
        assertEquals(2002, (child!!.getSerializableExtra(app.getString(R.string.key_feature)) as Feature).id)
    }

    @Test
    fun favouriteIsStoredAndShownWhenTheFeatureOpensAgain() {
        val intent = openedByLink(Screens.main(Intent(app, MainActivity::class.java).setData(link)))
        val feature = Robolectric.buildActivity(FeatureActivity::class.java, intent).setup().get()
        // The first click adds the favourite.
        favouriteButton(feature).performClick()
        // Returns the block's value and whether the text came up on screen while it was waited
        // for.
        val (favourites, snackbar) = Screens.waitSeeing(feature.window.decorView, app.getString(R.string.information_add_favorite)) {
            var ids = listOf<Int?>()
            ArticleStore.getFavorites(app) { list -> ids = list.map { it.feature?.id } }
            // Yields null while no favourite is stored, which keeps the wait going.
            ids.takeIf { it.isNotEmpty() }
        }
        assertEquals(listOf(2001), favourites)
        assertTrue("snackbar", snackbar)

        // A new screen from the same intent must load the stored favourite.
        val again = Robolectric.buildActivity(FeatureActivity::class.java, intent).setup().get()
        val on = app.getDrawable(R.drawable.ic_action_favorite_on)!!.constantState
        // Drawables loaded from the same resource share a constant state, so a match means the
        // button shows the on icon.
        assertNotNull(waitFor { favouriteButton(again).drawable.constantState.takeIf { it == on } })
    }

    /** On a feature page, losing the network shows the offline banner and its return hides it again. */
    @Test
    fun goingOfflineShowsTheBannerAndComingBackHidesIt() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork!!
        val connected = Screens.onlineCapabilities()
        // Marks the active network as online before the feature screen opens, so the banner starts
        // hidden.
        shadowOf(cm).setNetworkCapabilities(network, connected)
        val intent = openedByLink(Screens.main(Intent(app, MainActivity::class.java).setData(link)))
        val feature = Robolectric.buildActivity(FeatureActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, feature.ui.network.visibility)

        // Empty capabilities leave the network with no internet.
        shadowOf(cm).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        // Each registered callback hears of the loss, as the system would tell it.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        assertNotNull("offline banner", waitFor(5) { feature.ui.network.visibility.takeIf { it == View.VISIBLE } })

        shadowOf(cm).setNetworkCapabilities(network, connected)
        // Online capabilities come back first, so callbacks that check them find the network
        // usable.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
        assertNotNull("banner hidden online", waitFor(5) { feature.ui.network.visibility.takeIf { it == View.GONE } })
    }
}
