// Stand-in for Anko (org.jetbrains.anko), which no registry serves here: the sdk25 names of the
// coroutine listeners, which behave as the sdk27 ones.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.jetbrains.anko.sdk27.coroutines.__ViewGroup_OnHierarchyChangeListener
import kotlin.coroutines.CoroutineContext
import org.jetbrains.anko.sdk27.coroutines.onClick as onClick27
import org.jetbrains.anko.sdk27.coroutines.onHierarchyChangeListener as onHierarchyChangeListener27

fun View.onClick(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(v: View?) -> Unit
) = onClick27(context, handler)

fun ViewGroup.onHierarchyChangeListener(
    context: CoroutineContext = Dispatchers.Main,
    init: __ViewGroup_OnHierarchyChangeListener.() -> Unit
) = onHierarchyChangeListener27(context, init)
