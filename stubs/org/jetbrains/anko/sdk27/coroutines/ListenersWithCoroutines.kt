// Stand-in for Anko (org.jetbrains.anko), which no registry serves here: listeners whose handlers
// run as coroutines, launched on the main thread.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun View.onClick(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(v: View?) -> Unit
) {
    setOnClickListener { v ->
        GlobalScope.launch(context, CoroutineStart.DEFAULT) {
            handler(v)
        }
    }
}

fun CompoundButton.onCheckedChange(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(buttonView: CompoundButton?, isChecked: Boolean) -> Unit
) {
    setOnCheckedChangeListener { buttonView, isChecked ->
        GlobalScope.launch(context, CoroutineStart.DEFAULT) {
            handler(buttonView, isChecked)
        }
    }
}

fun ViewGroup.onHierarchyChangeListener(
    context: CoroutineContext = Dispatchers.Main,
    init: __ViewGroup_OnHierarchyChangeListener.() -> Unit
) {
    val listener = __ViewGroup_OnHierarchyChangeListener(context)
    listener.init()
    setOnHierarchyChangeListener(listener)
}

@Suppress("ClassName")
class __ViewGroup_OnHierarchyChangeListener(private val context: CoroutineContext) :
    ViewGroup.OnHierarchyChangeListener {

    private var onChildViewAdded: (suspend CoroutineScope.(View?, View?) -> Unit)? = null

    override fun onChildViewAdded(parent: View?, child: View?) {
        val handler = onChildViewAdded ?: return
        GlobalScope.launch(context) {
            handler(parent, child)
        }
    }

    fun onChildViewAdded(listener: suspend CoroutineScope.(parent: View?, child: View?) -> Unit) {
        onChildViewAdded = listener
    }

    /**
     * Empty in this stub, so removals are ignored and there is no setter for them, unlike Anko,
     * whose listener also runs a handler set through onChildViewRemoved.
     */
    override fun onChildViewRemoved(parent: View?, child: View?) {}
}
