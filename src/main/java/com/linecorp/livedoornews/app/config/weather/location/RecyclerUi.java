/*
 * Builds a screen body: a FrameLayout wraps a RelativeLayout, and that RelativeLayout holds one
 * RecyclerView, all used as the content of a ToolbarComponent typed to ViewFragment. createContent
 * creates the views, attaches each one to its parent, and stores the RelativeLayout and the
 * RecyclerView in fields. The getters hand those views out afterwards. Reading root, relativeFrame
 * or recycler before createContent has run throws UninitializedPropertyAccessException, so the
 * content must be built first.
 */
package com.linecorp.livedoornews.app.config.weather.location;

import android.content.Context;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.base.ToolbarComponent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

public final class RecyclerUi extends ToolbarComponent<ViewFragment> {
    /**
     * root and relativeFrame end up pointing at the same RelativeLayout, and createContent sets
     * both.
     */
    public View root;
    public RelativeLayout relativeFrame;
    public RecyclerView recycler;

    /**
     * Each view is created from its parent's context. The tree is joined from the inside out: the
     * recycler goes into the relative layout, the relative layout into the frame, and the frame
     * into the receiver.
     */
    @Override // com.linecorp.livedoornews.app.base.ToolbarComponent
    @NotNull
    public FrameLayout createContent(@NotNull ViewManager $this$createContent, @NotNull AnkoContext<? extends ViewFragment> ui) {
        Intrinsics.checkNotNullParameter($this$createContent, "<this>");
        Intrinsics.checkNotNullParameter(ui, "ui");
        Function1<Context, _FrameLayout> frameFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        _FrameLayout frameLayout = frameFactory.invoke(internals.wrapContextIfNeeded(internals.getContext($this$createContent), 0));
        _FrameLayout _frame = frameLayout;
        Function1<Context, _RelativeLayout> relativeFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
        AnkoInternals internals2 = AnkoInternals.INSTANCE;
        _RelativeLayout _relative = relativeFactory.invoke(internals2.wrapContextIfNeeded(internals2.getContext(_frame), 0));
        _RelativeLayout relative = _relative;
        // root is recorded before the relative layout is attached to the frame. It is the same
        // object later stored as relativeFrame.
        setRoot(relative);
        CustomViewPropertiesKt.setBackgroundColorResource(relative, R.color.colorScreenBack);
        Function1<Context, _RecyclerView> recyclerFactory = org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW();
        AnkoInternals internals3 = AnkoInternals.INSTANCE;
        _RecyclerView _recyclerView = recyclerFactory.invoke(internals3.wrapContextIfNeeded(internals3.getContext(relative), 0));
        ((_RecyclerView) _recyclerView).setLayoutManager(new GridLayoutManager(ui.getCtx(), 1));
        // The recycler is attached before its layout params are set, and the params assigned below
        // replace the ones it had.
        AnkoInternals.INSTANCE.addView(relative, _recyclerView);
        RecyclerView this_$iv = (RecyclerView) _recyclerView;
        // The list takes the full width, but its height wraps its content, so it uses only as much
        // of the RelativeLayout as its items need.
        int width = CustomLayoutPropertiesKt.getMatchParent();
        int height = CustomLayoutPropertiesKt.getWrapContent();
        this_$iv.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        setRecycler(this_$iv);
        AnkoInternals.INSTANCE.addView(_frame, _relative);
        setRelativeFrame((RelativeLayout) _relative);
        // The frame is added to the ViewManager receiver and also returned, so the caller gets a
        // view that already has a parent.
        AnkoInternals.INSTANCE.addView($this$createContent, _frame);
        return _frame;
    }

    @NotNull
    public final View getRoot() {
        View view = this.root;
        if (view != null) {
            return view;
        }
        Intrinsics.throwUninitializedPropertyAccessException("root");
        throw null;
    }

    public final void setRoot(@NotNull View view) {
        // Null is rejected at once, so the field can be null only before its first assignment. The
        // same holds for the other setters here.
        Intrinsics.checkNotNullParameter(view, "<set-?>");
        this.root = view;
    }

    @NotNull
    public final RelativeLayout getRelativeFrame() {
        RelativeLayout relativeLayout = this.relativeFrame;
        if (relativeLayout != null) {
            return relativeLayout;
        }
        Intrinsics.throwUninitializedPropertyAccessException("relativeFrame");
        throw null;
    }

    public final void setRelativeFrame(@NotNull RelativeLayout relativeLayout) {
        Intrinsics.checkNotNullParameter(relativeLayout, "<set-?>");
        this.relativeFrame = relativeLayout;
    }

    @NotNull
    public final RecyclerView getRecycler() {
        RecyclerView recyclerView = this.recycler;
        if (recyclerView != null) {
            return recyclerView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("recycler");
        throw null;
    }

    public final void setRecycler(@NotNull RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "<set-?>");
        this.recycler = recyclerView;
    }
}
