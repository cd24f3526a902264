/*
 * Lists channels on the management screen, one ChannelCell per row. Each cell made in
 * onCreateViewHolder gets the listener given to the constructor, so every row reports to the same
 * ChannelManageListener. Binding only hands the row's channel to its cell. setItems replaces the
 * list and redraws every row.
 */
package com.linecorp.livedoornews.app.library.channel.manage;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.livedoornews.data.Channel;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.annotations.NotNull;

public final class ChannelManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @NotNull
    private final Context context;
    @NotNull
    private List<Channel> items;
    @NotNull
    private final ChannelCell.ChannelManageListener listener;

    public final class ChannelManageViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private final ChannelCell cell;

        public ChannelManageViewHolder(@NotNull ChannelCell cell) {
            // The cell view is built without a parent, because RecyclerView attaches it when the
            // holder is used.
            super(cell.createView(AnkoContext.Companion.create(ChannelManageAdapter.this.getContext(), false)));
            this.cell = cell;
        }

        public final void bind(@NotNull Channel channel) {
            Intrinsics.checkNotNullParameter(channel, "channel");
            this.cell.bind(channel);
        }
    }

    public ChannelManageAdapter(@NotNull Context context, @NotNull ChannelCell.ChannelManageListener listener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.context = context;
        this.listener = listener;
        this.items = CollectionsKt.emptyList();
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    public final void setItems(@NotNull List<Channel> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    @NotNull
    public ChannelManageViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int i) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        ChannelCell channelCell = new ChannelCell();
        channelCell.setListener(this.listener);
        return new ChannelManageViewHolder(channelCell);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int i) {
        // The cast below relies on onCreateViewHolder producing only ChannelManageViewHolder. Any
        // other holder type would throw ClassCastException.
        Intrinsics.checkNotNullParameter(holder, "holder");
        ((ChannelManageViewHolder) holder).bind(this.items.get(i));
    }
}
