/*
 * Builds the RecommendBlogActivity screen with Anko: a CoordinatorLayout holding a vertical root,
 * and later a RelativeLayout overlay with a hidden disconnect banner. The root stacks an app bar
 * (1dp gray borders around a toolbar with a bold title) above an empty main LinearLayout.
 * createView is the single place that fills the public fields and the private title view, and each
 * getter throws UninitializedPropertyAccessException until it has run. In layout preview the app
 * bar is skipped, so toolbar and title stay unset and getToolbar and setTitle throw there.
 */
package com.linecorp.livedoornews.app.recommendblog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;
import com.linecorp.livedoornews.utils.PreviewViewsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.appcompat.v7._Toolbar;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.design._AppBarLayout;
import org.jetbrains.anko.design._CoordinatorLayout;
import org.jetbrains.anko.design.$$Anko$Factories$DesignViewGroup;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.annotations.NotNull;

/**
 * おすすめブログ
 */
public final class RecommendBlogUi implements AnkoComponent<RecommendBlogActivity> {
    /**
     * Vertical layout under the coordinator that carries the app bar and the main content.
     */
    public View root;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Left null when createView runs in edit mode, since the app bar branch is skipped.
     */
    public Toolbar toolbar;
    /**
     * Content container below the app bar; createView leaves it empty.
     */
    public LinearLayout mainLayout;
    /**
     * Disconnect banner, created with GONE visibility.
     */
    public TextView network;
    /**
     * Title text inside the toolbar; private with no getter, so it is reached only through
     * setTitle.
     */
    private TextView _title;

