/*
 * Cover page of a story: it shows the story's type, cover title and date through TitlePageUi, and
 * runs a progress bar that fills in about two seconds before asking the host StoryActivity for the
 * next page. progressTicker reposts itself on the main-thread Handler while the page is active.
 * onResume resets the bar and starts the ticker, and onPause stops it. Touch down freezes the bar
 * and arms a 500 ms hold timer. Touch up then counts as a tap, which skips ahead, or after a hold
 * only restarts the ticker.
 */
package com.linecorp.livedoornews.app.story.digest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.livedoornews.app.story.StoryActivity;
import com.linecorp.livedoornews.app.story.StoryPagerAdapter;
import com.linecorp.livedoornews.data.Story;
import com.linecorp.livedoornews.utils.AnalyticsLogger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StoryProgressFragment extends BaseStoryFragment
{
    private android.view.View fragmentView;
    @NotNull
    private StoryActivity activity;
    @NotNull
    private Story story;
    private final long durationMs = 2000L;
    private final int maxProgress = 100;
    /**
     * 2000 / 100 gives 20 ms per tick. Progress runs from 1 to 101, and the page changes on the
     * tick that reaches 101, so about 101 × 20 = 2020 ms after resume.
     */
    private final long intervalMs = durationMs / maxProgress;
    private int progress;
    @NotNull
    private Handler handler = new Handler();
    private boolean holding;
    @Nullable
    private View rootView;
    private TitlePageUi ui;

    @NotNull
    private final Handler holdHandler = new Handler();

    @NotNull
    private final Runnable holdRunnable = () -> holding = true;

    // Advances the progress bar every interval and moves on to the next page once it is full.
    @NotNull
    private Runnable progressTicker = new Runnable()
    {
        @Override
        public void run()
        {
            // A tick already queued when onPause clears the active flag does nothing, so it
            // neither moves the bar nor reposts.
            if (StoryProgressFragment.this.isPageActive()) {
                progress++;
                StoryProgressFragment.this.ui.getLevelProgress().setProgress(progress);
                if (StoryProgressFragment.this.progress > maxProgress) {
                    // No repost in this branch, so the chain ends once the page has been handed
                    // on.
                    getStoryActivity().goToNextPage();
                } else {
                    handler.postDelayed(this, intervalMs);
                }
            }
        }
    };

    public StoryProgressFragment(@NotNull Story story, @NotNull StoryActivity mActivity, int pageId)
    {
        super(pageId);
        this.story = story;
        // This value is replaced in onAttach by the context the fragment is actually attached to.
        this.activity = mActivity;
    }

    /**
     * Used by the fragment manager when it recreates the page; the host comes at attach and the
     * story when the view is built.
     */
    public StoryProgressFragment()
    {
        // Both nulls are filled in later: activity in onAttach, and story in onCreateView from the
        // host's page item.
        this(null, null, 0);
    }

    @Override
    public void onAttach(@NotNull Context context)
    {
        super.onAttach(context);
        // The cast requires the host to be a StoryActivity; any other host throws
        // ClassCastException here.
        activity = (StoryActivity) context;
    }

    @NotNull
    public final StoryActivity getStoryActivity() {
        return activity;
    }

    private View createView() {
        ui = new TitlePageUi();
        if (getActivity() != null) {
            fragmentView = ui.createView(AnkoContext.Companion.create(getActivity(), this, false));
        }
        // story must be non-null by now; onCreateView loads it first for recreated pages.
        ui.setStoryType(story.getType());
        ui.setTitle(story.getCoverTitle());
        ui.setDate(story.getPublicDatetime());
        return fragmentView;
    }

    @Override
    public void startTimer()
    {
        // progress is not reset here, so the bar continues from its current value.
        holdHandler.removeCallbacks(holdRunnable);
        handler.post(progressTicker);
        holding = false;
    }

    @Override
    public void stopTimer()
    {}

    @Override
    public void onSwipeLeft()
    {
        AnalyticsLogger.EventTracker.INSTANCE.trackStoryCoverSwipe(story, AnalyticsLogger.EventTracker.Direction.LEFT);
    }

    public final void onTouchDown()
    {
        holding = false;
        // If the finger stays down for 500 ms, holdRunnable sets holding, and onTouchUp then
        // treats the release as a hold rather than a tap.
        holdHandler.postDelayed(holdRunnable, 500L);
        // Removing the queued tick freezes the bar while the finger is down.
        handler.removeCallbacks(progressTicker);
    }

    // A short tap skips to the next page; releasing after a hold only resumes the timer.
    public final void onTouchUp()
    {
        if (this.holding) {
            holdHandler.removeCallbacks(holdRunnable);
        } else {
            AnalyticsLogger.EventTracker.INSTANCE.tapStoryCover(story);
            // A tap shorter than 500 ms leaves holding false, so it skips to the next page.
            activity.goToNextPage();
        }
        // Both branches restart the ticker from the current progress value.
        handler.post(progressTicker);
        holding = false;
    }

    public final void onBackClicked()
    {
        activity.onBackPressed();
    }

    @Override
    public void clearViews()
    {
        viewCache.clear();
    }


    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (story == null) {
            // For a page the fragment manager recreated, the story comes from the host's page item
            // at this pageId. The cast requires that item to be a StoryItem.
            story = ((StoryPagerAdapter.StoryItem) getHostPageItem()).getContent();
        }
        rootView = createView();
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
        // Clearing the flag also stops any tick that is already being delivered.
        setPageActive(false);
        handler.removeCallbacks(progressTicker);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setPageActive(true);
        // Progress restarts at 0, so coming back to the page runs the full two seconds again.
        progress = 0;
        handler.post(progressTicker);
    }

    @Override
    public void markAsRead()
    {
        // Marking the cover as read only logs the cover screen event.
        AnalyticsLogger.ScreenEvents.instance.trackStoryCover(story);
    }

    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
}
