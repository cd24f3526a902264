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
import org.jetbrains.anko.b_2;
import org.jetbrains.anko.c_2;
import org.jetbrains.anko.e_2;
import org.jetbrains.anko.f_2;
import org.jetbrains.anko.l_2;
import org.jetbrains.anko.m;
import org.jetbrains.anko.r.a;
import org.jetbrains.annotations.NotNull;

/**
 * Builds a tutorial page as a frame holding a background image, a default layout and an earthquake
 * layout. The view fields stay null until a() has run.
 */
public final class TutorialComponent implements e_2<TutorialPageFragment> {

    public LinearLayout defaultLayout;
    public TextView title;
    public ImageView tutorialImage;
    public LinearLayout earthquakeLayout;
    public TextView earthquakeTitle;
    public ImageView earthquakeImage;

    /**
     * The constructor keeps nothing from type; both layouts are built the same way whatever it
     * holds.
     */
    public TutorialComponent(@NotNull String type) {
    }

    @Override
    @NotNull
    public FrameLayout a(@NotNull f_2<? extends TutorialPageFragment> ui) {
        _FrameLayout frameLayout = c_2.f_4.a().invoke(a.a.h(a.a.e(ui), 0));
        // 背景画像
        ImageView background = b_2.j_3.c().invoke(a.a.h(a.a.e(frameLayout), 0));
        // FIT_XY stretches the background over the full view, so the drawable's aspect ratio is
        // not kept.
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        background.setImageResource(R.drawable.tutorial_bg);
        a.a.b(frameLayout, background);
        background.setLayoutParams(new FrameLayout.LayoutParams(l_2.a(), l_2.a()));
        // 基本レイアウト
        _LinearLayout defaultLinearLayout = org.jetbrains.anko.a.c_4.b().invoke(a.a.h(a.a.e(frameLayout), 0));
        // 画像タイトル
        TextView titleView = b_2.j_3.f().invoke(a.a.h(a.a.e(defaultLinearLayout), 0));
        titleView.setGravity(Gravity.CENTER);
        m.g(titleView, R.color.ldnWhite);
        titleView.setTextSize(DisplayHelper.converter.scaleTextSize(20.0F));
        // Both titles start empty and this class never sets their text again, so whoever holds the
        // component has to fill them.
        titleView.setText("");
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        a.a.b(defaultLinearLayout, titleView);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(l_2.a(), l_2.a());
        // Title weight 5 against image weight 1 gives the title 5 of 6 shares of the weighted
        // space.
        titleParams.weight = 5.0F;
        titleView.setLayoutParams(titleParams);
        setTitle(titleView);
        // 画像表示
        ImageView tutorialImageView = b_2.j_3.c().invoke(a.a.h(a.a.e(defaultLinearLayout), 0));
        a.a.b(defaultLinearLayout, tutorialImageView);
        LinearLayout.LayoutParams tutorialImageParams = new LinearLayout.LayoutParams(l_2.a(), l_2.a());
        tutorialImageParams.weight = 1.0F;
        tutorialImageView.setLayoutParams(tutorialImageParams);
        setTutorialImage(tutorialImageView);
        a.a.b(frameLayout, defaultLinearLayout);
        defaultLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(l_2.a(), l_2.a()));
        setDefaultLayout(defaultLinearLayout);
        // 地震レイアウト
        _LinearLayout earthquakeLinearLayout = org.jetbrains.anko.a.c_4.b().invoke(a.a.h(a.a.e(frameLayout), 0));
        // Starts hidden so only the default layout shows. This class never makes it visible; that
        // has to go through getEarthquakeLayout().
        earthquakeLinearLayout.setVisibility(View.GONE);
        // 画像タイトル
        TextView earthquakeTitleView = b_2.j_3.f().invoke(a.a.h(a.a.e(earthquakeLinearLayout), 0));
        earthquakeTitleView.setGravity(Gravity.CENTER);
        m.g(earthquakeTitleView, R.color.ldnWhite);
        earthquakeTitleView.setTextSize(DisplayHelper.converter.scaleTextSize(20.0F));
        earthquakeTitleView.setText("");
        earthquakeTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        a.a.b(earthquakeLinearLayout, earthquakeTitleView);
        LinearLayout.LayoutParams earthquakeTitleParams = new LinearLayout.LayoutParams(l_2.a(), l_2.a());
        // Weight 3 against the image's 1 gives the title 3 of 4 shares, leaving the image a larger
        // part than the 1 of 6 in the default layout.
        earthquakeTitleParams.weight = 3.0F;
        earthquakeTitleView.setLayoutParams(earthquakeTitleParams);
        setEarthquakeTitle(earthquakeTitleView);
        // 地震画像表示
        ImageView earthquakeImageView = b_2.j_3.c().invoke(a.a.h(a.a.e(earthquakeLinearLayout), 0));
        a.a.b(earthquakeLinearLayout, earthquakeImageView);
        LinearLayout.LayoutParams earthquakeImageParams = new LinearLayout.LayoutParams(l_2.a(), l_2.a());
        earthquakeImageParams.weight = 1.0F;
        earthquakeImageView.setLayoutParams(earthquakeImageParams);
        setEarthquakeImage(earthquakeImageView);
        a.a.b(frameLayout, earthquakeLinearLayout);
        earthquakeLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(l_2.a(), l_2.a()));
        setEarthquakeLayout(earthquakeLinearLayout);
        a.a.b(ui, frameLayout);
        return frameLayout;
    }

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
