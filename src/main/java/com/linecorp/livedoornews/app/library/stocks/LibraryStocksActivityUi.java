/*
 * Builds the stocks-library screen's view tree in code with Anko and keeps references to the views
 * that other code reads and changes. createView makes a vertical root with two parts. The first is
 * an app bar: a toolbar holding a title text, with a 1dp gray line above and below it. The second
 * is a relative content area that stacks an empty-state panel, the list, and a hidden banner for
 * lost connectivity. Each view is stored through a setter as it is made, so the getters and
 * setTitle work only after createView has run; before that they throw an uninitialized-property
 * exception.
 */
package com.linecorp.livedoornews.app.library.stocks;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.$$Anko$Factories$CustomViews;
import org.jetbrains.anko.appcompat.v7._Toolbar;
import org.jetbrains.anko.design._AppBarLayout;
import org.jetbrains.anko.design.$$Anko$Factories$DesignViewGroup;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

/**
 * Each view field is null until createView assigns it. The getters throw instead of returning
 * null, so a caller that reads a view too early fails at that read rather than later.
 */
public final class LibraryStocksActivityUi implements AnkoComponent<LibraryStocksActivity> {
    public ImageView emptyImageView;
    public TextView emptyText;
    public RelativeLayout emptyView;
    public LinearLayoutManager layoutManager;
    public TextView network;
    public RecyclerView recycler;
    public Toolbar toolbar;
    /**
     * _title has no getter. It is written only inside createView's non-edit-mode branch and read
     * only by setTitle.
     */
    private TextView _title;

    @NotNull
    public final ImageView getEmptyImageView() {
        ImageView imageView = this.emptyImageView;
        if (imageView != null) {
            return imageView;
        }
        // The helper always throws, so the throw null that follows only gives the method a
        // terminating statement. The same pattern repeats in every getter and in setTitle.
        Intrinsics.throwUninitializedPropertyAccessException("emptyImageView");
        throw null;
    }

