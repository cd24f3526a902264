/*
 * Builds a screen layout for an Anko component: a vertical root holding an app bar and, beneath
 * it, content supplied by a subclass. createView assembles the root and the app bar (a thin top
 * border, a toolbar carrying a bold title, a thin bottom border), then calls the abstract
 * createContent with the root as the place to add views. The root, the title view and the toolbar
 * are kept in fields, so the title and background accessors work only after createView has built
 * them. In the layout editor preview the app bar is skipped and only the content is built.
 */
package com.linecorp.livedoornews.app.base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;
import com.linecorp.livedoornews.utils.PreviewViewsKt;

import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.appcompat.v7._Toolbar;
import org.jetbrains.anko.design._AppBarLayout;
import org.jetbrains.anko.design.$$Anko$Factories$DesignViewGroup;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.annotations.NotNull;

/**
 * T is the owner type of the AnkoContext handed to both createView and createContent.
 */
public abstract class ToolbarComponent<T> implements AnkoComponent<T> {
    /**
     * Assigned through setToolbar during createView; stays null if createView ran in edit mode.
     */
    public Toolbar toolbar;
    /**
     * The vertical root built by createView; setRootBackgroundColor recolors it.
     */
    private View root;
    /**
     * Read and written by getTitle and setTitle, so both need createView to have run outside edit
     * mode, the only branch that assigns it.
     */
    private TextView _title;

    /**
     * Subclasses add their content to manager, which is the root layout, and return that view;
     * createView then replaces its layout params with match-parent width and wrap-content height,
     * so params set here do not survive.
     */
    @NotNull
    public abstract View createContent(@NotNull ViewManager manager, @NotNull AnkoContext<? extends T> ui);

    @Override
    @NotNull
    public LinearLayout createView(@NotNull AnkoContext<? extends T> ui) {
        AnkoInternals internals = AnkoInternals.INSTANCE;
        Function1<Context, _LinearLayout> verticalLayoutFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
        View rootView = verticalLayoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        LinearLayout layout = (_LinearLayout) rootView;
        root = layout;
        CustomViewPropertiesKt.setBackgroundColorResource(layout, R.color.colorScreenBack);
        // isInEditMode is true in the layout editor preview, where the app bar, toolbar and title
        // are all skipped.
        if (!layout.isInEditMode()) {
            Function1<Context, _AppBarLayout> appBarFactory = $$Anko$Factories$DesignViewGroup.INSTANCE.getAPP_BAR_LAYOUT();
            View appBarView = appBarFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(layout), 0));
            _AppBarLayout appBar = (_AppBarLayout) appBarView;

            // 上端の境界線
            Function1<Context, View> topBorderFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
            View topBorder = topBorderFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(appBar), 0));
            Sdk27PropertiesKt.setBackgroundResource(topBorder, R.color.ldnBorderGray);
            // Children go into the app bar in the order top border, toolbar, bottom border, which
            // is also their top-to-bottom order on screen.
            internals.addView(appBar, topBorder);
            // Created with WRAP_CONTENT (-2) on both sides, then given match-parent width and a
            // height of dip(1), so the border is a full-width thin line pushed down by a top
            // margin of the same dip(1).
            LinearLayout.LayoutParams topBorderParams = new AppBarLayout.LayoutParams(-2, -2);
            topBorderParams.topMargin = DisplayHelper.INSTANCE.dip(1);
            topBorderParams.gravity = Gravity.TOP;
            topBorderParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            topBorderParams.height = DisplayHelper.INSTANCE.dip(1);
            topBorder.setLayoutParams(topBorderParams);

            Function1<Context, _Toolbar> toolbarFactory = org.jetbrains.anko.appcompat.v7.$$Anko$Factories$AppcompatV7ViewGroup.INSTANCE.getTOOLBAR();
            View toolbarView = toolbarFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(appBar), 0));
            _Toolbar ankoToolbar = (_Toolbar) toolbarView;
            Function1<Context, TextView> textViewFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
            View titleView = textViewFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ankoToolbar), 0));
            TextView titleText = (TextView) titleView;
            // The title starts out as the sample_page_title string through setPreviewText;
            // setTitle replaces it later.
            PreviewViewsKt.setPreviewText(titleText, AppResources.getString(R.string.sample_page_title));
            titleText.setTextSize(DisplayHelper.INSTANCE.textSize(20.0F));
            titleText.setTypeface(Typeface.DEFAULT_BOLD);
            CustomViewPropertiesKt.setBackgroundColorResource(titleText, R.color.ldnWhite);
            CustomViewPropertiesKt.setTextColorResource(titleText, R.color.ldnBlackGray);
            internals.addView(ankoToolbar, titleView);
            int titleWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            int titleHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
            // Match-parent width lets the title span the toolbar.
            titleText.setLayoutParams(new Toolbar.LayoutParams(titleWidth, titleHeight));
            _title = titleText;
            internals.addView(appBar, toolbarView);
            Toolbar builtToolbar = (Toolbar) toolbarView;
            int toolbarWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            int toolbarHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
            builtToolbar.setLayoutParams(new AppBarLayout.LayoutParams(toolbarWidth, toolbarHeight));
            setToolbar(builtToolbar);

            // 下端の境界線
            Function1<Context, View> bottomBorderFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
            View bottomBorder = bottomBorderFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(appBar), 0));
            Sdk27PropertiesKt.setBackgroundResource(bottomBorder, R.color.ldnBorderGray);
            internals.addView(appBar, bottomBorder);
            LinearLayout.LayoutParams bottomBorderParams = new AppBarLayout.LayoutParams(-2, -2);
            bottomBorderParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            bottomBorderParams.height = DisplayHelper.INSTANCE.dip(1);
            bottomBorder.setLayoutParams(bottomBorderParams);

            // The app bar enters the root before createContent runs, so the content sits below it
            // in the vertical root.
            internals.addView(layout, appBarView);
            int appBarWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            int appBarHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
            appBarView.setLayoutParams(new LinearLayout.LayoutParams(appBarWidth, appBarHeight));
        }
        // Because the root is passed as the ViewManager, views the subclass creates are added to
        // the root after the app bar.
        View content = createContent(layout, ui);
        int contentWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        int contentHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
        content.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, contentHeight));
        // The root is attached to ui only after every child is in place.
        internals.addView(ui, rootView);
        return (LinearLayout) rootView;
    }

    @NotNull
    public final String getTitle() {
        // Returns whatever text the title shows, whether from setPreviewText or a later setTitle.
        return _title.getText().toString();
    }

    @NotNull
    public final Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * color goes to setBackgroundColorResource, so it must be a color resource id such as
     * R.color.colorScreenBack, not a packed ARGB value.
     */
    public final void setRootBackgroundColor(int color) {
        CustomViewPropertiesKt.setBackgroundColorResource(root, color);
    }

    public final void setTitle(@NotNull String value) {
        _title.setText(value);
    }

    public final void setToolbar(@NotNull Toolbar toolbar) {
        this.toolbar = toolbar;
    }
}
