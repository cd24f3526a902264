package com.linecorp.livedoornews.app.digest

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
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

    /** The digest screen's list, as PushExtrasHandler starts the screen for a "morning" push. */
    private fun digestList(): RecyclerView {
        Screens.registeredUser()
        val digest = Robolectric.buildActivity(DigestActivity::class.java, Intent(Screens.app, DigestActivity::class.java)).setup().get()
        return Screens.views(digest.window.decorView).first { it is RecyclerView } as RecyclerView
    }

    @Test
    fun digestListsEachDigestWithItsArticles() {
        val list = digestList()

        // The server's first page: its five newest digests (morning, noon, night, keyword, hot topic), a title row each and their 14 articles.
        assertEquals(19, Screens.waitFor { list.adapter?.itemCount?.takeIf { it == 19 } })
        Screens.layOut(list)
        assertNotNull(Screens.shownText(list, "Diet opens extraordinary session on budget", 5))
    }

    @Test
    fun scrollingToTheEndShowsTheNextPage() {
        val list = digestList()
        Screens.waitFor { list.adapter?.itemCount?.takeIf { it == 19 } }

        list.scrollBy(0, 100_000) // the user scrolls down to the last row
        // The next five digests, from the offset the first page named: 5 title rows and 14 articles more.
        assertEquals(38, Screens.waitFor { list.adapter?.itemCount?.takeIf { it > 19 } })
        list.scrollToPosition(20)
        Screens.layOut(list)
        // The first article of the sixth digest, in no digest of the first page.
        assertTrue(Screens.texts(list).toString(), "Cloud outage disrupts online banking" in Screens.texts(list))
    }
}
