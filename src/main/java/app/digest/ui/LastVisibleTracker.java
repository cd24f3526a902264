/*
 * Sends the adapter position of the last fully visible row to the fragment that owns the Anko
 * context, on every scroll of the digest list.
 */
package app.digest.ui;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.annotations.NotNull;

public final class LastVisibleTracker extends RecyclerView.OnScrollListener {

    final HomeUi homeUi;
    final AnkoContext<? extends DigestFragment> ui;

    LastVisibleTracker(HomeUi homeUi, AnkoContext<? extends DigestFragment> ui) {
        this.homeUi = homeUi;
        this.ui = ui;
    }

    @Override
    public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // This is NO_POSITION (-1) when no row is fully visible; lm must already be set, or getLm
        // throws.
        int position = homeUi.getLm().findLastCompletelyVisibleItemPosition();
        ((DigestFragment) this.ui.getOwner()).onPositionChanged(position);
    }
}
