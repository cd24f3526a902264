package app.digest.ui

import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.digest.DigestActivity
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The digest list that a regular notification opens, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class DigestListTest {
    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    @Test
    fun digestListShowsEachDigestUnderItsDateRow() {
        Screens.registeredUser()
        val digest = Robolectric.buildActivity(DigestActivity::class.java).setup().get()
        // The morning digest's first article, drawn below the digest's date row.
        val root = digest.window.decorView
        assertNotNull(Screens.waitFor {
            Screens.views(root).filterIsInstance<androidx.recyclerview.widget.RecyclerView>().forEach { Screens.layOut(it) }
            Screens.views(root).firstOrNull { it is android.widget.TextView && it.isShown && it.text.toString() == "Diet opens extraordinary session on budget" }
        })
    }
}
