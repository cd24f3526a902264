/*
 * Records which list rows the user has seen, batches them, and later reports them to analytics.
 * addImpression queues an ArticleImpression and starts a one-shot 500 ms timer.
 * ImpressionFlushTask then marks some queued entries as impressed, copies the unmarked ones into
 * sentImpressions keyed by venderId, and clears the queue. sendImpressions hands sentImpressions
 * to AnalyticsLogger and empties it. All of this state lives in the companion object, so every
 * tracker instance shares it; onScreenChanged keeps nowScreen and caller current, and
 * calculateRowCount stores per-screen row counts that the flush consults.
 */
package com.linecorp.livedoornews.common.view.impression

import android.content.Context
import android.graphics.Point
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.event.EventBus
import app.event.ScrollStateEvent
import com.google.gson.GsonBuilder
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import timber.log.Timber
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ConcurrentMap

class ImpressionTracker(val recycler: RecyclerView) {

    companion object helper {
        /**
         * Non-null while a flush is scheduled, so impressions added within the same 500 ms window
         * share one flush; the flush task sets it back to null.
         */
        private var timer: Timer? = null
        private var caller:String? = null
        /**
         * Depth of repeated entries into "recommend_channels"; a back navigation (null screen)
         * decrements it before the screen itself changes.
         */
        private var recommendNest = 0
        private var enabled = false

        /**
         * Keyed by venderId, so a later impression with the same id replaces the earlier one.
         */
        private var sentImpressions: ConcurrentMap<Int, ArticleImpression> = ConcurrentHashMap()
        private var pendingImpressions: ConcurrentMap<Int, ArticleImpression> = ConcurrentHashMap()
        private var impressionQueue = ConcurrentLinkedQueue<ArticleImpression>()
        /**
         * Screen key to visible row count; storePosition never stores 0, so a missing key and 0
         * both mean no count is known.
         */
        private val positionByScreen = mutableMapOf<String, Int>()
        var nowScreen: String = AppResources.getString(R.string.key_home)

        class ViewLayoutListener(
            private val recycler: RecyclerView,
            private val context: Context?,
            private val toolbarHeight: Int
        ) : ViewTreeObserver.OnGlobalLayoutListener {
            // Runs once: the listener removes itself in finally even when the recycler has no
            // child and getChildAt(0) throws, which the catch absorbs.
            override fun onGlobalLayout() {
                try {
                    calculateRowCount(
                        context,
                        recycler.getChildAt(0).height,
                        toolbarHeight,
                        0
                    )
                } catch (e:Exception){
                    e.printStackTrace()
                } finally {
                    recycler.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        }

        class ImpressionFlushTask : TimerTask() {
            override fun run() {
                impressionQueue.sortedWith(ImpressionComparator())

                // Entries that are neither already sent nor the last element of the queue match no
                // branch and stay unmarked. For the last, non-premium entry, a stored row count of
                // 6 with position 4 leaves it unmarked; with no stored count, position 3 and no
                // pending entries for the screen, it is marked impressed.
                impressionQueue.forEachIndexed { index, impression ->
                    when {
                        // An id already in sentImpressions is marked so that it is not recorded
                        // twice.
                        hasSentId(impression.venderId) -> {
                            impression.impressed = true
                        }
                        index == impressionQueue.size - 1 && !impression.premium
                                && getPositionFor(
                            if (impression.articleId.isNullOrEmpty()) "" else impression.articleId!!
                        ) != 0
                                && getPositionFor(
                            if (impression.articleId.isNullOrEmpty()) "" else impression.articleId!!
                        ) >= impression.position -> {
                            // Position lies within the stored row count; left unmarked.
                        }
                        index == impressionQueue.size - 1 && !impression.premium
                                && impression.position != countPendingOnScreen() -> {
                            impression.impressed = true
                        }
                    }
                }
                // Every entry still unmarked is written into sentImpressions, replacing any entry
                // with the same venderId; a failure on one entry is swallowed and the loop
                // continues.
                impressionQueue.filter { !it.impressed }.forEach {
                    try {
                        sentImpressions[it.venderId] = it
                        Timber.d(
                            "ImpressionManager screen : %s position : %s  id : %s Type : %s",
                            nowScreen,
                            it.position,
                            it.venderId,
                            it.articleType
                        )
                    } catch (e: Exception) {
                    }
                }
                // Clearing the queue and the timer lets the next addImpression start a fresh flush
                // cycle.
                impressionQueue.clear()
                timer = null
            }
        }

        class ImpressionComparator : Comparator<ArticleImpression> {
            override fun compare(a: ArticleImpression, b: ArticleImpression): Int {
                // Compares b before a, so positions sort in descending order: position 5 comes
                // before position 2.
                return compareValues(b.position, a.position)
            }
        }

        fun addLayoutListener(context: Context?, recycler: RecyclerView, toolbarHeight: Int) {
            recycler.viewTreeObserver.addOnGlobalLayoutListener(
                ViewLayoutListener(
                    recycler,
                    context,
                    toolbarHeight
                )
            )
        }

        fun addLayoutListenerForToolbar(context: Context, recycler: RecyclerView, toolbar: Toolbar?) {
            // A missing toolbar counts as zero height.
            addLayoutListener(
                context, recycler,
                toolbar?.height ?: 0
            )
        }

        fun addImpression(content: ArticleImpression) {
            impressionQueue.add(content)
            if (timer == null) {
                // Apply flush impressions.
                timer = Timer("ImpressionCountUp", false)
                // Schedules a single run of the flush task after a 500 ms delay on a named
                // non-daemon Timer thread.
                timer?.schedule(ImpressionFlushTask(), 500)
            }
        }

        /**
         * With a display height of 1920, a toolbar of 120, offset 0 and rows of 300, (1920 - 120)
         * / 300 = 6 rows are stored for nowScreen. A zero row height returns 0 and stores nothing;
         * a null context makes the WindowManager cast throw.
         */
        fun calculateRowCount(context: Context?, rowHeight: Int, toolbarHeight: Int, offset: Int): Int {
            if (rowHeight == 0) {
                return 0
            }
            val defaultDisplay =
                (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val point = Point()
            defaultDisplay.getSize(point)
            val rowCount = (point.y - (toolbarHeight + offset)) / rowHeight
            storePosition(nowScreen, rowCount)
            return rowCount
        }

        val isEnabled: Boolean
            get() = enabled

        fun currentScreen(): String = nowScreen

        private fun countPendingOnScreen(): Int {
            // Counts pending entries whose articleId equals the current screen key.
            return pendingImpressions.filter { it.value.articleId == nowScreen }.size
        }

        private fun getPositionFor(screen: String): Int {
            if (positionByScreen.containsKey(screen)) {
                return positionByScreen[screen]?.toInt()!!
            }
            return 0
        }

        private fun hasSentId(impressId: Int?): Boolean {
            // 0 and null are treated as having no id; otherwise the keys of sentImpressions are
            // scanned one by one.
            if (impressId == 0 || impressId == null) {
                return false
            }
            for (entry in sentImpressions.entries) {
                if (entry.key == impressId) {
                    return true
                }
            }
            return false
        }

        private fun sentImpressionsJson(): String {
            val builder = GsonBuilder()
            // Only fields annotated with @Expose are serialized; the result is used solely for the
            // debug log.
            builder.excludeFieldsWithoutExposeAnnotation()
            val gson = builder.create()
            return gson.toJson(sentImpressions.flatMap { listOf(it.value) })
        }

        private fun updateCallerFor(screen: String?) {
            // Chooses the screen to return to on back navigation: root screens get none,
            // "search_result" and "category" return to "search", and "history", "favorite" and
            // "read_later" return to "library". Any other screen gets nowScreen, which still holds
            // the previous screen because changeScreen calls this before reassigning it.
            caller = when {
                screen == AppResources.getString(R.string.key_home) ||
                        screen == "search" ||
                        screen == "notification" ||
                        screen == "library" -> {
                    null
                }
                screen == "search_result" || screen == "category" -> {
                    "search"
                }
                screen == "history" ||
                        screen == "favorite" ||
                        screen == "read_later" -> {
                    "library"
                }
                else -> nowScreen
            }
        }

        private fun storePosition(screen: String, count: Int) {
            if (count == 0) {
                return
            }
            positionByScreen[screen] = count
        }

        /**
         * On back navigation (null), nothing changes while caller is "library". Otherwise
         * nowScreen becomes the caller, or home when caller is null, and caller is recomputed from
         * it; from "search_result" this gives nowScreen "search" and caller null. The nest count
         * resets unless the new screen is "recommend_channels", so a null screen always resets it.
         */
        private fun changeScreen(screen: String?) {
            if (screen != null) {
                updateCallerFor(screen)
                nowScreen = screen
            } else if (caller != "library") {
                nowScreen = if (caller == null) AppResources.getString(R.string.key_home)
                else caller.toString()
                updateCallerFor(nowScreen)
            }

            if (screen != "recommend_channels") {
                recommendNest = 0
            }
        }

        fun setEnabled(value: Boolean) {
            enabled = value
        }

        fun onScreenChanged(screen: String?) {

            if (screen != null) {

                var screen = screen
                // While enabled, "home" is tracked under the key "preview".
                if (screen == "home" && isEnabled) {
                    screen = "preview"
                }

                // Entering "recommend_channels" twice gives recommendNest 1; the first back only
                // decrements it to 0, and the second back actually leaves the screen through
                // changeScreen(null).
                if (screen == nowScreen && nowScreen == "recommend_channels") {
                    recommendNest++
                } else {
                    changeScreen(screen)
                }

            } else {
                if (recommendNest != 0) {
                    recommendNest--
                } else {
                    changeScreen(screen)
                }
            }

            Timber.d(
                "ImpressionManager nowScreen : %s (recommend_nest %s)  call : %s",
                nowScreen,
                recommendNest,
                caller
            )
        }

        fun sendRestartIfNeeded() {
            Timber.d("ImpressionManager nowScreen %s", nowScreen)
            // Posts RESTART only for the list screens named here; every other screen is only
            // logged.
            if (nowScreen == AppResources.getString(R.string.key_home) ||
                nowScreen == "category" ||
                nowScreen == "search_result" ||
                nowScreen == "history" ||
                nowScreen=="favorite" ||
                nowScreen=="read_later") {
                EventBus.post(ScrollStateEvent(ScrollStateEvent.Kind.RESTART))
                Timber.d("ImpressionManager ImpressionView restart(%s)", nowScreen)
            }
        }

        fun sendImpressions() {

            val isContain = sentImpressions.isNotEmpty()

            if (isContain) {
                // The whole map goes to AnalyticsLogger and is logged as JSON before it is
                // cleared, so each impression is sent at most once.
                AnalyticsLogger.ImpressionEvents.trackHomeImpressions(sentImpressions)
                Timber.d("ImpressionManager send impression(%s件) : %s", sentImpressions.size, sentImpressionsJson())
                sentImpressions.clear()
            } else {
                Timber.d("ImpressionManager send impression : nothing")
            }
        }

        fun removePendingForNowScreen(items: MutableList<Any>) {
            // The list is only checked for emptiness; its contents are not read.
            if (items.size > 0) {
                // Drop pending impressions recorded for the current screen
                val clears =
                    pendingImpressions.filter { it.value.articleId == nowScreen }.toMap()
                clears.forEach {
                    pendingImpressions.remove(it.key)
                }
            }
        }
    }

    init {
        // Creating a tracker first sends whatever has been collected so far, then replaces the map
        // with an empty one.
        sendImpressions()
        sentImpressions = ConcurrentHashMap()
    }

    fun attachScrollListener() {
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Reads the recycler's own scrollState rather than newState and maps idle,
                // settling and dragging to IDLE, FLING and SCROLL events; any other state posts
                // nothing.
                when (recycler.scrollState) {
                    RecyclerView.SCROLL_STATE_IDLE -> EventBus.post(
                        ScrollStateEvent(
                            ScrollStateEvent.Kind.IDLE
                        )
                    )
                    RecyclerView.SCROLL_STATE_SETTLING -> EventBus.post(ScrollStateEvent(ScrollStateEvent.Kind.FLING))
                    RecyclerView.SCROLL_STATE_DRAGGING -> EventBus.post(ScrollStateEvent(ScrollStateEvent.Kind.SCROLL))
                    else -> {
                    }
                }
            }
        })
    }
}