    /**
     * Each child is built from its parent's context, configured, then attached. The coordinator
     * goes to the AnkoContext last, once the whole tree exists.
     */
    @NotNull
    public CoordinatorLayout createView(@NotNull AnkoContext<? extends RecommendBlogActivity> ui) {
        Function1<Context, _CoordinatorLayout> coordinatorFactory = $$Anko$Factories$DesignViewGroup.INSTANCE.getCOORDINATOR_LAYOUT();
        org.jetbrains.anko.internals.AnkoInternals viewHelper = org.jetbrains.anko.internals.AnkoInternals.INSTANCE;
        View coordinatorView = coordinatorFactory.invoke(viewHelper.wrapContextIfNeeded(viewHelper.getContext(ui), 0));
        _CoordinatorLayout coordinator = (_CoordinatorLayout) coordinatorView;
        this.setCoordinatorLayout(coordinator);

        Function1<Context, _LinearLayout> verticalFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
        View rootView = verticalFactory.invoke(viewHelper.wrapContextIfNeeded(viewHelper.getContext(coordinator), 0));
        LinearLayout rootLayout = (_LinearLayout) rootView;
        // A runtime id from generateViewId, which cannot clash with aapt-generated ids.
        rootLayout.setId(View.generateViewId());
        this.setRoot(rootLayout);
        CustomViewPropertiesKt.setBackgroundColorResource(rootLayout, R.color.colorScreenBack);
        // レイアウトプレビュー時はアプリバーを生成しない
        if (!rootLayout.isInEditMode()) {
            // toolbar and _title are assigned only inside this branch.
            Function1<Context, _AppBarLayout> appBarFactory = $$Anko$Factories$DesignViewGroup.INSTANCE.getAPP_BAR_LAYOUT();
            View appBarView = appBarFactory.invoke(viewHelper.wrapContextIfNeeded(viewHelper.getContext(rootLayout), 0));
            _AppBarLayout appBarLayout = (_AppBarLayout) appBarView;

            Function1<Context, View> viewFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
            View topBorder = viewFactory.invoke(viewHelper.wrapContextIfNeeded(viewHelper.getContext(appBarLayout), 0));
            Sdk27PropertiesKt.setBackgroundResource(topBorder, R.color.ldnBorderGray);
            viewHelper.addView(appBarLayout, topBorder);
            // The constructor sizes are overwritten below; the 1dp top margin and 1dp height make
            // a thin gray line one dp below the app bar's top edge.
            LinearLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(-2, -2);
            layoutParams.topMargin = DisplayHelper.converter.dpToPx(1);
            layoutParams.gravity = Gravity.TOP;
            layoutParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            layoutParams.height = DisplayHelper.converter.dpToPx(1);
            topBorder.setLayoutParams(layoutParams);

            Function1<Context, _Toolbar> toolbarFactory = org.jetbrains.anko.appcompat.v7.$$Anko$Factories$AppcompatV7ViewGroup.INSTANCE.getTOOLBAR();
            View toolbarView = toolbarFactory.invoke(viewHelper.wrapContextIfNeeded(viewHelper.getContext(appBarLayout), 0));
            _Toolbar toolbarLayout = (_Toolbar) toolbarView;
            Function1<Context, TextView> textViewFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
            View titleView = textViewFactory.invoke(viewHelper.wrapContextIfNeeded(viewHelper.getContext(toolbarLayout), 0));
            TextView textview = (TextView) titleView;
            PreviewViewsKt.setPreviewText(textview,
                    AppResources.INSTANCE.getString(R.string.sample_page_title));
            // setTextSize(float) reads its argument as sp, so the value goes through dpToSp first.
            textview.setTextSize(DisplayHelper.converter.dpToSp(20.0F));
            textview.setTypeface(Typeface.DEFAULT_BOLD);
            CustomViewPropertiesKt.setBackgroundColorResource(textview, R.color.ldnWhite);
            CustomViewPropertiesKt.setTextColorResource(textview, R.color.ldnBlackGray);
            viewHelper.addView(toolbarLayout, titleView);
            int titleWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
            int titleHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
            textview.setLayoutParams(new Toolbar.LayoutParams(titleWidth, titleHeight));
            // Kept so setTitle can replace the text after the view is built.
            this._title = textview;
            // The toolbar joins the app bar after the top border, so AppBarLayout's vertical
            // stacking puts it under that line.
            viewHelper.addView(appBarLayout, toolbarView);
            Toolbar builtToolbar = (Toolbar) toolbarView;
            int toolbarWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            int toolbarHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
            builtToolbar.setLayoutParams(new AppBarLayout.LayoutParams(toolbarWidth, toolbarHeight));
            this.setToolbar(builtToolbar);

            // Added after the toolbar, so it lies directly beneath it; unlike the top border it
            // has no margin.
            Function1<Context, View> bottomBorderFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
            View bottomBorder = bottomBorderFactory.invoke(viewHelper.wrapContextIfNeeded(viewHelper.getContext(appBarLayout), 0));
            Sdk27PropertiesKt.setBackgroundResource(bottomBorder, R.color.ldnBorderGray);
            viewHelper.addView(appBarLayout, bottomBorder);
            // AppBarLayout.LayoutParams extends LinearLayout.LayoutParams, which is why the
            // declared type works; the constructor sizes are replaced below.
            LinearLayout.LayoutParams bottomParams = new AppBarLayout.LayoutParams(-2, -2);
            bottomParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            bottomParams.height = DisplayHelper.converter.dpToPx(1);
            bottomBorder.setLayoutParams(bottomParams);

            // The app bar becomes the root's first child, placing it above the main layout added
            // next.
            viewHelper.addView(rootLayout, appBarView);
            int appBarWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            int appBarHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
            appBarView.setLayoutParams(new LinearLayout.LayoutParams(appBarWidth, appBarHeight));
        }

        // Built with LINEAR_LAYOUT rather than VERTICAL_LAYOUT, so it keeps LinearLayout's default
        // horizontal orientation.
        Function1<Context, _LinearLayout> linearFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        View mainView = linearFactory.invoke(viewHelper.wrapContextIfNeeded(viewHelper.getContext(rootLayout), 0));
        ((_LinearLayout) mainView).setId(View.generateViewId());
        viewHelper.addView(rootLayout, mainView);
        LinearLayout mainLinearLayout = (LinearLayout) mainView;
        int mainWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        // Width is match-parent; the height stays the value given to the constructor.
        mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(mainWidth, -2));
        this.setMainLayout(mainLinearLayout);

