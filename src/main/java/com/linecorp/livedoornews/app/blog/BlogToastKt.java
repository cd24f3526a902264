/*
 * Shows a short toast whose view is built in code with Anko instead of inflated from a layout. A
 * ConstraintLayout root that matches its parent is created first. A styled TextView is then
 * created from the root's context, filled with the message and added to the root. Only after that
 * does the TextView get ConstraintLayout params that stretch it across the width and pin it near
 * the bottom. The root is then passed to Anko's context-level addView and set as the view of a new
 * Toast.
 */
package com.linecorp.livedoornews.app.blog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.linecorp.livedoornews.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.constraint.layout._ConstraintLayout;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class BlogToastKt {
    /**
     * Takes the context as its receiver, which is why its null check names it "<this>"; a null
     * context or message fails the checks before any view is built.
     */
    public static final void showToast(@NotNull Context context, @NotNull String message) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(message, "message");

        // Anko's factory builds the ConstraintLayout from the given context; a theme id of 0 means
        // no theme wrapper is applied.
        View rootView = (View) org.jetbrains.anko.constraint.layout.$$Anko$Factories$ConstraintLayoutViewGroup.INSTANCE.getCONSTRAINT_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(context, 0));
        _ConstraintLayout rootLayout = (_ConstraintLayout) rootView;
        rootLayout.setLayoutParams(new ConstraintLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getMatchParent()));
        Function1<Context, TextView> textViewFactory = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        View textViewRoot = textViewFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(rootLayout), 0));
        TextView textView = (TextView) textViewRoot;
        textView.setId(View.generateViewId());
        textView.setTextSize(12.0F);
        Sdk27PropertiesKt.setTextColor(textView, ContextCompat.getColor(context, R.color.colorBlank));
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(ContextCompat.getDrawable(context, R.color.follow_toast_background));
        textView.setAlpha(0.65F);
        Context textContext = textView.getContext();
        Intrinsics.checkNotNullExpressionValue(textContext, "context");
        // Converts 10 dp to pixels with the display density, e.g. 20 px at density 2.0; the same
        // value pads all four sides.
        int horizontalPadding = DimensionsKt.dip(textContext, 10);
        textView.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
        textView.setText(message);
        internals.addView(rootLayout, textViewRoot);
        Context rootContext = rootLayout.getContext();
        Intrinsics.checkNotNullExpressionValue(rootContext, "context");
        int height = DimensionsKt.dip(rootContext, 35);
        // Width 0 means match constraints, so with start and end both tied to the parent the strip
        // spans the full width; height is 35 dp, e.g. 105 px at density 3.0.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, height);
        // 0 is ConstraintLayout's parent id, so each of these three constraints refers to the root
        // layout.
        layoutParams.startToStart = 0;
        layoutParams.endToEnd = 0;
        layoutParams.bottomToBottom = 0;
        Context marginContext = rootLayout.getContext();
        Intrinsics.checkNotNullExpressionValue(marginContext, "context");
        layoutParams.bottomMargin = DimensionsKt.dip(marginContext, 16);
        layoutParams.validate();
        textView.setLayoutParams(layoutParams);
        internals.addView(context, rootView);
        ConstraintLayout toastView = (ConstraintLayout) rootView;
        Toast toast = new Toast(context.getApplicationContext());
        // 0 is Toast.LENGTH_SHORT.
        toast.setDuration(0);
        toast.setView(toastView);
        // The root covers the window, so the bottom constraint places the
        // strip near the screen bottom.
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.show();
    }
}
