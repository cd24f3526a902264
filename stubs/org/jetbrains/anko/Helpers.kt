// Stand-in for Anko (org.jetbrains.anko), which no registry serves here: find<T>(id) and doAsync.
package org.jetbrains.anko

import android.view.View
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

inline fun <reified T : View> View.find(id: Int): T = findViewById<T>(id)!!

/** The receiver of a [doAsync] task. */
class AnkoAsyncContext<T>(val weakRef: java.lang.ref.WeakReference<T>)

/** Runs [task] on a background thread; a throw goes to [exceptionHandler] if one is given. */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(java.lang.ref.WeakReference(this))
    return BackgroundExecutor.submit {
        try {
            context.task()
        } catch (thr: Throwable) {
            exceptionHandler?.invoke(thr) ?: throw thr
        }
    }
}

internal object BackgroundExecutor {
    private val executor: ExecutorService =
        Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors())

    fun <T> submit(task: () -> T): Future<T> = executor.submit(task)
}
