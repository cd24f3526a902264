/*
 * One tutorial page. It reads its page index and tutorial type from the arguments, builds a
 * TutorialComponent, and fills in either the default layout, with a per-page APNG animation and
 * styled title, or the earthquake layout, with a static image and title. The animation plays only
 * while the page is resumed: onResume starts it, onPause stops it and rewinds it, and a view
 * rebuilt while the page is already resumed starts it straight away.
 */
package com.linecorp.livedoornews.app.tutorial.page;

import timber.log.Timber;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.linecorp.apng.ApngDrawable;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TutorialPageFragment extends Fragment
{
    @Nullable
    private View rootView;
    private int pageIndex;
    @NotNull
    private String type = "";
    /**
     * True between onResume and onPause; onCreateView checks it to start the animation on a
     * rebuilt view.
     */
    private boolean resumed;
    @Nullable
    private ApngDrawable animation;
    public TutorialComponent ui;

    private final void setupContent() {
        boolean result = Intrinsics.areEqual(type, AppResources.INSTANCE.getString(R.string.tutorial_type_earthquake));
        TutorialComponent ui = getUi();
        if (!result) {
            // Indices 1 to 3 pick tutorial2 to tutorial4. Any other index, including 0, picks
            // tutorial1.
            switch (pageIndex) {
                case 1: {
                    animation = ApngDrawable.Companion.decode(getResources(), R.raw.tutorial2, null, null);
                } break;
                case 2: {
                    animation = ApngDrawable.Companion.decode(getResources(), R.raw.tutorial3, null, null);
                } break;
                case 3: {
                    animation = ApngDrawable.Companion.decode(getResources(), R.raw.tutorial4, null, null);
                } break;
                default: {
                    animation = ApngDrawable.Companion.decode(getResources(), R.raw.tutorial1, null, null);
                } break;
            }
            if (animation != null) {
                // A loop count of 1 makes the animation play through once per start, not repeat.
                animation.setLoopCount(1);
            }
            // Only one of the two layouts is visible, chosen by the tutorial type.
            getUi().getEarthquakeLayout().setVisibility(View.GONE);
            getUi().getDefaultLayout().setVisibility(View.VISIBLE);
            SpannableString text;
            switch (pageIndex) {
                case 1: {
                    text = new SpannableString("カテゴリごとに\n注目ニュースをセレクト");
                    // Each span enlarges its range 1.5 times. Offsets count UTF-16 chars in the
                    // string above: here [8, 14) and from 15 to the end, so editing the text means
                    // recomputing them. Flag 33 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
                    text.setSpan(new RelativeSizeSpan(1.5f), 8, 14, 33);
                    text.setSpan(new RelativeSizeSpan(1.5f), 15, text.length(), 33);
                } break;
                case 2: {
                    text = new SpannableString("自分好みに\nカスタマイズもできる");
                    text.setSpan(new RelativeSizeSpan(1.5f), 6, 12, 33);
                } break;
                case 3: {
                    text = new SpannableString("速報&注目ニュースを\n通知でお届け");
                    text.setSpan(new RelativeSizeSpan(1.5f), 0, 9, 33);
                } break;
                default: {
                    text = new SpannableString("世の中の動きがざっくりわかる\nニュースアプリ");
                    text.setSpan(new RelativeSizeSpan(1.5f), 7, 11, 33);
                } break;
            }
            ui.getTitle().setText(text);
            getUi().getTutorialImage().setImageDrawable(animation);
            // Returning here keeps the earthquake branch below from running for the default type.
            return;
        }
        getUi().getDefaultLayout().setVisibility(View.GONE);
        getUi().getEarthquakeLayout().setVisibility(View.VISIBLE);
        SpannableString text;
        int tutorialImage;
        // Earthquake pages: index 1 gets the second image and text, and any other index gets the
        // first.
        if (pageIndex == 1) {
            text = new SpannableString("通知が不要になった場合は\n後から設定を変更できます");
            text.setSpan(new RelativeSizeSpan(1.5f), 13, 18, 33);
            text.setSpan(new RelativeSizeSpan(1.5f), 19, 21, 33);
            tutorialImage = R.drawable.tutorial2_eq;
        } else {
            text = new SpannableString("エグザンプルアプリは\n地震情報をお届けします\n\u2212\u2212\u2212\u2212\u2212\u2212\u2212\u2212\u2212\u2212\u2212\n通知を許可すると\n震源地や津波の有無・規模が\nいち早く届きます");
            text.setSpan(new RelativeSizeSpan(1.5f), 11, 15, 33);
            text.setSpan(new RelativeSizeSpan(1.5f), 16, 19, 33);
            // Offsets 35 to the end are shrunk to 0.8 times the size rather than enlarged.
            text.setSpan(new RelativeSizeSpan(0.8f), 35, text.length(), 33);
            tutorialImage = R.drawable.tutorial1_eq;
        }
        ui.getEarthquakeTitle().setText(text);
        Context ctx;
        // getContext is null while the fragment is detached. The fallback lets the image view load
        // the resource with its own context.
        if ((ctx = this.getContext()) != null) {
            Timber.d("Tutorial ctx is not null");
            getUi().getEarthquakeImage().setImageDrawable(ContextCompat.getDrawable(ctx, tutorialImage));
        } else {
            Timber.d("Tutorial ctx is null");
            getUi().getEarthquakeImage().setImageResource(tutorialImage);
        }
    }

    private final void startAnimation()
    {
        // A null rootView means no view was built, so there is nothing to animate.
        if (rootView != null) {
            ApngDrawable anim = animation;
            if (anim != null) {
                anim.start();
            }
        }
    }


    private final void stopAnimation()
    {
        if (rootView != null) {
            ApngDrawable anim = animation;
            if (anim != null) {
                anim.stop();
                // Rewinding to 0 makes the next start begin at the first frame instead of where it
                // stopped.
                anim.seekTo(0L);
            }
        }
    }


    public void clearViews()
    {
        viewCache.clear();
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Without arguments the page index falls back to 0, which shows the first page's content.
        this.pageIndex = getArguments() != null ? getArguments().getInt("key_page") : 0;
        String str;
        // A missing type becomes "", so type is never null.
        this.type = (str = getArguments() != null ? getArguments().getString("key_type") : null) != null ? str : "";
        setUi(new TutorialComponent(type));
        FragmentActivity activity = getActivity();
        if (activity != null) {
            rootView = getUi().createView(AnkoContext.Companion.create(activity, this, false));
        }
        setupContent();
        // On first creation onResume comes after this and starts the animation itself. This branch
        // covers a view rebuilt while the page is still resumed.
        if (resumed) {
            startAnimation();
        }

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The animation is stopped before the flag is cleared.
        stopAnimation();
        resumed = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The animation is started before resumed is set, since startAnimation does not read the
        // flag.
        startAnimation();
        resumed = true;
    }

    @NotNull
    public final TutorialComponent getUi()
    {
        TutorialComponent ui = this.ui;
        // Returns null until onCreateView has called setUi.
        return ui;
    }

    public final void setUi(@NotNull TutorialComponent ui)
    {
        this.ui = ui;
    }

    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
}
