package com.linecorp.livedoornews.app.library.channel.manage;

import android.content.Context;
import android.view.View;
import android.view.ViewManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.base.ToolbarComponent;

import kotlin.b0.c.l_2;
import kotlin.b0.d.r;

import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.f_2;
import org.jetbrains.anko.r.a;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

/**
 * Channel management content: a white vertical layout whose only child is the channel list.
 */
public final class ChannelManageUi extends ToolbarComponent {
    public RecyclerView recyclerView;

    @NotNull
    public LinearLayout createContent(@NotNull ViewManager viewManager, @NotNull f_2<ChannelManageActivity> ui) {
        r.f(viewManager, "<this>");
        r.f(ui, "ui");
        l_2<Context, _LinearLayout> layoutFactory = org.jetbrains.anko.a.c_4.b();
        a internals = a.a;
        _LinearLayout view = layoutFactory.invoke(internals.h(internals.e(viewManager), 0));
        _LinearLayout layout = view;
        setRootBackgroundColor(R.color.ldnWhite);
        a recyclerInternals = a.a;
        View listView = org.jetbrains.anko.recyclerview.v7.a.b.a().invoke(recyclerInternals.h(recyclerInternals.e(layout), 0));
        _RecyclerView recycler = (_RecyclerView) listView;
        // A grid with span count 1 lays out a single column, like a vertical list. Raising the
        // count adds columns without changing the adapter.
        recycler.setLayoutManager(new GridLayoutManager(ui.l(), 1));
        recyclerInternals.b(layout, listView);
        RecyclerView contentList = (RecyclerView) listView;
        int width = org.jetbrains.anko.l_2.a();
        int height = org.jetbrains.anko.l_2.b();
        // LinearLayout params are used because the parent is the _LinearLayout. They are set after
        // the list is added and replace whatever params it had.
        contentList.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        setRecyclerView(contentList);
        a attachInternals = a.a;
        attachInternals.b(viewManager, view);
        return (LinearLayout) view;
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
}
