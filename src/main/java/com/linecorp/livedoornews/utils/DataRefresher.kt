package com.linecorp.livedoornews.utils

import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import app.event.EventBus
import app.event.ProgressEvent
import timber.log.Timber

/**
 * Drives the thin progress bars above the lists. A screen posts the stages of its load as
 * ProgressEvents (fetch or startProgress, then end), and each screen hands the events it receives
 * back to update, which moves its own two bars: the indeterminate "before" bar and the level bar.
 * Events for another place are ignored.
 */
object DataRefresher {

    private val handler = Handler(Looper.getMainLooper())

    /** Level animation time for each percent the bar moves. */
    private const val MILLIS_PER_PERCENT = 10L

    /** A load starts: the level bar goes from before to waiting percent while the data comes. */
    fun fetch(place: ProgressEvent.Place, before: Int, waiting: Int) {
        EventBus.post(ProgressEvent(ProgressEvent.Status.LEVEL, place, before.toLong(), waiting.toLong()))
    }


    /** A load is over, whatever its kind: the level bar fills up to end percent. */
    fun end(type: Enum<*>?, place: ProgressEvent.Place, end: Int) {
        Timber.d("DataRefresher end %s %s", type, place)
        EventBus.post(ProgressEvent(ProgressEvent.Status.END, place, 0L, end.toLong()))
    }


    /** A refresh shows the indeterminate bar at once and ends it after the delay. */
    fun scheduleFetch(type: Enum<*>?, place: ProgressEvent.Place, delayMillis: Long) {
        EventBus.post(ProgressEvent(ProgressEvent.Status.INDETERMINATE, place))
        handler.postDelayed({ end(type, place, 100) }, delayMillis)
    }

    /** A slower refresh: indeterminate at once, the level stage after levelDelay, full after endDelay. */
    fun scheduleDelayedFetch(place: ProgressEvent.Place, levelDelayMillis: Long, endDelayMillis: Long) {
        EventBus.post(ProgressEvent(ProgressEvent.Status.INDETERMINATE, place))
        handler.postDelayed({ fetch(place, 30, 80) }, levelDelayMillis)
        handler.postDelayed({ end(null, place, 100) }, endDelayMillis)
    }

    /** Moves this screen's bars for an event posted for its place. */
    fun update(event: ProgressEvent, place: ProgressEvent.Place, beforeProgress: ProgressBar, levelProgress: ProgressBar) {
        if (event.position != place) {
            return
        }
        when (event.event) {
            ProgressEvent.Status.INDETERMINATE -> {
                beforeProgress.visibility = View.VISIBLE
                levelProgress.visibility = View.GONE
            }
            ProgressEvent.Status.LEVEL -> {
                beforeProgress.visibility = View.GONE
                levelProgress.visibility = View.VISIBLE
                animate(levelProgress, event.start.toInt(), event.end.toInt())
            }
            ProgressEvent.Status.END -> {
                beforeProgress.visibility = View.GONE
                levelProgress.visibility = View.VISIBLE
                animate(levelProgress, levelProgress.progress, event.end.toInt())
            }
        }
    }

    private fun animate(bar: ProgressBar, from: Int, to: Int) {
        val duration = Math.abs(to - from) * MILLIS_PER_PERCENT
        ObjectAnimator.ofInt(bar, "progress", from, to).setDuration(duration).start()
    }
}
