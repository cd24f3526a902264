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

import kotlin.b0.c.l_2;
import kotlin.b0.d.r;

import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko.f_2;
import org.jetbrains.anko.m;
import org.jetbrains.anko.r.a;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

/**
 * Channel page content: a white frame holding a pull-to-refresh layout that wraps a vertical list.
 * The recyclerView and refreshLayout fields are filled only by createContent.
 */
public final class ChannelPageUi extends ToolbarComponent {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;

    @NotNull
    public FrameLayout createContent(@NotNull ViewManager viewManager, @NotNull f_2<ChannelActivity> ui) {
        r.f(viewManager, "<this>");
        r.f(ui, "ui");
        l_2<Context, _FrameLayout> layoutFactory = org.jetbrains.anko.c_2.f_4.a();
        a internals = a.a;
        _FrameLayout view = layoutFactory.invoke(internals.h(internals.e(viewManager), 0));
        _FrameLayout layout = view;
        m.a(layout, R.color.ldnWhite);
        a refreshInternals = a.a;
        View refreshView = org.jetbrains.anko.support.v4.a.b_4.a().invoke(refreshInternals.h(refreshInternals.e(layout), 0));
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) refreshView;
        a recyclerInternals = a.a;
        // The list is created as the child of the SwipeRefreshLayout, so a pull on the list drives
        // the refresh indicator.
        View listView = org.jetbrains.anko.recyclerview.v7.a.b.a().invoke(recyclerInternals.h(recyclerInternals.e(swipeRefreshLayout), 0));
        _RecyclerView recycler = (_RecyclerView) listView;
        // LinearLayoutManager with its default vertical orientation.
        recycler.setLayoutManager(new LinearLayoutManager(ui.l()));
        recyclerInternals.b(swipeRefreshLayout, listView);
        // Stored only after the list is built and placed inside the refresh layout.
        setRecyclerView((RecyclerView) listView);
        a attachInternals = a.a;
        attachInternals.b(layout, refreshView);
        setRefreshLayout(swipeRefreshLayout);
        attachInternals.b(viewManager, view);
        return (FrameLayout) view;
    }

    /**
     * Before createContent has run, the field is null and this method never returns normally.
     */
    @NotNull
    public final RecyclerView getRecyclerView() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            return recyclerView;
        }
        r.s("recycler");
        throw null;
    }

    public final void setRecyclerView(@NotNull RecyclerView recyclerView) {
        r.f(recyclerView, "<set-?>");
        this.recyclerView = recyclerView;
    }

    public final void setRefreshLayout(@NotNull SwipeRefreshLayout swipeRefreshLayout) {
        r.f(swipeRefreshLayout, "<set-?>");
        this.refreshLayout = swipeRefreshLayout;
    }
}
