/*
 * Builds the settings screen's view tree in code with Anko and keeps references to two of its
 * views. createContent nests a white RelativeLayout inside a FrameLayout. The RelativeLayout holds
 * a one-column RecyclerView at the top and an offline notice TextView pinned to the bottom and
 * hidden by default. Both children are stored through setRecycler and setNetwork, so getRecycler
 * and getNetwork return them only after createContent has run and throw before that.
 */
package com.linecorp.livedoornews.app.config;

import android.content.Context;
import android.view.Gravity;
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

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

public final class ConfigLayout extends ToolbarComponent<ConfigActivity> {
    /**
     * Set by createContent; although public, it is meant to be read through getRecycler, which
     * throws while it is still null.
     */
    public RecyclerView recycler;
    public TextView network;


    /**
     * Creates each view from its parent's context and adds it to that parent before the parent
     * itself is attached, ending with the FrameLayout added to manager and returned.
     */
    @NotNull
    public FrameLayout createContent(@NotNull ViewManager manager, @NotNull AnkoContext<? extends ConfigActivity> ui) {
        Intrinsics.checkNotNullParameter(manager, "<this>");
        Intrinsics.checkNotNullParameter(ui, "ui");

        Function1<Context, _FrameLayout> frameFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        View frameView = frameFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(manager), 0));
        _FrameLayout frameLayout = (_FrameLayout) frameView;
        Function1<Context, _RelativeLayout> relativeFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
        View relativeView = relativeFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(frameLayout), 0));
        _RelativeLayout base = (_RelativeLayout) relativeView;
        CustomViewPropertiesKt.setBackgroundColorResource(base, R.color.ldnWhite);

        // A GridLayoutManager with a span count of 1 lays the rows out as a single-column list.
        Function1<Context, _RecyclerView> recyclerFactory = org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW();
        View recyclerRoot = recyclerFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(base), 0));
        ((_RecyclerView) recyclerRoot).setLayoutManager(new GridLayoutManager(ui.getCtx(), 1));
        internals.addView(base, recyclerRoot);
        RecyclerView recyclerView = (RecyclerView) recyclerRoot;
        // Wrap-content height lets the list size itself to its rows within the RelativeLayout.
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getWrapContent()));
        setRecycler(recyclerView);

        // Offline notice pinned to the bottom, hidden until needed
        Function1<Context, TextView> textViewFactory = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        View networkRoot = textViewFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(base), 0));
        TextView networkView = (TextView) networkRoot;
        networkView.setText(AppResources.Companion.getString(R.string.information_disconnect_internet));
        CustomViewPropertiesKt.setTextColorResource(networkView, R.color.ldnWhite);
        Sdk27PropertiesKt.setBackgroundResource(networkView, R.color.ldnToastBgStatus);
        networkView.setGravity(Gravity.CENTER_VERTICAL);
        // The notice takes no space until it is made visible.
        networkView.setVisibility(View.GONE);
        // Padding is horizontal only; both this 28 and the 48 height below go through
        // DisplayHelper.dpToPx.
        CustomViewPropertiesKt.setHorizontalPadding(networkView, DisplayHelper.Companion.dpToPx(28));
        internals.addView(base, networkRoot);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                CustomLayoutPropertiesKt.getMatchParent(), DisplayHelper.Companion.dpToPx(48)
        );
        // 12 is RelativeLayout.ALIGN_PARENT_BOTTOM, which anchors the notice to the bottom edge;
        // because it is added after the list, it draws over the list where the two overlap.
        layoutParams1.addRule(12);
        networkView.setLayoutParams(layoutParams1);
        setNetwork(networkView);
        internals.addView(frameLayout, relativeView);
        // The FrameLayout is both attached to the caller's ViewManager and returned, so the caller
        // gets the same instance that was added.
        internals.addView(manager, frameView);
        return (FrameLayout) frameView;
    }

    @NotNull
    public final RecyclerView getRecycler() {
        // Copying the field to a local makes the null check and the return see the same value.
        RecyclerView recycler = this.recycler;
        if (recycler != null) {
            return recycler;
        } else {
            // Throws Kotlin's UninitializedPropertyAccessException naming recycler, so the throw
            // null after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("recycler");
            throw null;
        }
    }


    public final void setRecycler(@NotNull RecyclerView recycler) {
        // The setter rejects null, so once the field is set it stays non-null.
        Intrinsics.checkNotNullParameter(recycler, "<set-?>");
        this.recycler = recycler;
    }

    @NotNull
    public final TextView getNetwork() {
        TextView network = this.network;
        if (network != null) {
            return network;
        } else {
            // Same guard as getRecycler: throws when network is read before createContent or
            // setNetwork has run.
            Intrinsics.throwUninitializedPropertyAccessException("network");
            throw null;
        }
    }

    public final void setNetwork(@NotNull TextView network) {
        Intrinsics.checkNotNullParameter(network, "<set-?>");
        this.network = network;
    }
}
