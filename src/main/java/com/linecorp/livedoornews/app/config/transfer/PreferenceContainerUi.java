/*
 * Builds the content area for a toolbar screen. createContent creates an empty FrameLayout in the
 * view manager's context, gives it the fixed preference_container id, attaches it to that manager
 * and returns it, so the caller receives a view that is already in the hierarchy.
 */
package com.linecorp.livedoornews.app.config.transfer;

import android.content.Context;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.base.ToolbarComponent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.annotations.NotNull;

public final class PreferenceContainerUi extends ToolbarComponent<Context> {

	@Override
	@NotNull
	public FrameLayout createContent(@NotNull ViewManager manager, @NotNull AnkoContext<? extends Context> ui) {
		Intrinsics.checkNotNullParameter(manager, "<this>");
		Intrinsics.checkNotNullParameter(ui, "ui");
		Function1<Context, _FrameLayout> frameLayoutFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
		org.jetbrains.anko.internals.AnkoInternals internals = org.jetbrains.anko.internals.AnkoInternals.INSTANCE;
		View container = frameLayoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(manager), 0));
		((_FrameLayout)container).setId(R.id.preference_container);
		org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(manager, container);
		return (FrameLayout)container;
	}

}
