package com.linecorp.livedoornews

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.test.platform.app.InstrumentationRegistry
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.utils.PreferenceUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** What the screen tests share: the app started online against the stub server, and reading the screen. */
object Screens {
    val app: Context get() = RuntimeEnvironment.getApplication()

    /** Starts the stub server, puts the device on Wi-Fi and creates the manifest's providers, as at a start. */
    fun start() {
        server.NewsServer.start()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        AppStart.installProviders(app)
        (app as Application).registerActivityLifecycleCallbacks(Alive)
    }

    /** Every screen the app or a test created and that is not destroyed yet, whoever opened it. */
    private object Alive : Application.ActivityLifecycleCallbacks {
        val activities = mutableListOf<Activity>()
        override fun onActivityCreated(activity: Activity, state: Bundle?) { activities += activity }
        override fun onActivityDestroyed(activity: Activity) { activities -= activity }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
    }

    /** The main screens that [main] opened: the user leaves them when the test ends. */
    private val opened = mutableListOf<ActivityController<MainActivity>>()

    /**
     * Leaves the main screens the test opened, then every other screen still open (as a user closing the app
     * does, so none stays on the event bus into the next test), and stops the stub server.
     */
    fun stop() {
        opened.forEach { runCatching { it.pause().stop().destroy() }.onFailure { e -> println("== leaving the main screen: $e") } }
        opened.clear()
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        Alive.activities.toList().reversed().forEach { activity ->
            val state = (activity as? LifecycleOwner)?.lifecycle?.currentState ?: Lifecycle.State.RESUMED
            runCatching {
                if (state.isAtLeast(Lifecycle.State.RESUMED)) instrumentation.callActivityOnPause(activity)
                if (state.isAtLeast(Lifecycle.State.STARTED)) instrumentation.callActivityOnStop(activity)
                instrumentation.callActivityOnDestroy(activity)
                shadowOf(Looper.getMainLooper()).idle()
            }.onFailure { e -> println("== leaving ${activity.javaClass.simpleName}: $e") }
        }
        Alive.activities.clear()
        (app as Application).unregisterActivityLifecycleCallbacks(Alive)
        server.NewsServer.stop()
    }

    /** Runs the main looper (where server answers arrive) until [value] answers non-null, or [seconds] pass. */
    fun <T> waitFor(seconds: Long = 45, value: () -> T?): T? {
        val end = System.currentTimeMillis() + seconds * 1000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        return null
    }

    fun views(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    fun texts(root: View): List<String> = views(root).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    private fun textViews(root: View, text: String) = views(root).filter { it is TextView && it.isShown && it.text.toString() == text }

    /** Waits for a shown text view that reads [text]. */
    fun shownText(root: View, text: String, seconds: Long = 45): TextView? = waitFor(seconds) { textViews(root, text).firstOrNull() as TextView? }

    /** Waits for a shown text view that reads [text], laying [root] out at a phone's size each time (see [layOut]). */
    fun shown(root: View, text: String, seconds: Long = 45): TextView? =
            waitFor(seconds) { layOut(root); textViews(root, text).firstOrNull() as TextView? }

    /**
     * Waits for [value] while watching [root] for [text] that shows only a moment (a snackbar), which a
     * long wait would outlast: the last value, and whether the text showed.
     */
    fun <T> waitSeeing(root: View, text: String, value: () -> T?): Pair<T?, Boolean> {
        var seen = false
        var last: T? = null
        waitFor { seen = seen || textViews(root, text).isNotEmpty(); last = value(); last?.takeIf { seen } }
        return last to seen
    }

    /** Taps the row that shows [text], once [shown]: the nearest view up from the text that takes clicks. */
    fun tap(root: View, text: String) {
        shown(root, text) ?: throw AssertionError("\"$text\" not shown in ${texts(root)}")
        textViews(root, text).firstNotNullOf { generateSequence(it) { v -> v.parent as? View }.firstOrNull { v -> v.hasOnClickListeners() } }.performClick()
        waitFor(1) { null }
    }

    fun fragments(activity: FragmentActivity): List<Fragment> = all(activity.supportFragmentManager.fragments)

    private fun all(list: List<Fragment>): List<Fragment> =
            list + list.flatMap { if (it.isAdded) all(it.childFragmentManager.fragments) else emptyList() }

    /** A registered user who went through the tutorial and agreed to the terms, as the splash, tutorial and dialog store it. */
    fun registeredUser(id: String = "1") {
        app.getSharedPreferences("userId", Context.MODE_PRIVATE).edit().putString("USER_ID", id).commit()
        PreferenceUtils.put(app, R.string.pIsFirstTime, false)
        PreferenceUtils.put(app, R.string.pref_agree, true)
    }

    /** The main screen, as the registered [user] opens the app (with a deep link's [intent] if given). */
    fun main(intent: Intent = Intent(app, MainActivity::class.java), user: String = "1"): MainActivity {
        registeredUser(user)
        return Robolectric.buildActivity(MainActivity::class.java, intent).also { opened += it }.setup().get()
    }

    /** Taps the bottom bar's item [itemId] once the main screen has set up its home tab (the tabs switch only then). */
    fun bottomTab(main: MainActivity, itemId: Int) {
        val bar = waitFor { views(main.window.decorView).firstOrNull { it is BottomNavigationView } as BottomNavigationView? }!!
        waitFor { main.supportFragmentManager.fragments.firstOrNull { it.isVisible } }
        bar.selectedItemId = itemId
    }

    /** Capabilities of a validated Wi-Fi network, one that the app's network check counts as online. */
    fun onlineCapabilities(): NetworkCapabilities = ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /** A GET on the stub server with the app's token, as the app sends it: the answer's text. */
    fun api(path: String): String {
        val c = URL("http://localhost:${server.NewsServer.port()}/api$path").openConnection() as HttpURLConnection
        c.setRequestProperty(server.NewsServer.TOKEN_HEADER, server.NewsServer.TOKEN)
        return c.inputStream.bufferedReader().readText()
    }

    /** Taps a row's [text], then the views around it (short of the list), until the row opens a screen from [activity]: its intent. */
    fun tapRow(text: View, activity: Activity): Intent? =
            generateSequence(text) { it.parent as? View }.takeWhile { it !is RecyclerView }
                    .firstNotNullOfOrNull { it.performClick(); waitFor(1) { shadowOf(activity).nextStartedActivity } }

    /** The home tab's today page, once it is built. */
    fun homeTab(main: MainActivity): HomeFragment? = waitFor { fragments(main).filterIsInstance<HomeFragment>().firstOrNull { it.view != null } }

    /** The today page's list. */
    fun homeList(main: MainActivity): RecyclerView = homeTab(main)!!.ui.getRecycler()

    /** Lays a list or page out at a phone's size, so that its rows are bound and drawn. */
    fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }
}
