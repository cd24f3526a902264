/*
 * Tutorial page shown inside the story pager. It builds its view from StoryTutorialUi through Anko
 * and logs a tutorial screen event for whatever story setStory last supplied, which is null if
 * setStory was never called. Each resume reapplies the UI's blur. The timer, swipe and read hooks
 * from BaseStoryFragment do nothing on this page.
 */
package com.linecorp.livedoornews.app.story.digest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.linecorp.livedoornews.data.Story;
import com.linecorp.livedoornews.utils.AnalyticsLogger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StoryAdFragment2 extends BaseStoryFragment
{
    public StoryTutorialUi ui;
    private android.view.View fragmentView;
    @Nullable
    private Story story;

    public StoryAdFragment2(int pageId)
    {
        super(pageId);
    }

    /** Used by the fragment manager when it recreates the tutorial page, as after a rotation. */
    public StoryAdFragment2()
    {
        // The 0 is only a placeholder: BaseStoryFragment.onAttach replaces it with "arg_position"
        // when the recreated fragment's arguments carry it.
        this(0);
    }

    private final View createView()
    {
        // A new UI object is made on every view creation, so getUi returns the one tied to the
        // current view.
        ui = new StoryTutorialUi();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            fragmentView = ui.createView(AnkoContext.Companion.create(activity, this, false));
        }
        fragmentView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        // Logged every time the view is built, so the event repeats when the page's view is
        // recreated.
        AnalyticsLogger.ScreenEvents.instance.trackStoryTutorial(story, 0);
        return fragmentView;
    }

    @Override
    public void startTimer()
    {
    }

    @Override
    public void stopTimer()
    {

    }

    @Override
    public void onSwipeLeft()
    {

    }

    @NotNull
    public final StoryTutorialUi getUi()
    {
        return ui;
    }

    public final void setStory(@Nullable Story story) {
        this.story = story;
    }

    @Override
    public void clearViews()
    {
        viewCache.clear();
    }

    public final void setUi(@NotNull StoryTutorialUi ui) {
        this.ui = ui;
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so ui is already set by createView here.
        getUi().applyBlur();
    }

    @Override
    public void markAsRead() {
    }

    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
}
