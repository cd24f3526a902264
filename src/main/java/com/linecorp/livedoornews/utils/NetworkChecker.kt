package com.linecorp.livedoornews.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.event.EventBus
import app.event.FlagEvent
import l.a.a

class NetworkChecker : BroadcastReceiver() {

    interface NetworkListener {
        fun onConnected()
        fun onDisconnected()
    }

    private var disposables: f.b.w.a? = null

    private var listener: NetworkListener? = null

    fun setListener(listener: NetworkListener?) {
        this.listener = listener
    }

    fun dispose() {
        disposables?.d()
    }

    fun startListening() {
        disposables?.d()

        // Created on the first call and reused by later calls.
        if (disposables == null) disposables = f.b.w.a()

        disposables?.b(
                EventBus.ofType(FlagEvent::class.java)
                        .F()
                        .C(f.b.v.b.a.a())
                        .l(this::logEventBusError)
                        .M {
                            a.a("network event (n or more) : %s", it.flag)
                            // Listener exceptions are logged here, so they never propagate out of
                            // this callback.
                            try
                            {
                                // A true flag means connected and false means disconnected. With
                                // no listener set, the event is dropped.
                                if (it.flag) listener?.onConnected() else listener?.onDisconnected()
                            }
                            catch (e: Exception)
                            {
                                a.a("fail NetworkChecker ui change %s", e.message)
                            }

                        }
        )
    }

    /**
     * Broadcasts are ignored; connectivity reaches the listener only through FlagEvent.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        return Unit
    }

    private fun logEventBusError(e: Throwable): Unit {
        a.a("rx event bus error : %s", e.message)
    }
}
