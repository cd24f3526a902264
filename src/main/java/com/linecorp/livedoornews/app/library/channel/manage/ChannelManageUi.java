/*
 * Builds the content area of the channel management screen: a vertical layout holding a
 * single-column RecyclerView that fills the width. createContent creates the views, stores the
 * list in a field, and attaches the layout to the given ViewManager. getRecyclerView throws if it
 * is read before createContent has run.
 */
package com.linecorp.livedoornews.app.library.channel.manage;

import android.content.Context;
import android.view.View;
import android.view.ViewManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.base.ToolbarComponent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

public final class ChannelManageUi extends ToolbarComponent<ChannelManageActivity> {
    /**
     * This field is null until createContent assigns it.
     */
    public RecyclerView recyclerView;

    @NotNull
    public LinearLayout createContent(@NotNull ViewManager viewManager, @NotNull AnkoContext<? extends ChannelManageActivity> ui) {
        Intrinsics.checkNotNullParameter(viewManager, "<this>");
        Intrinsics.checkNotNullParameter(ui, "ui");
        Function1<Context, _LinearLayout> layoutFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        _LinearLayout view = layoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(viewManager), 0));
        _LinearLayout layout = view;
        // The white colour is applied through the inherited helper. The vertical layout built here
        // sets no background of its own.
        setRootBackgroundColor(R.color.ldnWhite);
        AnkoInternals recyclerInternals = AnkoInternals.INSTANCE;
        View listView = org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW().invoke(recyclerInternals.wrapContextIfNeeded(recyclerInternals.getContext(layout), 0));
        _RecyclerView recycler = (_RecyclerView) listView;
        // A GridLayoutManager with a span count of 1 places one item per row, like a vertical
        // list.
        recycler.setLayoutManager(new GridLayoutManager(ui.getCtx(), 1));
        recyclerInternals.addView(layout, listView);
        RecyclerView contentList = (RecyclerView) listView;
        // These params replace the defaults from addView: the list takes the full width, and its
        // height wraps its content.
        int width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        int height = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
        contentList.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        // The list is stored before the layout is attached, so it is available once createContent
        // returns.
        setRecyclerView(contentList);
        AnkoInternals attachInternals = AnkoInternals.INSTANCE;
        attachInternals.addView(viewManager, view);
        return (LinearLayout) view;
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
}
