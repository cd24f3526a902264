// Stand-in for Anko (org.jetbrains.anko), which no registry serves here: AnkoComponent,
// AnkoContext and setContentView, with only the members this project calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

/** A piece of UI that builds its view tree into an [AnkoContext]. */
interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

/** The ViewManager a component builds into: it keeps the one root view added to it. */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        throw UnsupportedOperationException()
    }

    override fun removeView(view: View) {
        throw UnsupportedOperationException()
    }

    companion object {
        fun create(ctx: Context, setContentView: Boolean = false): AnkoContext<Context> =
            AnkoContextImpl(ctx, ctx, setContentView)

        fun <T> create(ctx: Context, owner: T, setContentView: Boolean = false): AnkoContext<T> =
            AnkoContextImpl(ctx, owner, setContentView)

        fun createReusable(ctx: Context, setContentView: Boolean = false): AnkoContext<Context> =
            ReusableAnkoContext(ctx, ctx, setContentView)

        fun <T> createReusable(ctx: Context, owner: T, setContentView: Boolean = false): AnkoContext<T> =
            ReusableAnkoContext(ctx, owner, setContentView)

        fun <T : ViewGroup> createDelegate(owner: T): AnkoContext<T> = DelegatingAnkoContext(owner)
    }
}

/** Keeps the first view added; with [setContentView] it also becomes the activity's content. */
open class AnkoContextImpl<T>(
    override val ctx: Context,
    override val owner: T,
    private val setContentView: Boolean
) : AnkoContext<T> {
    private var myView: View? = null

    override val view: View
        get() = myView ?: throw IllegalStateException("View was not set previously")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (myView != null) alreadyHasView()
        this.myView = view
        if (setContentView) doAddView(ctx, view)
    }

    private fun doAddView(context: Context, view: View) {
        when (context) {
            is Activity -> context.setContentView(view)
            is android.content.ContextWrapper -> doAddView(context.baseContext, view)
            else -> throw IllegalStateException("Context is not an Activity, can't set content view")
        }
    }

    protected open fun alreadyHasView(): Unit = throw IllegalStateException("View is already set: $myView")
}

/** Like [AnkoContextImpl], but a later view replaces the earlier one. */
internal class ReusableAnkoContext<T>(ctx: Context, owner: T, setContentView: Boolean) :
    AnkoContextImpl<T>(ctx, owner, setContentView) {
    override fun alreadyHasView() {}
}

/** Adds every view straight to [owner]. */
internal class DelegatingAnkoContext<T : ViewGroup>(override val owner: T) : AnkoContext<T> {
    override val ctx: Context = owner.context
    override val view: View = owner

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (params == null) owner.addView(view) else owner.addView(view, params)
    }
}

/** Builds the component as the content view of [activity]. */
fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View =
    createView(AnkoContextImpl(activity, activity, true))
