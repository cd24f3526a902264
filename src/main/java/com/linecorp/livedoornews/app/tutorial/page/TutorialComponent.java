/*
 * Builds the tutorial page's view tree in code with Anko factories. A root FrameLayout stacks a
 * stretched background image, then a vertical default layout with a title over an image, then a
 * vertical earthquake layout with the same two parts that starts hidden. createView stores each
 * built view in the public fields through the setters, so the owning fragment can fill in text and
 * images and choose which layout is visible afterwards. The fields hold nothing until createView
 * has run, and a second run replaces them with the new views.
 */
package com.linecorp.livedoornews.app.tutorial.page;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.DisplayHelper;

import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class TutorialComponent implements AnkoComponent<TutorialPageFragment> {

    /**
     * The six view fields are filled only by createView, so reading them before that yields null.
     */
    public LinearLayout defaultLayout;
    public TextView title;
    public ImageView tutorialImage;
    public LinearLayout earthquakeLayout;
    public TextView earthquakeTitle;
    public ImageView earthquakeImage;

    public TutorialComponent(@NotNull String type) {
    }

    @Override
    @NotNull
    public FrameLayout createView(@NotNull AnkoContext<? extends TutorialPageFragment> ui) {
        // Root container. FrameLayout draws its children in the order they are added, so the
        // background sits at the back and the earthquake layout, added last, draws over the
        // default layout when both are visible.
        _FrameLayout frameLayout = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        // 背景画像
        ImageView background = $$Anko$Factories$Sdk27View.INSTANCE.getIMAGE_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(frameLayout), 0));
        // FIT_XY stretches the drawable to the frame's exact size and ignores its aspect ratio, so
        // the background always covers the whole page.
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        background.setImageResource(R.drawable.tutorial_bg);
        AnkoInternals.INSTANCE.addView(frameLayout, background);
        // The params are set after the view is added and replace whatever the container assigned,
        // so the background fills the frame in both directions.
        background.setLayoutParams(new FrameLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getMatchParent()));
        // 基本レイアウト
        _LinearLayout defaultLinearLayout = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(frameLayout), 0));
        // 画像タイトル
        TextView titleView = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(defaultLinearLayout), 0));
        titleView.setGravity(Gravity.CENTER);
        CustomViewPropertiesKt.setTextColorResource(titleView, R.color.ldnWhite);
        titleView.setTextSize(DisplayHelper.converter.scaleTextSize(20.0F));
        // Starts blank; the fragment sets the real title through getTitle after createView
        // returns.
        titleView.setText("");
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        AnkoInternals.INSTANCE.addView(defaultLinearLayout, titleView);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getMatchParent());
        // Both children ask for MATCH_PARENT height, so LinearLayout shares a negative leftover by
        // weight. With a parent height H the overflow is H - 2H = -H, so the title gets H - 5H/6 =
        // H/6 and the image gets H - H/6 = 5H/6. Raising the title's weight therefore shrinks it.
        titleParams.weight = 5.0F;
        titleView.setLayoutParams(titleParams);
        setTitle(titleView);
        // 画像表示
        ImageView tutorialImageView = $$Anko$Factories$Sdk27View.INSTANCE.getIMAGE_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(defaultLinearLayout), 0));
        AnkoInternals.INSTANCE.addView(defaultLinearLayout, tutorialImageView);
        LinearLayout.LayoutParams tutorialImageParams = new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getMatchParent());
        tutorialImageParams.weight = 1.0F;
        tutorialImageView.setLayoutParams(tutorialImageParams);
        setTutorialImage(tutorialImageView);
        AnkoInternals.INSTANCE.addView(frameLayout, defaultLinearLayout);
        defaultLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getMatchParent()));
        setDefaultLayout(defaultLinearLayout);
        // 地震レイアウト
        _LinearLayout earthquakeLinearLayout = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(frameLayout), 0));
        // Hidden from the start and taking no space, so only the default layout shows until the
        // fragment makes this one visible.
        earthquakeLinearLayout.setVisibility(View.GONE);
        // 画像タイトル
        TextView earthquakeTitleView = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(earthquakeLinearLayout), 0));
        earthquakeTitleView.setGravity(Gravity.CENTER);
        CustomViewPropertiesKt.setTextColorResource(earthquakeTitleView, R.color.ldnWhite);
        earthquakeTitleView.setTextSize(DisplayHelper.converter.scaleTextSize(20.0F));
        earthquakeTitleView.setText("");
        earthquakeTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        AnkoInternals.INSTANCE.addView(earthquakeLinearLayout, earthquakeTitleView);
        LinearLayout.LayoutParams earthquakeTitleParams = new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getMatchParent());
        // Same MATCH_PARENT weighting as the default layout, but with 3 against 1: the title gets
        // H - 3H/4 = H/4 of the height and the image gets 3H/4.
        earthquakeTitleParams.weight = 3.0F;
        earthquakeTitleView.setLayoutParams(earthquakeTitleParams);
        setEarthquakeTitle(earthquakeTitleView);
        // 地震画像表示
        ImageView earthquakeImageView = $$Anko$Factories$Sdk27View.INSTANCE.getIMAGE_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(earthquakeLinearLayout), 0));
        AnkoInternals.INSTANCE.addView(earthquakeLinearLayout, earthquakeImageView);
        LinearLayout.LayoutParams earthquakeImageParams = new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getMatchParent());
        earthquakeImageParams.weight = 1.0F;
        earthquakeImageView.setLayoutParams(earthquakeImageParams);
        setEarthquakeImage(earthquakeImageView);
        AnkoInternals.INSTANCE.addView(frameLayout, earthquakeLinearLayout);
        earthquakeLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getMatchParent()));
        setEarthquakeLayout(earthquakeLinearLayout);
        // Hands the frame to the AnkoContext as its root and also returns it, so the caller
        // receives the same view that was attached.
        AnkoInternals.INSTANCE.addView(ui, frameLayout);
        return frameLayout;
    }

    /**
     * Returns the view stored by createView; every getter here returns null if createView has not
     * run yet.
     */
    @NotNull
    public final LinearLayout getDefaultLayout() {
        return this.defaultLayout;
    }

    @NotNull
    public final ImageView getEarthquakeImage() {
        return this.earthquakeImage;
    }

    @NotNull
    public final LinearLayout getEarthquakeLayout() {
        return this.earthquakeLayout;
    }

    @NotNull
    public final TextView getEarthquakeTitle() {
        return this.earthquakeTitle;
    }

    @NotNull
    public final TextView getTitle() {
        return this.title;
    }

    @NotNull
    public final ImageView getTutorialImage() {
        return this.tutorialImage;
    }

    /**
     * Called from createView as each view is built. Calling a setter later only changes which view
     * the fragment reads; the hierarchy on screen stays the same.
     */
    public final void setDefaultLayout(@NotNull LinearLayout defaultLayout) {
        this.defaultLayout = defaultLayout;
    }

    public final void setEarthquakeImage(@NotNull ImageView earthquakeImage) {
        this.earthquakeImage = earthquakeImage;
    }

    public final void setEarthquakeLayout(@NotNull LinearLayout earthquakeLayout) {
        this.earthquakeLayout = earthquakeLayout;
    }

    public final void setEarthquakeTitle(@NotNull TextView earthquakeTitle) {
        this.earthquakeTitle = earthquakeTitle;
    }

    public final void setTitle(@NotNull TextView title) {
        this.title = title;
    }

    public final void setTutorialImage(@NotNull ImageView tutorialImage) {
        this.tutorialImage = tutorialImage;
    }

}
