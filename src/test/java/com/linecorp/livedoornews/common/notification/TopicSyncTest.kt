package com.linecorp.livedoornews.common.notification

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.utils.ArticleStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The topic sync at launch: the app hands its Firebase token to the server's subscription status and
 * brings the Firebase topics and the saved push settings in line.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TopicSyncTest.IssuedToken::class])
class TopicSyncTest {
    /**
     * Firebase's token call, answering as it does once Google's server has issued this install its
     * token: the one step that needs Google's servers (they can't be had here).
     */
    @Implements(FirebaseMessaging::class)
    class IssuedToken {
        @Implementation
        fun getToken(): Task<String> = Tasks.forResult("install-token-1")
    }

    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    /** The topic operations the app handed Firebase, as Firebase queues them for Google's server ("S!topic", "U!topic"). */
    private fun firebaseTopicOperations(): List<String> =
            Screens.app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                    .getString("topic_operation_queue", "")!!.split(",")

    @Test
    fun launchAsksTheSubscriptionStatusAndSyncsTopicsAndSavesTheSettings() {
        // A user who follows blog 501 on the server and opens the app with no push settings saved yet.
        val user = Regex("\\d+").find(Screens.api("/users/init"))!!.value
        Screens.api("/user/blog/follow/register?user_id=$user&blog_id=501")
        Screens.registeredUser(user)
        Robolectric.buildActivity(MainActivity::class.java).setup()

        // The server's status names blog 501's topic, which the settings don't switch on: it is unsubscribed.
        val operations = Screens.waitFor { firebaseTopicOperations().takeIf { "U!blog_501" in it } }
        assertNotNull("Firebase told to unsubscribe blog_501: ${firebaseTopicOperations()}", operations)

        // The settings are saved with every topic on, and each is subscribed.
        var saved = listOf<NotificationSetting>()
        ArticleStore.loadNotificationSettings(Screens.app) { saved = it }
        val topics = listOf("morning", "noon", "night", "hot_topic", "flash", "disaster", "information", "keyword",
                "recommended", "recommend_blog_morning", "recommend_blog_noon", "recommend_blog_night")
        assertEquals(topics.map { NotificationSetting(it, true) }, saved)
        assertEquals(listOf("ldnews_all") + topics, operations!!.filter { it.startsWith("S!") }.map { it.removePrefix("S!") }.distinct())
    }
}
