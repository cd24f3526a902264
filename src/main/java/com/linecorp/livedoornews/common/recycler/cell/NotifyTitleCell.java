/*
 * Builds a white row through Anko view factories, with a rounded inner container that holds a
 * bold, vertically centred title at its start edge and a one-dp gray rule along its bottom. The
 * title text starts empty. createView must run before setTitle, because createView stores the text
 * view that setTitle writes to. The inner container is inset 16 dp from the start, end and top of
 * the outer layout. The outer layout is then attached to the Anko context and returned.
 */
package com.linecorp.livedoornews.common.recycler.cell;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class NotifyTitleCell implements AnkoComponent<Context> {
    /**
     * Assigned only inside createView. Until then it is null, and setTitle would throw
     * NullPointerException.
     */
    private TextView titleView;

    @Override
    @NotNull
    public RelativeLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        Function1<Context, _RelativeLayout> rootFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
        // Each view is created from the context of the parent it will join, so the child inherits
        // that parent's context and theme.
        View view = rootFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        _RelativeLayout layout = (_RelativeLayout) view;
        CustomViewPropertiesKt.setBackgroundColorResource(layout, R.color.ldnWhite);

        Function1<Context, _RelativeLayout> titleLayoutFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
        View titleContainer = titleLayoutFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(layout), 0));
        _RelativeLayout titleLayout = (_RelativeLayout) titleContainer;
        Sdk27PropertiesKt.setBackgroundResource(titleLayout, R.drawable.rounded_notify_title_background);

        Function1<Context, TextView> textViewFactory = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        View textView = textViewFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(titleLayout), 0));
        TextView title = (TextView) textView;
        // The row is blank until setTitle supplies the text.
        title.setText("");
        title.setTextSize(DisplayHelper.converter.sp(14.0F));
        CustomViewPropertiesKt.setTextColorResource(title, R.color.colorLightBlack);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER_VERTICAL);
        // The text view is added to the container before its layout params are assigned, so the
        // params set below replace the defaults the parent gave it on add.
        AnkoInternals.INSTANCE.addView(titleLayout, textView);
        int titleWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(titleWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The WRAP_CONTENT height in the constructor is overwritten here by a fixed height, read
        // from an integer resource and converted to dp. The row height therefore comes from that
        // resource and not from the text.
        params.height = DisplayHelper.converter.dp(AppResources.INSTANCE.getInteger(R.integer.recommend_blog_title_height));
        params.leftMargin = DisplayHelper.converter.dp(16);
        // Together with CENTER_VERTICAL gravity, these rules pin the text to the start edge and
        // place it in the vertical middle of the fixed-height row.
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(params);
        titleView = title;

        Function1<Context, View> borderFactory = $$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
        View border = borderFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(titleLayout), 0));
        Sdk27PropertiesKt.setBackgroundResource(border, R.color.ldnBorderGray);
        AnkoInternals.INSTANCE.addView(titleLayout, border);
        int borderWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(borderWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        borderParams.height = DisplayHelper.converter.dp(1);
        // The 1 dp full-width view is pinned to the container's bottom, so it draws as a divider
        // under the title instead of stacking at the top.
        borderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        border.setLayoutParams(borderParams);

        // The container is added to the outer layout only after its title and rule are in place.
        // Its params are then replaced with match-parent width and 16 dp margins on the start, end
        // and top sides.
        AnkoInternals.INSTANCE.addView(layout, titleContainer);
        View titleContainerView = (RelativeLayout) titleContainer;
        int containerWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.setMarginStart(DisplayHelper.converter.dp(16));
        containerParams.setMarginEnd(DisplayHelper.converter.dp(16));
        containerParams.topMargin = DisplayHelper.converter.dp(16);
        titleContainerView.setLayoutParams(containerParams);

        // Attaching the root to the Anko context is what makes it the component's view; the same
        // root is returned.
        AnkoInternals.INSTANCE.addView(ui, view);
        return (RelativeLayout) view;
    }

    public final void setTitle(@NotNull String value) {
        titleView.setText(value);
    }
}
