/*
 * A suspend callback on a scope and optional view that ignores both and does nothing.
 */
package com.linecorp.livedoornews.app.story.digest

import android.view.View
import kotlinx.coroutines.CoroutineScope

class EmptySuspendLambda : suspend (CoroutineScope, View?) -> Unit {
    override suspend fun invoke(p1: CoroutineScope, p2: View?) = Unit
}
