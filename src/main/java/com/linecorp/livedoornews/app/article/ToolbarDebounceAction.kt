/*
 * Debounces the share action by letting a shared boolean ref block repeated calls until a delayed
 * reset clears it.
 */
package com.linecorp.livedoornews.app.article

import android.os.Handler
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoContext

class ToolbarDebounceAction(private val flag: Ref.BooleanRef, private val component: AnkoContext<ArticleActivity>){
    private fun resetFlag(ref: Ref.BooleanRef){
        ref.element = false
    }

    operator fun invoke(){
        if(!flag.element){
            flag.element = true
            // The flag clears 1500 ms later, so a second tap 1000 ms after the first is ignored.
            Handler().postDelayed({ resetFlag(flag) }, 1500)
            component.owner.onClickShare()
        }
    }
}
