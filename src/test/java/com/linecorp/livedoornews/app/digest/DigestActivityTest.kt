package com.linecorp.livedoornews.app.digest

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The regular digest screen, as a tapped morning/noon/night push opens it, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class DigestActivityTest {
    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    @Test
    fun digestListsEachDigestWithItsArticles() {
        Screens.registeredUser()
        // As PushExtrasHandler starts it for a "morning" push.
        val digest = Robolectric.buildActivity(DigestActivity::class.java, Intent(Screens.app, DigestActivity::class.java)).setup().get()
        val list = Screens.views(digest.window.decorView).first { it is RecyclerView } as RecyclerView

        // The server's five regular digests (morning, noon, night, keyword, hot topic): a title row each and their 14 articles.
        assertEquals(19, Screens.waitFor { list.adapter?.itemCount?.takeIf { it == 19 } })
        Screens.layOut(list)
        assertNotNull(Screens.shownText(list, "Diet opens extraordinary session on budget", 5))
    }
}
