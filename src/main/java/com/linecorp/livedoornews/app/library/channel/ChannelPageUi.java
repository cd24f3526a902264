/*
 * Supplies the content area for the channel page: a white FrameLayout holding a pull-to-refresh
 * container that wraps a vertical list. createContent builds these views, adds the frame to the
 * given ViewManager, and stores the list and the refresh container in public fields so other code
 * can reach them. getRecyclerView throws if it is read before createContent has run.
 */
package com.linecorp.livedoornews.app.library.channel;

import android.content.Context;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.base.ToolbarComponent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

public final class ChannelPageUi extends ToolbarComponent<ChannelActivity> {
    /**
     * Both fields stay null until createContent assigns them.
     */
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;

    @NotNull
    public FrameLayout createContent(@NotNull ViewManager viewManager, @NotNull AnkoContext<? extends ChannelActivity> ui) {
        Intrinsics.checkNotNullParameter(viewManager, "<this>");
        Intrinsics.checkNotNullParameter(ui, "ui");
        Function1<Context, _FrameLayout> layoutFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        _FrameLayout view = layoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(viewManager), 0));
        _FrameLayout layout = view;
        CustomViewPropertiesKt.setBackgroundColorResource(layout, R.color.ldnWhite);
        AnkoInternals refreshInternals = AnkoInternals.INSTANCE;
        // The refresh layout gets its context from the frame, and the list gets its context from
        // the refresh layout. This nests the list as the refresh layout's scrolling child, so the
        // pull gesture works on it.
        View refreshView = org.jetbrains.anko.support.v4.$$Anko$Factories$SupportV4ViewGroup.INSTANCE.getSWIPE_REFRESH_LAYOUT().invoke(refreshInternals.wrapContextIfNeeded(refreshInternals.getContext(layout), 0));
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) refreshView;
        AnkoInternals recyclerInternals = AnkoInternals.INSTANCE;
        View listView = org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW().invoke(recyclerInternals.wrapContextIfNeeded(recyclerInternals.getContext(swipeRefreshLayout), 0));
        _RecyclerView recycler = (_RecyclerView) listView;
        // LinearLayoutManager defaults to vertical orientation. It is built from the screen's
        // context taken from ui.
        recycler.setLayoutManager(new LinearLayoutManager(ui.getCtx()));
        recyclerInternals.addView(swipeRefreshLayout, listView);
        // The list is stored as soon as it is inside the refresh layout, before the frame is
        // attached anywhere.
        setRecyclerView((RecyclerView) listView);
        AnkoInternals attachInternals = AnkoInternals.INSTANCE;
        attachInternals.addView(layout, refreshView);
        // Both fields are set before the frame is handed to the ViewManager, so they are ready by
        // the time createContent returns.
        setRefreshLayout(swipeRefreshLayout);
        // The frame is added to the caller's ViewManager, and the same frame is returned.
        attachInternals.addView(viewManager, view);
        return (FrameLayout) view;
    }

    @NotNull
    public final RecyclerView getRecyclerView() {
        RecyclerView recyclerView = this.recyclerView;
        // If this is read before createContent, an UninitializedPropertyAccessException is thrown
        // instead of returning null.
        if (recyclerView != null) {
            return recyclerView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("recycler");
        throw null;
    }

    public final void setRecyclerView(@NotNull RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "<set-?>");
        this.recyclerView = recyclerView;
    }

    public final void setRefreshLayout(@NotNull SwipeRefreshLayout swipeRefreshLayout) {
        Intrinsics.checkNotNullParameter(swipeRefreshLayout, "<set-?>");
        this.refreshLayout = swipeRefreshLayout;
    }
}
