/*
 * Builds a FrameLayout holding one View filled with the border gray color, whose height is the
 * constructor's value converted by DisplayHelper.converter.toPixels, and attaches that frame to
 * the AnkoContext given to createView.
 */
package com.linecorp.livedoornews.app.config.edittab.rows;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.annotations.NotNull;

public final class SortDividerUi implements AnkoComponent<Context> {

    /**
     * Unconverted height; createView passes it through toPixels, so new SortDividerUi() draws a
     * divider toPixels(8) tall.
     */
    private final int height;

    public SortDividerUi(int height) {
        this.height = height;
    }

    // Default-argument constructor: bit 0 of the mask selects the default height of 8
    public SortDividerUi(int height, int mask, DefaultConstructorMarker marker) {
        // Example: mask 1 with height 20 yields 8, mask 0 with height 20 keeps 20; the marker is
        // never read.
        this((mask & 1) != 0 ? 8 : height);
    }

    // The default height of 8, for callers that pass none.
    public SortDividerUi() {
        this(8);
    }

    @Override
    @NotNull
    public FrameLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        _FrameLayout layout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));

        View divider = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getVIEW().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(layout), 0));
        Sdk27PropertiesKt.setBackgroundResource(divider, R.color.ldnBorderGray);
        AnkoInternals.INSTANCE.addView(layout, divider);
        // -2 is WRAP_CONTENT; only the height is replaced below, so the width stays WRAP_CONTENT.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.height = DisplayHelper.converter.toPixels(this.height);
        divider.setLayoutParams(params);
        // The frame is attached to ui only after its child is added, and that same frame is the
        // return value.
        AnkoInternals.INSTANCE.addView(ui, layout);
        return layout;
    }

}
