/*
 * Builds the swipe-refresh layout's content when createRefresher invokes it: a column holding one
 * frame, in which a centred spinner cover lies under the RecyclerView. It sets the refresh colour
 * and stores the cover, the layout manager and the list into the shared HomeUi, in the order that
 * its own getter calls require. It then attaches LastVisibleTracker and finally starts impression
 * tracking on the list under the home screen key. createView builds one instance per call and
 * hands it the refresher before that refresher is attached to its parent.
 */
package app.digest.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker;
import com.linecorp.livedoornews.common.view.suppressdual.SuppressDualSwipeRefresh;
import com.linecorp.livedoornews.utils.AppResources;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

// Fills the swipe-refresh layout with a loading cover and the list, and starts impression tracking.
final class RefresherSetup extends Lambda implements Function1
{
    final _FrameLayout frame;
    final HomeUi homeUi;
    /**
     * Context whose ctx builds the list's layout manager.
     */
    final AnkoContext<? extends DigestFragment> ui;
    /**
     * Passed on to LastVisibleTracker; createView supplies the same object for this field and for
     * ui.
     */
    final AnkoContext<? extends DigestFragment> scrollUi;

    RefresherSetup(_FrameLayout frame, HomeUi homeUi, AnkoContext<? extends DigestFragment> ui, AnkoContext<? extends DigestFragment> scrollUi) {
        // Arity 1 for Kotlin's Lambda base, matching the one-argument Function1.
        super(1);
        this.frame = frame;
        this.homeUi = homeUi;
        this.ui = ui;
        this.scrollUi = scrollUi;
    }

    /**
     * The parameter is the refresher being set up; every view built here ends up inside it.
     */
    public final void setupRefresher(@NotNull SuppressDualSwipeRefresh $this$suppressDualSwipeRefresh) {
        View primaryView;
        View primaryView1;
        LinearLayout _linearLayout;
        View primaryView2;
        LinearLayout _linearLayout_1;
        View primaryView3;
        RecyclerView _recyclerView;
        View primaryView4;

        // The refresh spinner is drawn in a single colour read from resources.
        $this$suppressDualSwipeRefresh.setColorSchemeColors(
                AppResources.INSTANCE.getColor(R.color.ldnBlue)
        );
        HomeUi homeUi = this.homeUi;
        AnkoContext<? extends DigestFragment> ui = this.ui;
        AnkoContext<? extends DigestFragment> scrollUi = this.scrollUi;
        // Vertical column that becomes the refresher's only child.
        primaryView = (View) $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT()
                .invoke(
                        (Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext($this$suppressDualSwipeRefresh), 0));
        _linearLayout = (_LinearLayout) primaryView;
        ((LinearLayout) _linearLayout).setOrientation(LinearLayout.VERTICAL);
        // Frame that layers the cover under the list.
        primaryView1 = (View) $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT()
                .invoke(
                        (Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(_linearLayout), 0));
        _FrameLayout _frameLayout = (_FrameLayout) primaryView1;
        // The cover is a vertical layout with centre gravity holding a default progress bar, so
        // the spinner sits in the middle of the frame.
        primaryView2 = (View) org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT()
                .invoke(
                        (Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(_frameLayout), 0));
        _linearLayout_1 = (_LinearLayout) primaryView2;
        _linearLayout_1.setGravity(Gravity.CENTER);
        primaryView3 = (View) org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getPROGRESS_BAR()
                .invoke((Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(_linearLayout_1), 0));
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(_linearLayout_1, primaryView3);
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(_frameLayout, primaryView2);
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Both sizes are overwritten with match parent, so the cover fills the frame; the same
        // pattern is used below for the frame and the column.
        coverParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        coverParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        ((LinearLayout)  primaryView2).setLayoutParams(coverParams);
        homeUi.setCoverLayout(_linearLayout_1);
        // The list is added to the frame after the cover, so it is drawn above it.
        primaryView4 = (View) org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW()
                .invoke((Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(_frameLayout), 0));
        _recyclerView = (_RecyclerView) primaryView4;
        LinearLayoutManager layoutManager = new LinearLayoutManager(ui.getCtx());
        // lm is stored before the getter below and before the scroll listener exists, since both
        // read it through getLm, which throws while it is null.
        homeUi.setLm(layoutManager);
        _recyclerView.setLayoutManager(homeUi.getLm());
        // Reports the last fully visible position to the fragment on every scroll.
        _recyclerView.addOnScrollListener(new LastVisibleTracker(homeUi, scrollUi));
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(_frameLayout, primaryView4);
        // Must come before the ImpressionTracker is created, because that step reads the list back
        // through getRecycler.
        homeUi.setRecycler((RecyclerView) primaryView4);
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(_linearLayout, primaryView1);
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        frameParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        frameParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        ((FrameLayout)  primaryView1).setLayoutParams(frameParams);
        // The column becomes the refresher's content and fills it.
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView($this$suppressDualSwipeRefresh, primaryView);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        contentParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        contentParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        ((LinearLayout) primaryView).setLayoutParams(contentParams);
        // The tracker wraps the stored list; the screen key is set on the static helper before the
        // tracker's scroll listener is attached.
        ImpressionTracker impressionTracker = new ImpressionTracker(this.homeUi.getRecycler());
        String screenKey = AppResources.INSTANCE.getString(R.string.key_home);
        ImpressionTracker.helper.setNowScreen(screenKey);
        impressionTracker.attachScrollListener();
    }

    @Override
    public Object invoke(Object refresher) {
        this.setupRefresher((SuppressDualSwipeRefresh) refresher);
        return Unit.INSTANCE;
    }
}
