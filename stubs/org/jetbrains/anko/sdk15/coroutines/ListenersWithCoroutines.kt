// Stand-in for Anko (org.jetbrains.anko), which no registry serves here: the sdk15 name of the
// coroutine click listener, which behaves as the sdk27 one.
package org.jetbrains.anko.sdk15.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext
import org.jetbrains.anko.sdk27.coroutines.onClick as onClick27

fun View.onClick(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(v: View?) -> Unit
) = onClick27(context, handler)
