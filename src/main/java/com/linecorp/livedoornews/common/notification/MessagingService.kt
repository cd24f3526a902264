/*
 * Turns incoming Firebase Cloud Messaging payloads into system notifications that open
 * MainActivity. Both handleIntent, for raw intents that carry extras, and onMessageReceived build
 * the same launch intent, copying type, url and every data entry into it, then pass it to
 * showNotification. showNotification wraps that intent in a PendingIntent, derives a notification
 * id from the current time and starts a NotificationTask. The task fetches the optional image_url
 * bitmap off the main thread, then on the main thread creates the channel if needed and posts the
 * notification.
 */
package com.linecorp.livedoornews.common.notification

import timber.log.Timber
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.utils.AppResources
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MessagingService : FirebaseMessagingService() {

    companion object {
        // Last path segment of the url, "0" when there is none
        fun getLastPathSegment(url: String): String {
            // substringAfterLast returns the whole string when there is no slash, so "abc" gives
            // "abc", ".../items/42" gives "42", and ".../items/" gives "", which becomes "0".
            val segment = url.substringAfterLast("/")
            return if (segment == "") "0" else segment
        }

        fun showNotification(context: Context, title: String?, text: String?, data: Map<String, String>, intent: Intent) {
            // The flag sets differ only in mutability: mutable from Android 12 (S) on, immutable
            // below it.
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            } else {
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            }
            // The current time truncated to an Int is the request code, so successive
            // notifications get distinct PendingIntents; PendingIntent matching ignores extras, so
            // an equal request code would let UPDATE_CURRENT overwrite an earlier notification's
            // extras.
            val pendingIntent = PendingIntent.getActivity(
                context, System.currentTimeMillis().toInt(),
                intent, flag)

            // The notification id is day of month plus time as digits: on the 15th at 13:45:07 the
            // string "15134507" parses to 15134507, and even the largest value, 31235959, fits in
            // an Int. Messages posted in the same second share an id, so the later one replaces
            // the earlier; if formatting or parsing throws, the id stays 0.
            var date = 0
            try {
                val formatter = SimpleDateFormat("ddHHmmss", Locale.US).format(Date())
                date = formatter.toInt()
            } catch (e: Exception) { }

            var image: String? = null
            try {
                image = data["image_url"]
            } catch (e: Exception) { }

            val titleText = title ?: AppResources.getString(R.string.app_label_name)

            // The image download runs on the task's background thread, so this returns before the
            // notification is shown.
            NotificationTask(context, pendingIntent, image, titleText, text, date).execute()
        }
    }

    /**
     * Any intent with extras is handled here and returns without calling super, so the default
     * handling runs only for intents without extras and for a new token, which goes on to onNewToken.
     */
    override fun handleIntent(intent: Intent?) {
        intent?.takeIf { it.action != "com.google.firebase.messaging.NEW_TOKEN" }?.extras?.let { bundle ->
            val remoteMessage = RemoteMessage(bundle)
            val info = remoteMessage.notification
            val data = remoteMessage.data
            val intent = Intent(this, MainActivity::class.java)
            // A missing key still adds an extra: calling toString on the null result stores the
            // string "null", so MainActivity sees "null" rather than an absent extra.
            intent.putExtra("type", data?.get("type").toString())
            intent.putExtra("url", data?.get("url").toString())
            val newBundle = Bundle()
            data?.let {
                // Every data entry is also copied into a separate Bundle under "extras", so
                // MainActivity can read fields beyond type and url.
                for ((key, value) in it) {
                    val keyString = key.toString()
                    val valueString = value.toString()
                    newBundle.putString(keyString, valueString)
                    Timber.d("message data call pushData value: %s", valueString)
                }
            }
            intent.putExtra("extras", newBundle)
            intent.action = Intent.ACTION_VIEW
            // CLEAR_TASK together with NEW_TASK makes MainActivity the root of a fresh task and
            // removes the activities already in it; NEW_TASK is also what allows starting an
            // activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)

            showNotification(this, info?.title, info?.body, data, intent)
            return
        }

        super.handleIntent(intent)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Timber.d("message onMessageReceived %s" , remoteMessage.notification?.let{ it.title })
        Timber.d("message onMessageReceived %s" , remoteMessage.notification?.let{ it.body })
        Timber.d("message onMessageReceived %s" , "${remoteMessage.data}")
        val info = remoteMessage.notification

        val data = remoteMessage.data
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("type", data?.get("type").toString())
        intent.putExtra("url", data?.get("url").toString())
        val newBundle = Bundle()
        data?.let {
            for ((key, value) in it) {
                val keyString = key.toString()
                val valueString = value.toString()
                newBundle.putString(keyString, valueString)
                Timber.d("message data call pushData value: %s", valueString)
            }
        }
        intent.putExtra("extras", newBundle)
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        showNotification(this, info?.title, info?.body, data, intent)
    }

    /**
     * One instance serves one message, because an AsyncTask can execute only once. The constructor
     * carries everything it needs, and the execute parameters are not read.
     */
    class NotificationTask(
            private val context: Context,
            private val pendingIntent: PendingIntent,
            private val imageUrl: String?,
            private val title: String,
            private val text: String?,
            private val notificationId: Int) :
            AsyncTask<String, Void, Bitmap>() {
        /**
         * Returns null when there is no image url, when connecting or reading throws, or when
         * BitmapFactory cannot decode the stream; the notification then has no large icon. use
         * closes the stream, and finally disconnects an HTTP connection whether decoding succeeds
         * or not.
         */
        override fun doInBackground(vararg params: String): Bitmap? {
            try {
                imageUrl?.let {
                    val url = URL(it)
                    val conn = url.openConnection()
                    try {
                        conn.doInput = true
                        conn.connect()
                        return conn.getInputStream().use { stream -> BitmapFactory.decodeStream(stream) }
                    } finally {
                        (conn as? HttpURLConnection)?.disconnect()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            val notification: Notification
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val registerName = AppResources.getString(R.string.notify_category_name)
            val registerChanel = AppResources.getString(R.string.notify_register_chanel)
            val registerText = AppResources.getString(R.string.notify_setting_text)

            // The channel is created only when no channel with the resource-defined id exists yet,
            // so later notifications reuse it as first registered.
            if (manager.getNotificationChannel(registerChanel) == null) {
                val channel = NotificationChannel(
                        registerChanel,
                        registerName,
                        4)
                channel.description = registerText
                manager.createNotificationChannel(channel)
            }
            // When there is body text, BigTextStyle lets the full text be expanded; without text,
            // only the title is shown.
            if (text != null) {
                val bigText = Notification.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(text)
                notification = Notification.Builder(context,registerChanel)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setContentIntent(pendingIntent)
                        .setStyle(bigText)
                        .setLargeIcon(result)
                        .build()
            } else {
                notification = Notification.Builder(context,registerChanel)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setLargeIcon(result)
                        .build()
            }
            // Posting with an id that is already showing replaces that notification instead of
            // adding another.
            manager.notify(notificationId, notification)
        }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
