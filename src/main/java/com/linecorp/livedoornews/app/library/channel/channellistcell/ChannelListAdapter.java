/*
 * Shows a list of Channel objects, each in a ChannelListItemCell, and acts as those cells'
 * ChannelManageListener. Binding gives each cell its channel, this adapter as its listener, and
 * its position. A selection callback launches the channel detail screen with the channel as an
 * extra. openManage starts the channel management screen, and setItems replaces the list with a
 * full refresh.
 */
package com.linecorp.livedoornews.app.library.channel.channellistcell;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.livedoornews.app.library.channel.detail.ChannelDetailActivity;
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell;
import com.linecorp.livedoornews.app.library.channel.manage.ChannelManageActivity;
import com.linecorp.livedoornews.data.Channel;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ChannelCell.ChannelManageListener {
    @NotNull
    private final Context context;
    /**
     * Starts empty and is replaced wholesale by setItems.
     */
    @NotNull
    private List<Channel> items;

    public final class ChannelViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private final ChannelListItemCell item;

        public ChannelViewHolder(@NotNull ChannelListItemCell item) {
            super(item.createView(AnkoContext.Companion.create(ChannelListAdapter.this.getContext(), false)));
            this.item = item;
        }

        /**
         * The cell receives this adapter both in its constructor and again on every bind. The
         * position is the index that onBindViewHolder used to look up the channel.
         */
        public final void bind(@NotNull Channel channel, int position) {
            Intrinsics.checkNotNullParameter(channel, "channel");
            this.item.setChannel(channel);
            this.item.setListener(ChannelListAdapter.this);
            this.item.setPosition(position);
        }
    }

    public ChannelListAdapter(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.items = CollectionsKt.emptyList();
    }

    @Override
    public void onSubscriptionToggled(@NotNull Channel channel, int position, boolean isSelected, boolean contentChanged) {
        Intrinsics.checkNotNullParameter(channel, "channel");
    }

    /**
     * Opens ChannelDetailActivity for the clicked channel, with KEY_ACTIVITY_FROM set to 4.
     */
    @Override
    public void onChannelSelected(@NotNull Channel channel, int position, int viewId) {
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intent intent = new Intent(this.context, ChannelDetailActivity.class);
        // The Channel goes into the intent as an extra, so its type must match one of
        // Intent.putExtra's serialisable overloads.
        intent.putExtra("channel", channel);
        intent.putExtra("KEY_ACTIVITY_FROM", 4);
        // setFlags replaces any flags already on the intent instead of adding to them.
        intent.setFlags(536870912);
        this.context.startActivity(intent);
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    public final void openManage() {
        // The empty Pair array means the management screen is started with no extras.
        AnkoInternals.internalStartActivity(this.context, ChannelManageActivity.class, new Pair[0]);
    }

    public final void setItems(@NotNull List<Channel> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int i) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Any other holder type is skipped. For a ChannelViewHolder, the index i both picks the
        // channel and is passed to the cell.
        if (holder instanceof ChannelViewHolder) {
            ((ChannelViewHolder) holder).bind(this.items.get(i), i);
        }
    }

    @Override
    @NotNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int i) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // The parent and view type are ignored, and each cell is built with this adapter.
        return new ChannelViewHolder(new ChannelListItemCell(this));
    }
}
