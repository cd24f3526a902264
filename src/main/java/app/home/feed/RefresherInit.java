/*
 * Fills the swipe-to-refresh view that FeedLayout.createView creates, acting as a one-argument
 * function that addRefresher invokes once before the view is attached. It builds a vertical column
 * holding a frame in which a centered loading spinner sits beneath the feed list. It stores the
 * cover, the list and its layout manager back into FeedLayout, and starts impression tracking on
 * the list. The scroll listener it attaches reports list positions to the fragment through
 * scrollUi.
 */
package app.home.feed;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker;
import com.linecorp.livedoornews.common.view.suppressdual.SuppressDualSwipeRefresh;
import com.linecorp.livedoornews.utils.AppResources;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

final class RefresherInit extends Lambda implements Function1 {
    final _LinearLayout layout;
    final FeedLayout feedLayout;
    final AnkoContext<? extends HomeSummaryFragment> ui;
    final AnkoContext<? extends HomeSummaryFragment> scrollUi;

    RefresherInit(_LinearLayout layout, FeedLayout feedLayout,
                  AnkoContext<? extends HomeSummaryFragment> ui, AnkoContext<? extends HomeSummaryFragment> scrollUi) {
        // Arity one matches the single argument invoke accepts.
        super(1);
        this.layout = layout;
        this.feedLayout = feedLayout;
        this.ui = ui;
        this.scrollUi = scrollUi;
    }

    public final void configureRefresher(@NotNull SuppressDualSwipeRefresh $this$suppressDualSwipeRefresh) {
        Intrinsics.checkNotNullParameter($this$suppressDualSwipeRefresh, "$this$suppressDualSwipeRefresh");
        final AppResources res = AppResources.INSTANCE;
        // A single color, so the refresh indicator keeps one color instead of cycling.
        $this$suppressDualSwipeRefresh.setColorSchemeColors(new int[]{res.getColor(R.color.ldnBlue)});
        final FeedLayout self = this.feedLayout;
        // Although named frameLayout, this is a vertical LinearLayout, and it is the one child
        // this method adds to the refresh view.
        final LinearLayout frameLayout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext($this$suppressDualSwipeRefresh), 0));
        frameLayout.setOrientation(LinearLayout.VERTICAL);
        final _FrameLayout container = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(frameLayout), 0));
        final LinearLayout coverLayout = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(container), 0));
        // The cover's params below make it fill the frame, so CENTER places its spinner in the
        // middle of the feed area.
        coverLayout.setGravity(Gravity.CENTER);
        final ProgressBar spinner = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getPROGRESS_BAR().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(coverLayout), 0));
        AnkoInternals.INSTANCE.addView(coverLayout, spinner);
        AnkoInternals.INSTANCE.addView(container, coverLayout);
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        coverParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        coverParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        coverLayout.setLayoutParams(coverParams);
        self.setCoverLayout(coverLayout);
        // Added to the container after the cover, so the list draws above it.
        final RecyclerView recycler = org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(container), 0));
        // The manager is stored in FeedLayout before the recycler reads it back through
        // getLayoutManager. It is also stored before the scroll listener is attached, since the
        // listener calls that getter on every scroll.
        self.setLayoutManager(new LinearLayoutManager(this.ui.getCtx()));
        recycler.setLayoutManager(self.getLayoutManager());
        recycler.addOnScrollListener(new ScrollListener(self, this.scrollUi));
        AnkoInternals.INSTANCE.addView(container, recycler);
        self.setRecycler(recycler);
        AnkoInternals.INSTANCE.addView(frameLayout, container);
        // The container and the column above it both get match-parent params, so the cover and
        // list fill the refresh view.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        containerParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        container.setLayoutParams(containerParams);
        AnkoInternals.INSTANCE.addView($this$suppressDualSwipeRefresh, frameLayout);
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        frameParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        frameLayout.setLayoutParams(frameParams);
        // getRecycler() throws unless setRecycler above has already run, so this must stay after
        // it. The screen key is set before the scroll listener is attached.
        final ImpressionTracker tracker = new ImpressionTracker(this.feedLayout.getRecycler());
        ImpressionTracker.helper.setNowScreen(AppResources.INSTANCE.getString(R.string.key_home));
        tracker.attachScrollListener();
    }

    @Override
    public Object invoke(Object p1) {
        // The cast throws ClassCastException for any argument other than a
        // SuppressDualSwipeRefresh. Unit is returned because addRefresher ignores the result.
        configureRefresher((SuppressDualSwipeRefresh) p1);
        return Unit.INSTANCE;
    }
}
