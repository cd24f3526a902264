/*
 * Opens StoryActivity directly with a story fetched from the server's stories endpoint, rather
 * than through the home screen. It checks the first-time tutorial, the history file the screen
 * writes, and that the pages still show after the activity is recreated. The open helper builds
 * the activity and then runs the main looper until it is idle, so posted work has finished before
 * the assertions.
 */
package com.linecorp.livedoornews.app.story

import android.content.Intent
import android.os.Looper
import android.view.View
import com.github.kittinunf.fuel.httpGet
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.app
import com.linecorp.livedoornews.data.Story
import com.linecorp.livedoornews.data.StoriesDeserializer
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.PreferenceUtils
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
import java.io.File

/** Reading a story, as a tap on a story of the home carousel starts it, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class StoryActivityTest {
    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    /** The first story the server offers on home, fetched as home does. */
    private fun firstStory(): Story {
        // Fetches the stories over HTTP with Fuel, using user_id 1 and the app token headers, and
        // parses them with StoriesDeserializer. get() throws if the request or parse failed, and
        // first() throws if there are no stories.
        val (_, _, result) = "${ApiConfig.apiBaseUrl}/stories".httpGet(listOf("user_id" to "1"))
                .header(ApiConfig.appTokens).responseObject(StoriesDeserializer())
        return result.get().stories.first()
    }

    private fun open(story: Story): StoryActivity {
        val intent = Intent(app, StoryActivity::class.java).putExtra(app.getString(R.string.key_story), story)
        val activity = Robolectric.buildActivity(StoryActivity::class.java, intent).setup().get()
        // Runs work posted to the main looper during setup, such as saving the history, before the
        // caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun storyIsRecordedAndTheTutorialShowsOnlyTheFirstTime() {
        val story = firstStory()

        val first = open(story)
        assertEquals(View.VISIBLE, first.ui.tutorialLayerFrame.visibility)
        val history = File(first.filesDir, "stories_history.json")
        // Opening a story records its id in stories_history.json.
        assertTrue(history.readText().contains("\"id\":${story.id}"))

        // The second open of the same story, in the same test, skips the tutorial and shows the
        // pager at once.
        val second = open(story)
        assertEquals(View.GONE, second.ui.tutorialLayerFrame.visibility)
        assertEquals(View.VISIBLE, second.ui.viewPager.visibility)
    }

    @Test
    fun theStoryPagesOutliveARotation() {
        PreferenceUtils.put(app, R.string.story_is_first, false) // the tutorial was seen, so the pager shows
        val story = firstStory()
        val intent = Intent(app, StoryActivity::class.java).putExtra(app.getString(R.string.key_story), story)
        val controller = Robolectric.buildActivity(StoryActivity::class.java, intent).setup()

        // recreate() stands in for a rotation. The cover title must be shown by the new instance.
        assertNotNull(Screens.shown(controller.recreate().get().window.decorView, story.coverTitle!!))
    }

    @Test
    fun aRotationDuringTheTutorialOpensThePages() {
        val story = firstStory()
        val intent = Intent(app, StoryActivity::class.java).putExtra(app.getString(R.string.key_story), story)
        val controller = Robolectric.buildActivity(StoryActivity::class.java, intent).setup()
        // The tutorial is showing before the rotation here, since this test does not set the
        // first-time flag.
        assertEquals(View.VISIBLE, controller.get().ui.tutorialLayerFrame.visibility)

        assertNotNull(Screens.shown(controller.recreate().get().window.decorView, story.coverTitle!!))
    }
}
