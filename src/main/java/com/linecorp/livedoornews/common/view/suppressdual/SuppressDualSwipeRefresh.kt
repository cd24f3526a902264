/*
 * Limits swipe-to-refresh requests so that a request within two seconds of an accepted one is
 * refused. checkEnable accepts a request, closes the gate and starts a main-thread coroutine that
 * reopens it after the delay. stopRefresh, or detaching from the window, cancels that coroutine
 * and reopens the gate at once. The other refresh methods only forward to these three.
 */
package com.linecorp.livedoornews.common.view.suppressdual

import android.content.Context
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * 連打を抑制するためのクラス
 */
class SuppressDualSwipeRefresh(context: Context) : SwipeRefreshLayout(context) {

    private var job: Job? = null


    private var enabled = true

    private var blocked = false

    fun getEnabled(): Boolean {
        Timber.d("SuppressDualSwipeRefresh isEnable: %s", enabled)
        return enabled
    }

    fun stopRefresh() {
        reset()
        try {
            // Because reset runs first, the next pull is accepted immediately rather than after
            // the two-second window.
            isRefreshing = false
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun checkEnable(): Boolean {
        Timber.d("SuppressDualSwipeRefresh checkEnable: %s", enabled)
        // The state is captured before the gate closes, so the first call returns true and a call
        // inside the window returns false.
        val accepted = enabled
        if (enabled) {
            enabled = false
            Timber.d("SuppressDualSwipeRefresh isEnable change false")
            if (!blocked) {
                blocked = true
                Timber.d("SuppressDualSwipeRefresh isBlock change true")
                // 2秒後に再び受け付け可能に戻す
                job = GlobalScope.launch (Dispatchers.Main) {
                    // Example: a request accepted at t=0 makes every call until t=2000 ms return
                    // false, and the first call after that returns true.
                    delay(2000)
                    enabled = true
                    blocked = false
                    Timber.d("SuppressDualSwipeRefresh standby")
                }
            }
        } else {
            Timber.d("SuppressDualSwipeRefresh isEnable false")
        }
        return accepted
    }

    /** The screens' names for getEnabled, checkEnable and stopRefresh. */
    fun canRefresh() = getEnabled()

    fun startRefresh() = checkEnable()

    fun completeRefresh() = stopRefresh()

    fun finishRefresh() = stopRefresh()

    fun endRefresh() = stopRefresh()

    fun finishLoading() = stopRefresh()

    private fun reset() {
        // Cancelling the pending coroutine stops it from reopening the gate later, after a new
        // request has closed it.
        job?.cancel()
        enabled = true
        blocked = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reset()
    }
}
