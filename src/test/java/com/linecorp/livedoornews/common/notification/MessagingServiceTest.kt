/*
 * Drives MessagingService the way Android and Firebase do. Robolectric's buildService creates it,
 * then the test calls onMessageReceived with a RemoteMessage built from a Bundle, or handleIntent
 * with a new-token intent. The tests read the outcome from the NotificationManager's shadow: the
 * posted notification's title, text, large icon and channel, and the intent wrapped in its content
 * PendingIntent. The second test uses the same shadow to show that nothing is posted.
 */
package com.linecorp.livedoornews.common.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A push as Firebase hands it to the app's messaging service, which Android creates. */
@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    @Test
    fun pushIsPostedAsANotificationThatOpensTheApp() {
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        // The bundle of a notification message as FCM delivers it: the gcm.n.* keys, then the data keys.
        val message = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Breaking: Diet opens session on budget")
            putString("gcm.n.body", "The extraordinary session opened at noon.")
            putString("type", "report")
            putString("url", "/detail/1001")
            putString("image_url", "http://localhost:18080/images/notice/801.png")
        }
        // The message reaches the service directly, bypassing Firebase's own dispatch, so
        // onMessageReceived runs with exactly this bundle.
        service.onMessageReceived(RemoteMessage(message))

        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification may be posted after the call returns, so the test polls until one
        // appears; the !! fails the test if none does.
        val posted = Screens.waitFor { shadowOf(manager).allNotifications.firstOrNull() }!!
        assertEquals("Breaking: Diet opens session on budget", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("The extraordinary session opened at noon.", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The large icon can only come from image_url, so a non-null icon shows that the image was
        // fetched and attached.
        assertNotNull("the image from the server as the large icon", posted.getLargeIcon())
        assertEquals(Screens.app.getString(R.string.notify_register_chanel), posted.channelId)
        // Besides naming the channel, the notification's channel must be registered with the
        // manager; otherwise getNotificationChannel returns null.
        assertNotNull("its channel", manager.getNotificationChannel(posted.channelId))

        // savedIntent is the Intent the content PendingIntent wraps, which is what a tap on the
        // notification would start.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals("report", tap.getStringExtra("type"))
        assertEquals("/detail/1001", tap.getStringExtra("url"))
        // The url is expected twice: as a top-level extra and inside the Bundle stored under
        // "extras".
        assertEquals("/detail/1001", tap.getBundleExtra("extras")?.getString("url"))
    }

    @Test
    fun newTokenIsNotShownAsAPush() {
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        // A new token as Firebase hands it to the messaging service: onNewToken's, not a message.
        service.handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "install-token-2"))

        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // waitFor gives null if nothing appears within its limit, so a null here means no
        // notification was posted during the whole wait.
        assertNull(Screens.waitFor(5) { shadowOf(manager).allNotifications.firstOrNull() })
    }
}
