/*
 * Base for home pager tabs that logs a transition-to-home analytics event on resume, but only when
 * a caller requested tracking through setPendingTrack and the tab has not been marked loaded
 * through setLoaded. Subclasses supply their tab title and accept a title, and the view cache is
 * emptied when the view is destroyed.
 */
package app.home;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.linecorp.livedoornews.utils.AnalyticsLogger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class BaseHomeTabFragment extends Fragment {
    private boolean loaded;
    private boolean pendingTrack;
    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request flag is cleared whether or not the event fires, so one request logs at most
        // once.
        if (this.pendingTrack && !this.loaded) {
            AnalyticsLogger.TransitionEvents.INSTANCE.trackTransitionToHome();
        }
        this.pendingTrack = false;
    }

    protected final void setLoaded(boolean z) {
        this.loaded = z;
    }

    public final void setPendingTrack(boolean z) {
        this.pendingTrack = z;
    }

    @Override
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
        // Becoming invisible cancels a pending request, so a later resume of an unseen tab logs
        // nothing.
        if (!z) {
            this.pendingTrack = false;
        }
    }

    @NotNull
    public abstract String getTabTitle();

    protected final boolean isLoaded() {
        return this.loaded;
    }

    protected final void onPageSelected(boolean z) {
    }

    public abstract void setTitle(@NotNull String str);
}
