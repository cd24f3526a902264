package com.linecorp.livedoornews.app.config;

import android.content.Context;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.base.ToolbarComponent;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.b0.c.Function1;
import kotlin.b0.d.r;

import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.b_2;
import org.jetbrains.anko.c_2;
import org.jetbrains.anko.f_2;
import org.jetbrains.anko.l_2;
import org.jetbrains.anko.m;
import org.jetbrains.anko.p;
import org.jetbrains.anko.r.a;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

/**
 * Settings screen content: a single-column list with an offline notice laid over its bottom edge.
 */
public final class ConfigLayout extends ToolbarComponent {
    public RecyclerView recycler;
    public TextView network;


    @NotNull
    public FrameLayout createContent(@NotNull ViewManager manager, @NotNull f_2<ConfigActivity> ui) {
        r.f(manager, "<this>");
        r.f(ui, "ui");

        Function1<Context, _FrameLayout> frameFactory = c_2.f_4.a();
        a internals = a.a;
        View frameView = frameFactory.invoke(internals.h(internals.e(manager), 0));
        _FrameLayout frameLayout = (_FrameLayout) frameView;
        Function1<Context, _RelativeLayout> relativeFactory = c_2.f_4.d();
        View relativeView = relativeFactory.invoke(internals.h(internals.e(frameLayout), 0));
        _RelativeLayout base = (_RelativeLayout) relativeView;
        m.a(base, R.color.ldnWhite);

        Function1<Context, _RecyclerView> recyclerFactory = org.jetbrains.anko.recyclerview.v7.a.b.a();
        View recyclerRoot = recyclerFactory.invoke(internals.h(internals.e(base), 0));
        ((_RecyclerView) recyclerRoot).setLayoutManager(new GridLayoutManager(ui.l(), 1));
        internals.b(base, recyclerRoot);
        RecyclerView recyclerView = (RecyclerView) recyclerRoot;
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(l_2.a(), l_2.b()));
        setRecycler(recyclerView);

        // Offline notice pinned to the bottom, hidden until needed
        Function1<Context, TextView> textViewFactory = b_2.j_3.f();
        View networkRoot = textViewFactory.invoke(internals.h(internals.e(base), 0));
        TextView networkView = (TextView) networkRoot;
        networkView.setText(AppResources.Companion.getString(R.string.information_disconnect_internet));
        m.g(networkView, R.color.ldnWhite);
        p.b(networkView, R.color.ldnToastBgStatus);
        // 16 is Gravity.CENTER_VERTICAL.
        networkView.setGravity(16);
        // 8 is View.GONE, so the notice takes no space until it is made visible.
        networkView.setVisibility(8);
        m.d(networkView, DisplayHelper.Companion.dpToPx(28));
        internals.b(base, networkRoot);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                l_2.a(), DisplayHelper.Companion.dpToPx(48)
        );
        // 12 is RelativeLayout.ALIGN_PARENT_BOTTOM. The notice is added after the list, so it
        // draws over the list's last 48dp.
        layoutParams1.addRule(12);
        networkView.setLayoutParams(layoutParams1);
        setNetwork(networkView);
        internals.b(frameLayout, relativeView);
        internals.b(manager, frameView);
        return (FrameLayout) frameView;
    }

    /**
     * Throws instead of returning null if createContent has not run yet.
     */
    @NotNull
    public final RecyclerView getRecycler() {
        RecyclerView recycler = this.recycler;
        if (recycler != null) {
            return recycler;
        } else {
            r.s("recycler");
            throw null;
        }
    }


    public final void setRecycler(@NotNull RecyclerView recycler) {
        r.f(recycler, "<set-?>");
        this.recycler = recycler;
    }

    /**
     * Throws instead of returning null if createContent has not run yet, like getRecycler.
     */
    @NotNull
    public final TextView getNetwork() {
        TextView network = this.network;
        if (network != null) {
            return network;
        } else {
            r.s("network");
            throw null;
        }
    }

    public final void setNetwork(@NotNull TextView network) {
        r.f(network, "<set-?>");
        this.network = network;
    }
}
