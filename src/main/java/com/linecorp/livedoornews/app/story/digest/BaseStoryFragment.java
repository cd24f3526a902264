package com.linecorp.livedoornews.app.story.digest;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Base for story pages. Subclasses set the resumed flag themselves from their lifecycle callbacks;
 * the base class only stores and reports it.
 */
public abstract class BaseStoryFragment extends Fragment
{
    private final int pageId;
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
