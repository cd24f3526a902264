package com.linecorp.livedoornews.app.story.digest;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.linecorp.livedoornews.app.story.StoryActivity;
import com.linecorp.livedoornews.app.story.StoryPagerAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Base for story pages. Subclasses set the resumed flag themselves from their lifecycle callbacks;
 * the base class only stores and reports it.
 */
public abstract class BaseStoryFragment extends Fragment
{
    private int pageId;
    private boolean resumed = false;
    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public abstract void markAsRead();
    public abstract void startTimer();

    public BaseStoryFragment(int pageId)
    {
        super();
        this.pageId = pageId;
    }

    public abstract void stopTimer();
    public abstract void onSwipeLeft();

    @Override
    public void onAttach(@NotNull Context context)
    {
        super.onAttach(context);
        // StoryPagerAdapter puts the page index in the arguments, so a page the fragment manager
        // recreated (after a rotation) gets its position back here.
        if (getArguments() != null) {
            pageId = getArguments().getInt("arg_position", pageId);
        }
    }

    /**
     * The host's page item at this page's position, for a page the fragment manager recreated
     * without its constructor arguments. The host fills its page items in its own onCreate, after
     * a recreated page was attached and created, so pages read it when their view is built.
     */
    @NotNull
    protected final StoryPagerAdapter.PageItem getHostPageItem()
    {
        return ((StoryActivity) requireActivity()).getPageItems().get(pageId);
    }

    protected final void setPageActive(boolean isResumed)
    {
        resumed = isResumed;
    }

    public final int getPageId()
    {
        return pageId;
    }

    protected final boolean isPageActive() { return resumed; }

    public void clearViews() {
        viewCache.clear();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Runs after the framework has torn down the view, so cached views are dropped along with
        // it.
        clearViews();
    }
}