        // The root is attached to the coordinator before the overlay, so the overlay is the later
        // child.
        viewHelper.addView(coordinator, rootView);
        Function1<Context, _RelativeLayout> relativeFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
        View relativeView = relativeFactory.invoke(viewHelper.wrapContextIfNeeded(viewHelper.getContext(coordinator), 0));
        _RelativeLayout relativeLayout = (_RelativeLayout) relativeView;
        // 通信切断を知らせる表示（初期状態は非表示）
        Function1<Context, TextView> networkFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        View networkView = networkFactory.invoke(viewHelper.wrapContextIfNeeded(viewHelper.getContext(relativeLayout), 0));
        TextView networkText = (TextView) networkView;
        networkText.setText(AppResources.INSTANCE.getString(R.string.information_disconnect_internet));
        CustomViewPropertiesKt.setTextColorResource(networkText, R.color.ldnWhite);
        Sdk27PropertiesKt.setBackgroundResource(networkText, R.color.ldnToastBgStatus);
        // Centres the message within the fixed banner height.
        networkText.setGravity(Gravity.CENTER_VERTICAL);
        // The hidden banner takes no layout space until made visible.
        networkText.setVisibility(View.GONE);
        // The horizontal padding is read as a dp count from an integer resource and converted to
        // pixels.
        CustomViewPropertiesKt.setHorizontalPadding(networkText,
                DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.article_network_text_padding_horizontal)));
        viewHelper.addView(relativeLayout, networkView);
        int networkWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        // The banner height is likewise an integer resource in dp, converted to pixels for a
        // fixed-height strip.
        int networkHeight = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.article_no_network_text_height));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(networkWidth, networkHeight);
        layoutParams.addRule(12);
        networkText.setLayoutParams(layoutParams);
        // Stored so the banner can be reached later through getNetwork.
        this.setNetwork(networkText);
        viewHelper.addView(coordinator, relativeView);
        viewHelper.addView(ui, coordinatorView);
        // This is the same coordinator instance that was just handed to the AnkoContext.
        return (CoordinatorLayout) coordinatorView;
    }

    @NotNull
    public final CoordinatorLayout getCoordinatorLayout() {
        // Every getter copies its field to a local and throws instead of returning null; before
        // createView all fields are null.
        CoordinatorLayout coordinatorLayout = this.coordinatorLayout;
        if (coordinatorLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coordinatorLayout");
        }

        return coordinatorLayout;
    }

    @NotNull
    public final LinearLayout getMainLayout() {
        LinearLayout mainLayout = this.mainLayout;
        if (mainLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mainLayout");
        }

        return mainLayout;
    }

    @NotNull
    public final TextView getNetwork() {
        TextView network = this.network;
        if (network == null) {
            Intrinsics.throwUninitializedPropertyAccessException("network");
        }

        return network;
    }

    @NotNull
    public final View getRoot() {
        View root = this.root;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
        }

        return root;
    }

    @NotNull
    public final Toolbar getToolbar() {
        // Besides before createView, the field is also null after createView has run in edit mode.
        Toolbar toolbar = this.toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        }

        return toolbar;
    }

    public final void setCoordinatorLayout(@NotNull CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    public final void setMainLayout(@NotNull LinearLayout mainLayout) {
        this.mainLayout = mainLayout;
    }

    public final void setNetwork(@NotNull TextView network) {
        this.network = network;
    }

    public final void setRoot(@NotNull View root) {
        this.root = root;
    }

    /**
     * Throws when createView has not run or ran in edit mode, because _title is assigned only in
     * the app bar branch.
     */
    public final void setTitle(@NotNull String value) {
        TextView title = this._title;
        if (title == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_title");
        }

        title.setText((CharSequence) value);
    }

    public final void setToolbar(@NotNull Toolbar toolbar) {
        this.toolbar = toolbar;
    }
}
