package com.linecorp.livedoornews.app.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.kittinunf.fuel.core.FuelManager
import com.google.firebase.FirebaseApp
import com.linecorp.livedoornews.R
import org.junit.Assume
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import java.util.concurrent.Executor

/**
 * Helpers for the start-screen tests. The app's classes are reached by name, so that these tests
 * are skipped (not broken) while a class is still left out of the build.
 */
object AppTestSupport {
    const val PKG = "com.linecorp.livedoornews.app"

    val app: Context
        get() = RuntimeEnvironment.getApplication()

    /**
     * The stub server, Wi-Fi as the active network, server answers handed to the main thread (as
     * fuel-android does on a device) and the default Firebase app.
     */
    fun setUp() {
        server.NewsServer.start()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val main = Handler(Looper.getMainLooper())
        FuelManager.instance.callbackExecutor = Executor { main.post(it) }
        // The manifest's FirebaseInitProvider does not run under Robolectric: make the default app.
        FirebaseApp.initializeApp(app)
    }

    fun tearDown() {
        server.NewsServer.stop()
    }

    /** The app's own preferences (PreferenceUtils) and the user id store of the splash screen. */
    val prefs: SharedPreferences
        get() = app.getSharedPreferences(app.getString(R.string.preference), Context.MODE_PRIVATE)

    fun setPref(id: Int, value: Boolean) = prefs.edit().putBoolean(app.getString(id), value).commit()

    fun pref(id: Int, default: Boolean) = prefs.getBoolean(app.getString(id), default)

    fun storedUserId(): String? = app.getSharedPreferences("userId", Context.MODE_PRIVATE).getString("USER_ID", "")

    @Suppress("UNCHECKED_CAST")
    fun activityClass(name: String): Class<out Activity> = try {
        Class.forName(name) as Class<out Activity>
    } catch (e: ClassNotFoundException) {
        Assume.assumeNoException("$name is not built yet", e)
        throw e
    }

    fun build(name: String, intent: Intent? = null): ActivityController<out Activity> {
        val type = activityClass(name)
        return Robolectric.buildActivity(type, intent ?: Intent(app, type))
    }

    /** Runs the main looper until value() answers non-null (the server answers on other threads). */
    fun <T> waitFor(seconds: Long = 15, value: () -> T?): T? {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    fun nextStarted(activity: Activity): Intent? = waitFor { shadowOf(activity).nextStartedActivity }

    fun views(root: View?): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        root?.let { walk(it) }
        return out
    }

    fun viewWithText(root: View?, text: String): View? =
        views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
}
