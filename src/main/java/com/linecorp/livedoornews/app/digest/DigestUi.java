/*
 * Lays out the screen for DigestActivity as a vertical stack with three parts: an app bar holding
 * a toolbar title between two 1dp grey borders, an empty LinearLayout for callers to fill, and a
 * hidden bottom banner for lost connectivity. createView builds and attaches everything and stores
 * the pieces callers need in fields. The getters and setTitle throw
 * UninitializedPropertyAccessException if used before createView. In a layout editor preview the
 * app bar is skipped, so toolbar and title stay unset there.
 */
package com.linecorp.livedoornews.app.digest;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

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
import org.jetbrains.anko.design.$$Anko$Factories$DesignViewGroup;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.annotations.NotNull;

public final class DigestUi implements AnkoComponent<DigestActivity> {
    /**
     * createView leaves mainLayout empty; it is the container the caller fills.
     */
    public LinearLayout mainLayout;
    public Toolbar toolbar;
    /**
     * The connectivity banner is created hidden, and callers change its visibility through
     * getNetwork.
     */
    public TextView network;
    /**
     * There is no getter; only createView and setTitle touch this field.
     */
    private TextView title;
    public View root;

    @NotNull
    public final LinearLayout getMainLayout() {
        LinearLayout linearLayout = this.mainLayout;
        if (linearLayout != null) {
            return linearLayout;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mainLayout");
        throw null;
    }

    public final void setMainLayout(@NotNull LinearLayout linearLayout) {
        Intrinsics.checkNotNullParameter(linearLayout, "<set-?>");
        this.mainLayout = linearLayout;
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

    public final void setToolbar(@NotNull Toolbar toolbar) {
        Intrinsics.checkNotNullParameter(toolbar, "<set-?>");
        this.toolbar = toolbar;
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

    public final void setNetwork(@NotNull TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        this.network = textView;
    }

    /**
     * Throws if createView has not built the title, which includes the edit-mode case. The
     * exception names the property as _title.
     */
    public final void setTitle(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        TextView textView = this.title;
        if (textView != null) {
            textView.setText(value);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_title");
            throw null;
        }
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
        Intrinsics.checkNotNullParameter(view, "<set-?>");
        this.root = view;
    }

    /**
     * Children are added to the vertical root in order, and that order is the screen's
     * top-to-bottom order: the app bar, then mainLayout, then the banner container. Each view is
     * created from its parent's context and attached before its layout params are set.
     */
    @Override // org.jetbrains.anko.AnkoComponent
    @NotNull
    public LinearLayout createView(@NotNull AnkoContext<? extends DigestActivity> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        Function1<Context, _LinearLayout> linearFactory2 = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        _LinearLayout $this$frameLayout = linearFactory2.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        _LinearLayout rootLayout = $this$frameLayout;
        // View.generateViewId gives an id that no other generated id will repeat. mainLayout gets
        // an id the same way.
        rootLayout.setId(View.generateViewId());
        setRoot(rootLayout);
        CustomViewPropertiesKt.setBackgroundColorResource(rootLayout, R.color.colorScreenBack);
        // isInEditMode is true only in a layout editor preview. There the app bar, toolbar and
        // title are not built, so those fields stay unset.
        if (!rootLayout.isInEditMode()) {
            Function1<Context, _AppBarLayout> appBarFactory = $$Anko$Factories$DesignViewGroup.INSTANCE.getAPP_BAR_LAYOUT();
            AnkoInternals internals2 = AnkoInternals.INSTANCE;
            _AppBarLayout _appBarLayout = appBarFactory.invoke(internals2.wrapContextIfNeeded(internals2.getContext(rootLayout), 0));
            _AppBarLayout $this$appBarLayout = _appBarLayout;
            Function1<Context, View> viewFactory2 = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
            AnkoInternals internals3 = AnkoInternals.INSTANCE;
            View view = viewFactory2.invoke(internals3.wrapContextIfNeeded(internals3.getContext($this$appBarLayout), 0));
            View $this$lparams$iv = view;
            // This first grey View is the top border of the app bar.
            Sdk27PropertiesKt.setBackgroundResource($this$lparams$iv, R.color.ldnBorderGray);
            AnkoInternals.INSTANCE.addView($this$appBarLayout, view);
            AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(-2, -2);
            // The top border is 1dp tall and sits 1dp below the top of the app bar.
            layoutParams.topMargin = DisplayHelper.converter.dpToPx(1);
            layoutParams.gravity = Gravity.TOP;
            layoutParams.width = CustomLayoutPropertiesKt.getMatchParent();
            layoutParams.height = DisplayHelper.converter.dpToPx(1);
            $this$lparams$iv.setLayoutParams(layoutParams);
            Function1<Context, _Toolbar> toolbarFactory = org.jetbrains.anko.appcompat.v7.$$Anko$Factories$AppcompatV7ViewGroup.INSTANCE.getTOOLBAR();
            AnkoInternals internals4 = AnkoInternals.INSTANCE;
            _Toolbar _toolbar = toolbarFactory.invoke(internals4.wrapContextIfNeeded(internals4.getContext($this$appBarLayout), 0));
            _Toolbar $this$toolbar = _toolbar;
            Function1<Context, TextView> textFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
            AnkoInternals internals5 = AnkoInternals.INSTANCE;
            TextView textView = textFactory.invoke(internals5.wrapContextIfNeeded(internals5.getContext($this$toolbar), 0));
            TextView $this$apply = textView;
            // The title's starting text is the sample_page_title string, passed to setPreviewText;
            // setTitle later replaces it.
            PreviewViewsKt.setPreviewText($this$apply, AppResources.INSTANCE.getString(R.string.sample_page_title));
            // The title is set at size 20, passed through scaleTextSize, in bold dark text on a
            // white background.
            $this$apply.setTextSize(DisplayHelper.converter.scaleTextSize(20.0f));
            $this$apply.setTypeface(Typeface.DEFAULT_BOLD);
            CustomViewPropertiesKt.setBackgroundColorResource($this$apply, R.color.ldnWhite);
            CustomViewPropertiesKt.setTextColorResource($this$apply, R.color.ldnBlackGray);
            AnkoInternals.INSTANCE.addView($this$toolbar, textView);
            // Wrap content on both axes keeps the title only as wide and tall as its text within
            // the toolbar.
            Toolbar.LayoutParams layoutParams2 = new Toolbar.LayoutParams(CustomLayoutPropertiesKt.getWrapContent(), CustomLayoutPropertiesKt.getWrapContent());
            $this$apply.setLayoutParams(layoutParams2);
            this.title = $this$apply;
            AnkoInternals.INSTANCE.addView($this$appBarLayout, _toolbar);
            Toolbar this_$iv = (Toolbar) _toolbar;
            // The toolbar spans the app bar's width and wraps its height.
            this_$iv.setLayoutParams(new AppBarLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getWrapContent()));
            setToolbar(this_$iv);
            Function1<Context, View> viewFactory3 = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
            AnkoInternals internals6 = AnkoInternals.INSTANCE;
            View view2 = viewFactory3.invoke(internals6.wrapContextIfNeeded(internals6.getContext($this$appBarLayout), 0));
            View $this$lparams$iv2 = view2;
            // This second grey View is added after the toolbar, so in the vertical app bar it sits
            // below the toolbar as the bottom border.
            Sdk27PropertiesKt.setBackgroundResource($this$lparams$iv2, R.color.ldnBorderGray);
            AnkoInternals.INSTANCE.addView($this$appBarLayout, view2);
            AppBarLayout.LayoutParams layoutParams4 = new AppBarLayout.LayoutParams(-2, -2);
            layoutParams4.width = CustomLayoutPropertiesKt.getMatchParent();
            layoutParams4.height = DisplayHelper.converter.dpToPx(1);
            $this$lparams$iv2.setLayoutParams(layoutParams4);
            AnkoInternals.INSTANCE.addView(rootLayout, _appBarLayout);
            AppBarLayout this_$iv2 = (AppBarLayout) _appBarLayout;
            // The app bar takes the full width and is only as tall as its top border, toolbar and
            // bottom border combined.
            this_$iv2.setLayoutParams(new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getWrapContent()));
        }
        Function1<Context, _LinearLayout> linearFactory3 = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        AnkoInternals internals7 = AnkoInternals.INSTANCE;
        _LinearLayout _linearLayout = linearFactory3.invoke(internals7.wrapContextIfNeeded(internals7.getContext(rootLayout), 0));
        _LinearLayout $this$linearLayout = _linearLayout;
        $this$linearLayout.setId(View.generateViewId());
        AnkoInternals.INSTANCE.addView(rootLayout, _linearLayout);
        LinearLayout this_$iv3 = (LinearLayout) _linearLayout;
        // mainLayout takes the full width and, with -2 as WRAP_CONTENT, only as much height as the
        // caller's content needs. The banner container follows directly below it.
        this_$iv3.setLayoutParams(new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), -2));
        setMainLayout(this_$iv3);
        // This RelativeLayout holds the connectivity banner and is the last child of the root.
        Function1<Context, _RelativeLayout> relativeFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
        AnkoInternals internals8 = AnkoInternals.INSTANCE;
        _RelativeLayout _relativeLayout = relativeFactory.invoke(internals8.wrapContextIfNeeded(internals8.getContext(rootLayout), 0));
        _RelativeLayout $this$relativeLayout = _relativeLayout;
        Function1<Context, TextView> textFactory2 = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        AnkoInternals internals9 = AnkoInternals.INSTANCE;
        TextView textView2 = textFactory2.invoke(internals9.wrapContextIfNeeded(internals9.getContext($this$relativeLayout), 0));
        TextView $this$apply2 = textView2;
        // The message is the information_disconnect_internet string, shown in white on the
        // ldnToastBgStatus colour and vertically centred.
        $this$apply2.setText(AppResources.INSTANCE.getString(R.string.information_disconnect_internet));
        CustomViewPropertiesKt.setTextColorResource($this$apply2, R.color.ldnWhite);
        Sdk27PropertiesKt.setBackgroundResource($this$apply2, R.color.ldnToastBgStatus);
        $this$apply2.setGravity(Gravity.CENTER_VERTICAL);
        // The banner takes no space until a caller makes it visible through getNetwork.
        $this$apply2.setVisibility(View.GONE);
        // Both the horizontal padding and the height below come from integer resources counted in
        // dp and converted to pixels.
        CustomViewPropertiesKt.setHorizontalPadding($this$apply2, DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.article_network_text_padding_horizontal)));
        AnkoInternals.INSTANCE.addView($this$relativeLayout, textView2);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.article_no_network_text_height)));
        // Rule 12 is RelativeLayout.ALIGN_PARENT_BOTTOM, which keeps the banner on its container's
        // bottom edge.
        layoutParams5.addRule(12);
        $this$apply2.setLayoutParams(layoutParams5);
        setNetwork($this$apply2);
        AnkoInternals.INSTANCE.addView(rootLayout, _relativeLayout);
        RelativeLayout this_$iv4 = (RelativeLayout) _relativeLayout;
        // The finished root is attached to ui and also returned to the caller.
        AnkoInternals.INSTANCE.addView(ui, rootLayout);
        return rootLayout;
    }
}
