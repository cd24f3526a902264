/*
 * Turns FlagEvent posts on the app event bus into onConnected or onDisconnected calls on one
 * listener, delivered on the main thread. Call startListening to subscribe and dispose to stop.
 * Each event reads the listener field anew, so the listener can be swapped at any time. onReceive
 * does nothing, so system broadcasts never reach the listener.
 */
package com.linecorp.livedoornews.utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.event.EventBus
import app.event.FlagEvent
import timber.log.Timber

class NetworkChecker : BroadcastReceiver() {

    interface NetworkListener {
        fun onConnected()
        fun onDisconnected()
    }

    private var disposables: CompositeDisposable? = null

    private var listener: NetworkListener? = null

    fun setListener(listener: NetworkListener?) {
        this.listener = listener
    }

    fun dispose() {
        // clear, rather than dispose, keeps the container usable, so startListening can subscribe
        // again later.
        disposables?.clear()
    }

    fun startListening() {
        // Clearing first means a second startListening call leaves one subscription, not two.
        disposables?.clear()

        if (disposables == null) disposables = CompositeDisposable()

        disposables?.add(
                EventBus.ofType(FlagEvent::class.java)
                        .serialize()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(this::logEventBusError)
                        .subscribe {
                            Timber.d("network event (n or more) : %s", it.flag)
                            try
                            {
                                // Listener exceptions are caught here, so they are logged without
                                // ending the subscription.
                                if (it.flag) listener?.onConnected() else listener?.onDisconnected()
                            }
                            catch (e: Exception)
                            {
                                Timber.d("fail NetworkChecker ui change %s", e.message)
                            }

                        }
        )
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        return Unit
    }

    private fun logEventBusError(e: Throwable): Unit {
        Timber.d("rx event bus error : %s", e.message)
    }
}
