/*
 * Reports the feed list's position to the owning HomeSummaryFragment each time the list scrolls.
 */
package app.home.feed;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.annotations.NotNull;

public final class ScrollListener extends RecyclerView.OnScrollListener {
    final FeedLayout feedLayout;
    final AnkoContext<? extends HomeSummaryFragment> ui;

    ScrollListener(FeedLayout feedLayout, AnkoContext<? extends HomeSummaryFragment> ui) {
        this.feedLayout = feedLayout;
        this.ui = ui;
    }

    @Override
    public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onScrolled(recyclerView, dx, dy);
        // This is the last item fully on screen, or RecyclerView.NO_POSITION (-1) when none is;
        // the fragment receives -1 unchanged.
        final int pos = this.feedLayout.getLayoutManager().findLastCompletelyVisibleItemPosition();
        ((HomeSummaryFragment) this.ui.getOwner()).onPositionChanged(pos);
    }
}
