/*
 * Library menu screen: it builds its view from LibraryComponent and offers tap handlers that open
 * the favorites, history, read-later, settings, about and inquiry screens, logging an analytics
 * event for each. It also shows or hides a network banner. Lifecycle callbacks keep the global
 * LivedoorNews state in step: onResume and being shown register this fragment as the network
 * listener, recheck connectivity and resume, while onPause and being hidden pause. onCreateView
 * must run first, because the connectivity callbacks and the lifecycle checks read ui.
 */
package app.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.config.ConfigActivity;
import com.linecorp.livedoornews.app.library.stocks.LibraryBookmarkActivity;
import com.linecorp.livedoornews.app.library.stocks.LibraryFavoritedActivity;
import com.linecorp.livedoornews.app.library.stocks.LibraryHistoryActivity;
import com.linecorp.livedoornews.app.main.LivedoorNews;
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker;
import com.linecorp.livedoornews.utils.AnalyticsLogger;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.NetworkChecker;
import com.linecorp.livedoornews.utils.ApiConfig;
import com.linecorp.livedoornews.utils.ViewUtils;

import app.ui.feedback.SnackbarUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LibraryMenuFragment extends Fragment implements NetworkChecker.NetworkListener {

    /**
     * Root view built in onCreateView; it is not set when the fragment has no activity at that
     * point, and onCreateView then returns it as it stands.
     */
    private View fragmentView;
    /**
     * Created anew in each onCreateView; onConnected, onDisconnected, onResume and onHiddenChanged
     * read its network banner, so they need the view to have been created.
     */
    private LibraryComponent ui;

    /**
     * Views keyed by integer; clearViews empties it when the fragment's view is destroyed, so no
     * entry outlives that view.
     */
    @NotNull 
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Reports the screen change to the impression tracker before starting the favorites activity
     * with no extras, then logs the tap; requireActivity throws if the fragment is not attached.
     */
    public final void openFavorites() {
        ImpressionTracker.helper.onScreenChanged("favorite");
        Pair[] params = new Pair[0];
        FragmentActivity activity = this.requireActivity();
        AnkoInternals.internalStartActivity(activity, LibraryFavoritedActivity.class, params);
        AnalyticsLogger.EventTracker.instance.trackFavoriteTap();
    }

    /**
     * Same order as openFavorites: impression screen change, then the history activity, then the
     * history tap event.
     */
    public final void openHistory() {
        ImpressionTracker.helper.onScreenChanged("history");
        Pair[] params = new Pair[0];
        FragmentActivity activity = this.requireActivity();
        AnkoInternals.internalStartActivity(activity, LibraryHistoryActivity.class, params);
        AnalyticsLogger.EventTracker.instance.logHistoryTap();
    }

    /**
     * Same order again, with the read-later screen name and the bookmark activity.
     */
    public final void openBookmarks() {
        ImpressionTracker.helper.onScreenChanged("read_later");
        Pair[] params = new Pair[0];
        FragmentActivity activity = this.requireActivity();
        AnkoInternals.internalStartActivity(activity, LibraryBookmarkActivity.class, params);
        AnalyticsLogger.EventTracker.instance.trackReadLater();
    }

    /**
     * Opens ConfigActivity with an empty "screen" extra; unlike the list screens, it reports no
     * impression screen change.
     */
    public final void openSettings() {
        Pair[] params = new Pair[]{TuplesKt.to("screen", "")};
        FragmentActivity activity = this.requireActivity();
        AnkoInternals.internalStartActivity(activity, ConfigActivity.class, params);
        AnalyticsLogger.EventTracker.instance.trackLibrarySettingTap();
    }

    /**
     * Opens the inquiry URL from string resources through an ACTION_VIEW intent; startActivity
     * throws ActivityNotFoundException if no app can handle it.
     */
    public final void openInquiry() {
        this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppResources.INSTANCE.getString(R.string.library_inquiry_url))));
        AnalyticsLogger.EventTracker.instance.trackContactTap();
    }

    /**
     * Same target as openSettings, but the "screen" extra carries the about-app screen type from
     * resources; it logs the same settings-tap event.
     */
    public final void openAboutApp() {
        Pair[] params = new Pair[]{TuplesKt.to("screen", AppResources.INSTANCE.getString(R.string.config_screen_type_about_app))};
        FragmentActivity activity = this.requireActivity();
        AnkoInternals.internalStartActivity(activity, ConfigActivity.class, params);
        AnalyticsLogger.EventTracker.instance.trackLibrarySettingTap();
    }

    // Toolbar back arrow: closes the hosting activity.
    private static final void onNavigationClicked(LibraryMenuFragment fragment, View view) {
        // getActivity returns null once the fragment is detached, so the finish call is guarded.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }

    }

    /**
     * Network checker callback for regained connectivity: hides the banner, marks the app online
     * globally and confirms with a snackbar in the coordinator layout.
     */
    @Override
    public void onConnected() {
        this.ui.getNetwork().setVisibility(View.GONE);
        LivedoorNews.Companion.setOnline(true);
        CoordinatorLayout layout = this.ui.getCoordinatorLayout();
        String message = this.getString(R.string.information_connect_internet);
        SnackbarUtil.show(this, layout, message);
    }

    /**
     * Shows the banner and marks the app offline; no snackbar is shown for the loss.
     */
    @Override
    public void onDisconnected() {
        this.ui.getNetwork().setVisibility(View.VISIBLE);
        LivedoorNews.Companion.setOnline(false);
    }

    public void clearViews() {
        this.viewCache.clear();
    }

    /**
     * Builds a fresh LibraryComponent through an Anko context bound to this fragment, then
     * installs and titles its toolbar as the support toolbar. A back arrow that finishes the
     * activity is added only when the arguments hold screen_target_link true; a missing key or
     * missing arguments leave it off. The library screen view is logged on every creation.
     */
    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.ui = new LibraryComponent();
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            this.fragmentView = this.ui.createView(AnkoContext.Companion.create(activity, this, false));
        }

        ViewUtils.setSupportToolbar(this, this.ui.getToolbar());
        this.ui.getToolbar().setTitle(this.getString(R.string.library_title));
        boolean fromLink = false;
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            fromLink = arguments.getBoolean("screen_target_link");
        }

        if (fromLink) {
            this.ui.getToolbar().setNavigationIcon(R.drawable.ic_action_arrow_back);
            // Captured for the listener lambda, which passes this fragment to the static helper.
            LibraryMenuFragment fragment = this;
            this.ui.getToolbar().setNavigationOnClickListener((view) -> {
                onNavigationClicked(fragment, view);
            });
        }

        AnalyticsLogger.ScreenEvents.instance.trackLibrary();
        return this.fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the framework has torn down the view, so the cache keeps nothing across view
        // recreation.
        this.clearViews();
    }

    /**
     * Hide and show transactions do not call onPause or onResume, so this mirrors them: hiding
     * pauses the global state, and showing repeats onResume's listener and banner work and also
     * logs the screen view.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            LivedoorNews.Companion.pause();
        } else {
            LivedoorNews.Companion.getNetworkChecker().setListener(this);
            Context context = this.getContext();
            boolean networkAvailable;
            // Without a context the network counts as unavailable, which leaves the banner
            // visible.
            if (context != null) {
                networkAvailable = ApiConfig.isNetworkAvailable(context);
            } else {
                networkAvailable = false;
            }

            // The banner hides only when the global online flag and the live check agree; for
            // example, the flag true but no network still shows it.
            if (LivedoorNews.Companion.isOnline() && networkAvailable) {
                this.ui.getNetwork().setVisibility(View.GONE);
            } else {
                this.ui.getNetwork().setVisibility(View.VISIBLE);
            }

            AnalyticsLogger.ScreenEvents.instance.trackLibrary();
            LivedoorNews.Companion.resume();
        }

    }

    /**
     * Pauses the global state, paired with the resume at the end of onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        LivedoorNews.Companion.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment again on the shared checker held by LivedoorNews.Companion, so
        // connectivity changes drive this screen's banner.
        LivedoorNews.Companion.getNetworkChecker().setListener(this);
        Context context = this.getContext();
        boolean networkAvailable;
        if (context != null) {
            networkAvailable = ApiConfig.isNetworkAvailable(context);
        } else {
            networkAvailable = false;
        }

        // Same rule as in onHiddenChanged: hidden only when both checks say online.
        if (LivedoorNews.Companion.isOnline() && networkAvailable) {
            this.ui.getNetwork().setVisibility(View.GONE);
        } else {
            this.ui.getNetwork().setVisibility(View.VISIBLE);
        }

        LivedoorNews.Companion.resume();
    }

}