    @NotNull
    public final TextView getEmptyText() {
        TextView textView = this.emptyText;
        if (textView != null) {
            return textView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("emptyText");
        throw null;
    }

    @NotNull
    public final RelativeLayout getEmptyView() {
        RelativeLayout relativeLayout = this.emptyView;
        if (relativeLayout != null) {
            return relativeLayout;
        }
        Intrinsics.throwUninitializedPropertyAccessException("emptyView");
        throw null;
    }

    @NotNull
    public final LinearLayoutManager getLayoutManager() {
        LinearLayoutManager linearLayoutManager = this.layoutManager;
        if (linearLayoutManager != null) {
            return linearLayoutManager;
        }
        // The property name reported here is lm, not layoutManager, and that is the name a crash
        // log will show.
        Intrinsics.throwUninitializedPropertyAccessException("lm");
        throw null;
    }

    @NotNull
    public final TextView getNetwork() {
        TextView textView = this.network;
        if (textView != null) {
            return textView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("network");
        throw null;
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

    @NotNull
    public final Toolbar getToolbar() {
        Toolbar toolbar = this.toolbar;
        if (toolbar != null) {
            return toolbar;
        }
        Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        throw null;
    }

    public final void setEmptyImageView(@NotNull ImageView imageView) {
        // Each setter rejects a null argument before assigning it, and reports the parameter as
        // <set-?>. So once a field is set, it can only be replaced by another view, never cleared.
        Intrinsics.checkNotNullParameter(imageView, "<set-?>");
        this.emptyImageView = imageView;
    }

    public final void setEmptyText(@NotNull TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        this.emptyText = textView;
    }

    public final void setEmptyView(@NotNull RelativeLayout relativeLayout) {
        Intrinsics.checkNotNullParameter(relativeLayout, "<set-?>");
        this.emptyView = relativeLayout;
    }

    public final void setLayoutManager(@NotNull LinearLayoutManager linearLayoutManager) {
        Intrinsics.checkNotNullParameter(linearLayoutManager, "<set-?>");
        this.layoutManager = linearLayoutManager;
    }

    public final void setNetwork(@NotNull TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        this.network = textView;
    }

    public final void setRecycler(@NotNull RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "<set-?>");
        this.recycler = recyclerView;
    }

    public final void setToolbar(@NotNull Toolbar toolbar) {
        Intrinsics.checkNotNullParameter(toolbar, "<set-?>");
        this.toolbar = toolbar;
    }

    /**
     * setTitle only changes the text of the existing title view. It throws if createView has not
     * run yet, or if createView ran in edit mode, because then the app bar and _title were never
     * built.
     */
    public final void setTitle(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        TextView textView = this._title;
        if (textView != null) {
            textView.setText(value);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_title");
            throw null;
        }
    }

    @Override
    @NotNull
    public LinearLayout createView(@NotNull AnkoContext<? extends LibraryStocksActivity> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        Function1<Context, _LinearLayout> rootFactory = $$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        // A theme id of 0 makes wrapContextIfNeeded leave the context unchanged, so every view
        // shares the parent's theme. Each factory call below repeats this pattern with a new
        // parent.
        _LinearLayout root = rootFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        // In a layout-editor preview the whole app bar is skipped, so toolbar and _title stay null
        // there, and getToolbar and setTitle throw if they are called.
        if (!root.isInEditMode()) {
            Function1<Context, _AppBarLayout> appBarFactory = $$Anko$Factories$DesignViewGroup.INSTANCE.getAPP_BAR_LAYOUT();
            AnkoInternals internals2 = AnkoInternals.INSTANCE;
            _AppBarLayout appBar = appBarFactory.invoke(internals2.wrapContextIfNeeded(internals2.getContext(root), 0));
            Function1<Context, View> topBorderFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
            AnkoInternals internals3 = AnkoInternals.INSTANCE;
            View topBorder = topBorderFactory.invoke(internals3.wrapContextIfNeeded(internals3.getContext(appBar), 0));
            Sdk27PropertiesKt.setBackgroundResource(topBorder, R.color.ldnBorderGray);
            AnkoInternals.INSTANCE.addView(appBar, topBorder);
            // The -2 values are WRAP_CONTENT placeholders. The next lines override them to
            // match_parent width and 1dp height, and add a 1dp top margin that pushes the line
            // down by one dp.
            AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(-2, -2);
            layoutParams.gravity = Gravity.TOP;
            layoutParams.topMargin = DisplayHelper.converter.dpToPx(1);
            layoutParams.width = CustomLayoutPropertiesKt.getMatchParent();
            layoutParams.height = DisplayHelper.converter.dpToPx(1);
            topBorder.setLayoutParams(layoutParams);
            Function1<Context, _Toolbar> toolbarFactory = org.jetbrains.anko.appcompat.v7.$$Anko$Factories$AppcompatV7ViewGroup.INSTANCE.getTOOLBAR();
            AnkoInternals internals4 = AnkoInternals.INSTANCE;
            _Toolbar toolbarView = toolbarFactory.invoke(internals4.wrapContextIfNeeded(internals4.getContext(appBar), 0));
            // The toolbar gets a white background, and its title is a plain TextView child rather
            // than the toolbar's own title.
            CustomViewPropertiesKt.setBackgroundColorResource(toolbarView, R.color.ldnWhite);
            Function1<Context, TextView> titleFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
            AnkoInternals internals5 = AnkoInternals.INSTANCE;
            TextView textView = titleFactory.invoke(internals5.wrapContextIfNeeded(internals5.getContext(toolbarView), 0));
            // The 20 passes through DisplayHelper's text-size conversion before it reaches
            // setTextSize.
            textView.setTextSize(DisplayHelper.converter.toTextSize(20.0f));
            CustomViewPropertiesKt.setTextColorResource(textView, R.color.ldnTextDefault);
            AnkoInternals.INSTANCE.addView(toolbarView, textView);
            int titleWidth = CustomLayoutPropertiesKt.getMatchParent();
            int titleHeight = CustomLayoutPropertiesKt.getWrapContent();
            // The title spans the toolbar's width and its height wraps the text.
            textView.setLayoutParams(new Toolbar.LayoutParams(titleWidth, titleHeight));
            this._title = textView;
            // The toolbar goes in after the top line and before the bottom line. The app bar lays
            // its children out in the order they were added, which is what puts the gray lines
            // above and below the toolbar.
            AnkoInternals.INSTANCE.addView(appBar, toolbarView);
            int toolbarWidth = CustomLayoutPropertiesKt.getMatchParent();
            int toolbarHeight = CustomLayoutPropertiesKt.getWrapContent();
            toolbarView.setLayoutParams(new AppBarLayout.LayoutParams(toolbarWidth, toolbarHeight));
            // setToolbar stores the toolbar so getToolbar can return it to other code.
            setToolbar(toolbarView);
            Function1<Context, View> bottomBorderFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
            AnkoInternals internals6 = AnkoInternals.INSTANCE;
            View bottomBorder = bottomBorderFactory.invoke(internals6.wrapContextIfNeeded(internals6.getContext(appBar), 0));
            Sdk27PropertiesKt.setBackgroundResource(bottomBorder, R.color.ldnBorderGray);
            AnkoInternals.INSTANCE.addView(appBar, bottomBorder);
            AppBarLayout.LayoutParams layoutParams2 = new AppBarLayout.LayoutParams(-2, -2);
            // This line has the same 1dp height and full width as the top line, but no top margin.
            layoutParams2.gravity = Gravity.BOTTOM;
            layoutParams2.width = CustomLayoutPropertiesKt.getMatchParent();
            layoutParams2.height = DisplayHelper.converter.dpToPx(1);
            bottomBorder.setLayoutParams(layoutParams2);
            AnkoInternals.INSTANCE.addView(root, appBar);
            int appBarWidth = CustomLayoutPropertiesKt.getMatchParent();
            int appBarHeight = CustomLayoutPropertiesKt.getWrapContent();
            // The app bar spans the root's width and wraps its height, so the content area added
            // later starts just below it.
            appBar.setLayoutParams(new LinearLayout.LayoutParams(appBarWidth, appBarHeight));
        }
        Function1<Context, _RelativeLayout> contentFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
        AnkoInternals internals7 = AnkoInternals.INSTANCE;
        // None of the content area's children except the banner get positioning rules. The empty
        // panel, list and banner layer therefore overlap from the top, and each child added later
        // draws over the earlier ones.
        _RelativeLayout content = contentFactory.invoke(internals7.wrapContextIfNeeded(internals7.getContext(root), 0));
        Function1<Context, _RelativeLayout> emptyLayoutFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
        AnkoInternals internals8 = AnkoInternals.INSTANCE;
        _RelativeLayout emptyLayout = emptyLayoutFactory.invoke(internals8.wrapContextIfNeeded(internals8.getContext(content), 0));
        Function1<Context, _FrameLayout> emptyFrameFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        AnkoInternals internals9 = AnkoInternals.INSTANCE;
        _FrameLayout emptyFrame = emptyFrameFactory.invoke(internals9.wrapContextIfNeeded(internals9.getContext(emptyLayout), 0));
        Function1<Context, _LinearLayout> emptyColumnFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        AnkoInternals internals10 = AnkoInternals.INSTANCE;
        _LinearLayout emptyColumn = emptyColumnFactory.invoke(internals10.wrapContextIfNeeded(internals10.getContext(emptyFrame), 0));
        // The text is stacked above the image.
        emptyColumn.setOrientation(LinearLayout.VERTICAL);
        Function1<Context, TextView> emptyTextFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        AnkoInternals internals11 = AnkoInternals.INSTANCE;
        TextView textView2 = emptyTextFactory.invoke(internals11.wrapContextIfNeeded(internals11.getContext(emptyColumn), 0));
        // Setting an id lets the text be found by id inside the empty panel.
        textView2.setId(R.id.text);
        textView2.setTextSize(DisplayHelper.converter.toTextSize(14.0f));
        textView2.setLineSpacing(DisplayHelper.converter.dpToPx(10), 1.0f);
        // 17 is Gravity.CENTER, which centers each line of text within the full-width text view.
        // The 10dp extra line spacing widens the gap between lines.
        textView2.setGravity(17);
        AnkoInternals.INSTANCE.addView(emptyColumn, textView2);
        int emptyTextWidth = CustomLayoutPropertiesKt.getMatchParent();
        int emptyTextHeight = CustomLayoutPropertiesKt.getWrapContent();
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(emptyTextWidth, emptyTextHeight);
        // 1 is Gravity.CENTER_HORIZONTAL within the vertical column.
        layoutParams3.gravity = 1;
        textView2.setLayoutParams(layoutParams3);
        setEmptyText(textView2);
        Function1<Context, ImageView> emptyImageFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getIMAGE_VIEW();
        AnkoInternals internals12 = AnkoInternals.INSTANCE;
        ImageView imageView = emptyImageFactory.invoke(internals12.wrapContextIfNeeded(internals12.getContext(emptyColumn), 0));
        // Scaling to 0.9 shrinks only the drawing, around the view's center. The measured size
        // stays full, so the layout space the image takes does not change.
        imageView.setScaleX(0.9f);
        imageView.setScaleY(0.9f);
        // This top padding is 80 raw pixels, not dp, so its visible size depends on screen
        // density. For example, on a screen with density 2 it equals 40dp.
        imageView.setPadding(0, 80, 0, 0);
        AnkoInternals.INSTANCE.addView(emptyColumn, imageView);
        int emptyImageWidth = CustomLayoutPropertiesKt.getMatchParent();
        int emptyImageHeight = CustomLayoutPropertiesKt.getWrapContent();
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(emptyImageWidth, emptyImageHeight);
        layoutParams4.gravity = 1;
        imageView.setLayoutParams(layoutParams4);
        // No drawable is set here; the image is stored empty, so it shows nothing until other code
        // gives it one through getEmptyImageView.
        setEmptyImageView(imageView);
        AnkoInternals.INSTANCE.addView(emptyFrame, emptyColumn);
        int emptyColumnWidth = CustomLayoutPropertiesKt.getWrapContent();
        int emptyColumnHeight = CustomLayoutPropertiesKt.getWrapContent();
        FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(emptyColumnWidth, emptyColumnHeight);
        // 17 is Gravity.CENTER, which places the wrap-sized column in the middle of the frame.
        layoutParams5.gravity = 17;
        emptyColumn.setLayoutParams(layoutParams5);
        AnkoInternals.INSTANCE.addView(emptyLayout, emptyFrame);
        int emptyFrameWidth = CustomLayoutPropertiesKt.getMatchParent();
        int emptyFrameHeight = CustomLayoutPropertiesKt.getMatchParent();
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(emptyFrameWidth, emptyFrameHeight);
        // Gravity 17 on the panel centers its children, while the frame inside it is set to fill
        // the panel.
        emptyLayout.setGravity(17);
        emptyFrame.setLayoutParams(layoutParams6);
        AnkoInternals.INSTANCE.addView(content, emptyLayout);
        int emptyLayoutWidth = CustomLayoutPropertiesKt.getMatchParent();
        int emptyLayoutHeight = CustomLayoutPropertiesKt.getWrapContent();
        // The empty panel fills the content width but wraps its height, so it is only as tall as
        // its text and image, at the top of the content area.
        emptyLayout.setLayoutParams(new RelativeLayout.LayoutParams(emptyLayoutWidth, emptyLayoutHeight));
        setEmptyView(emptyLayout);
        Function1<Context, _RecyclerView> recyclerFactory = org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW();
        AnkoInternals internals13 = AnkoInternals.INSTANCE;
        _RecyclerView recyclerView = recyclerFactory.invoke(internals13.wrapContextIfNeeded(internals13.getContext(content), 0));
        // The layout manager is built from ui.getCtx() rather than the wrapped context. It is
        // stored first so that getLayoutManager, both here and in other code, returns the same
        // instance the list uses.
        setLayoutManager(new LinearLayoutManager(ui.getCtx()));
        recyclerView.setLayoutManager(getLayoutManager());
        AnkoInternals.INSTANCE.addView(content, recyclerView);
        int recyclerWidth = CustomLayoutPropertiesKt.getMatchParent();
        int recyclerHeight = CustomLayoutPropertiesKt.getWrapContent();
        // The list wraps its height, so it is sized to its items rather than filling the content
        // area.
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(recyclerWidth, recyclerHeight));
        setRecycler(recyclerView);
        // The impression tracker is created on the stored list and attached right away. It is not
        // kept in a field, so nothing here can detach it later.
        new ImpressionTracker(getRecycler()).attachScrollListener();
        Function1<Context, _RelativeLayout> networkLayoutFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
        AnkoInternals internals14 = AnkoInternals.INSTANCE;
        _RelativeLayout networkLayout = networkLayoutFactory.invoke(internals14.wrapContextIfNeeded(internals14.getContext(content), 0));
        Function1<Context, TextView> networkFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        AnkoInternals internals15 = AnkoInternals.INSTANCE;
        TextView textView3 = networkFactory.invoke(internals15.wrapContextIfNeeded(internals15.getContext(networkLayout), 0));
        // The banner text is read once through AppResources when the view is built.
        textView3.setText(AppResources.INSTANCE.getString(R.string.information_disconnect_internet));
        CustomViewPropertiesKt.setTextColorResource(textView3, R.color.ldnWhite);
        // The banner has white text on the toast-status background, with 28dp of horizontal
        // padding.
        Sdk27PropertiesKt.setBackgroundResource(textView3, R.color.ldnToastBgStatus);
        // Centers the message within the 48dp bar.
        textView3.setGravity(Gravity.CENTER_VERTICAL);
        // The disconnect banner starts hidden and takes no space until some other
        // code shows it through getNetwork.
        textView3.setVisibility(View.GONE);
        CustomViewPropertiesKt.setHorizontalPadding(textView3, DisplayHelper.converter.dpToPx(28));
        AnkoInternals.INSTANCE.addView(networkLayout, textView3);
        int networkWidth = CustomLayoutPropertiesKt.getMatchParent();
        // The banner is 48dp tall and full width.
        int networkHeight = DisplayHelper.converter.dpToPx(48);
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(networkWidth, networkHeight);
        // 12 is RelativeLayout.ALIGN_PARENT_BOTTOM. Because the banner's wrapper fills the content
        // area, this rule pins the banner to the bottom of the content area.
        layoutParams7.addRule(12);
        textView3.setLayoutParams(layoutParams7);
        setNetwork(textView3);
        // The banner layer is added after the list, so when the banner is visible it draws over
        // the list's bottom 48dp.
        AnkoInternals.INSTANCE.addView(content, networkLayout);
        int networkLayoutWidth = CustomLayoutPropertiesKt.getMatchParent();
        int networkLayoutHeight = CustomLayoutPropertiesKt.getMatchParent();
        networkLayout.setLayoutParams(new RelativeLayout.LayoutParams(networkLayoutWidth, networkLayoutHeight));
        AnkoInternals.INSTANCE.addView(root, content);
        // The root is handed to the AnkoContext and also returned.
        AnkoInternals.INSTANCE.addView(ui, root);
        return root;
    }
}
