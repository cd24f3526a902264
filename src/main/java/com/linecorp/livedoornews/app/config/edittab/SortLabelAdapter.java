/*
 * Feeds the tab sort list: each SortLabel becomes one row built from a SortRowUi that carries the
 * adapter's listener. bind draws the row's check mark and drag icon from the label, and a tap on
 * the check area flips the label's active flag, logs an analytics event and reports the new state
 * through onSortChanged. Touches on the drag icon are passed to the activity's onDragStart and
 * onDragClear together with the holder itself. setItems swaps in a whole new list and redraws
 * every row.
 */
package com.linecorp.livedoornews.app.config.edittab;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.home.BaseHomeFragment;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.config.edittab.rows.SortRowUi;
import com.linecorp.livedoornews.data.SortLabel;
import com.linecorp.livedoornews.utils.AnalyticsLogger;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.TabUtils;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.annotations.NotNull;

/**
 * 名前：SortLabelAdapter
 * 概要：タブ並び替え画面のリスト表示アダプタ
 */
public final class SortLabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @NotNull
    private final EditTabActivity activity;
    @NotNull
    private final SortRowUi.SortRowListener listener;
    /**
     * Holds the caller's list reference as given; it starts empty, so the list shows no rows until
     * setItems is called.
     */
    @NotNull
    private List<SortLabel> items;

    /**
     * Only one row kind exists, and its code 0 is what getItemViewType returns and
     * onCreateViewHolder expects.
     */
    public enum ItemType {
        LABEL(0);

        private final int code;

        private ItemType(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
    }

    @NotNull
    public final EditTabActivity getActivity() {
        return this.activity;
    }

    @NotNull
    @Override
    public LabelViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        if (viewType == ItemType.LABEL.getCode()) {
            SortRowUi rowUi = new SortRowUi();
            rowUi.setListener(this.listener);
            return new LabelViewHolder(rowUi);
        } else {
            // Any other view type ends in this exception; for this adapter's items it cannot
            // occur, since getItemViewType either returns LABEL or throws itself.
            throw new NoWhenBranchMatchedException("Invalid config item");
        }
    }

    public SortLabelAdapter(@NotNull EditTabActivity activity, @NotNull SortRowUi.SortRowListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.items = CollectionsKt.emptyList();
    }

    public final void setItems(@NotNull List<SortLabel> items) {
        this.items = items;
        // Every row is rebound, since no finer change is reported.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        SortLabel item = (SortLabel) this.items.get(position);
        int i;
        if (item instanceof SortLabel) {
            i = ItemType.LABEL.getCode();
        } else {
            // Reached only for a null element, which fails the instanceof test, so a null in the
            // list throws here.
            throw new NoWhenBranchMatchedException("Invalid config item");
        }
        return i;
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // Holders of any other class are left as they are.
        if ((holder instanceof LabelViewHolder ? (LabelViewHolder) holder : null) != null) ((LabelViewHolder) holder).bind((SortLabel) this.items.get(position));
    }

    //region ItemViewHolder
    /**
     * メインリスト用ViewHolder
     */
    public final class LabelViewHolder extends RecyclerView.ViewHolder {

        @NotNull
        private final SortRowUi ui;

        public LabelViewHolder(@NotNull SortRowUi ui) {
            // The false flag keeps AnkoContext from setting the row as the activity's content
            // view; the built view becomes the holder's itemView.
            super(ui.createView(AnkoContext.Companion.create(SortLabelAdapter.this.getActivity(), false)));
            this.ui = ui;
        }

        /*PrivateFunctions*/
        private static final void noOp(View it) {
        }

        public final void bind(@NotNull SortLabel item) {
            boolean draggable = false;
            this.ui.bindSortLabel(item);
            TabUtils tabUtils = TabUtils.INSTANCE;
            String title = item.getTitle();
            int topicsId = item.getTopicsId();
            int keywordId = item.getKeywordId();
            boolean isMainTab = tabUtils.isMainTab(title, topicsId, keywordId);
            // Main tabs always show a visible unchecked icon and ignore taps; every other tab
            // shows the checked icon only while active.
            if (isMainTab) {
                this.ui.getCheck().setImageResource(R.drawable.ic_unchecked);
                this.ui.getCheck().setVisibility(0);
                this.ui.getCheckFlame().setOnClickListener(view -> noOp(view));
            } else {
                this.ui.getCheck().setImageResource(R.drawable.ic_checked);
                if (item.isActive()) {
                    this.ui.getCheck().setVisibility(0);
                } else {
                    // The hidden check still keeps its space, so
                    // rows stay aligned.
                    this.ui.getCheck().setVisibility(View.INVISIBLE);
                }
                this.ui.getCheckFlame().setOnClickListener(view -> onLabelClick(item, this, view));
            }
            ImageView dragIcon = this.ui.getDragIcon();
            // Only a tab matching all three, keyword id 0, the today topic id and the main tab
            // name, is not draggable; for example keyword id 0 with any other topic id still gives
            // draggable true.
            if (item.getKeywordId() != 0 || item.getTopicsId() != AppResources.INSTANCE.getInteger(R.integer.topic_id_today) || !Intrinsics.areEqual(item.getTitle(), AppResources.INSTANCE.getString(R.string.tab_name_main))) {
                draggable = true;
            }
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so a fixed tab's drag icon still keeps
            // its space.
            dragIcon.setVisibility(draggable ? 0 : 4);
            this.ui.getDragIcon().setOnTouchListener((view, event) -> onLabelTouch(SortLabelAdapter.this, this, view, event));
        }

        private static final void onLabelClick(SortLabel item, LabelViewHolder holder, View it) {
            String screenName = BaseHomeFragment.companion.getScreenNameFor(item.getTopicsId(), item.getTitle(), item.getKeywordId());
            // Flips the flag: an active tab loses its check and logs a delete event, an inactive
            // one gains it and logs an add event; keyword tabs use the keyword variants of both
            // events.
            if (item.isActive()) {
                holder.ui.getCheck().setVisibility(4);
                item.setActive(false);
                if (Intrinsics.areEqual(screenName, AppResources.INSTANCE.getString(R.string.screen_name_keyword))) {
                    AnalyticsLogger.EventTracker.instance.trackDeleteKeywordTab(item.getTopicsId(), item.getTitle(), screenName);
                } else {
                    AnalyticsLogger.EventTracker.instance.trackDeleteTab(screenName);
                }
            } else {
                holder.ui.getCheck().setVisibility(0);
                item.setActive(true);
                if (Intrinsics.areEqual(screenName, AppResources.INSTANCE.getString(R.string.screen_name_keyword))) {
                    AnalyticsLogger.EventTracker.instance.trackEditTabKeyword(item.getTopicsId(), item.getTitle(), screenName);
                } else {
                    AnalyticsLogger.EventTracker.instance.trackAddTabButton(screenName);
                }
            }
            // The listener gets the flag after the flip, so true means the tab was just turned on.
            SortRowUi.SortRowListener rowListener = holder.ui.getListener();
            if (rowListener != null) {
                rowListener.onSortChanged(item, item.isActive());
            }
        }

        // Touch down on the drag icon starts dragging the row, release ends it.
        private static final boolean onLabelTouch(SortLabelAdapter adapter, LabelViewHolder holder, View view, MotionEvent event) {
            // Action 0 is ACTION_DOWN and 1 is ACTION_UP; moves and other actions are ignored, and
            // returning true keeps the whole gesture on the icon.
            if (event.getActionMasked() == 0) {
                adapter.getActivity().onDragStart(holder);
            } else if (event.getActionMasked() == 1) {
                adapter.getActivity().onDragClear(holder);
            }
            return true;
        }
    }
    //endregion
}
