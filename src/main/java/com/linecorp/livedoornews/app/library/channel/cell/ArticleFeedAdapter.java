/*
 * Fills a RecyclerView with Articles entries and shows each one through a ChannelCellItemUI.
 * onCreateViewHolder gives every holder its own cell UI and passes it the single
 * FeatureArticleActions listener. onBindViewHolder passes the entry at the bound position to that
 * holder. setItems swaps the whole list and redraws every row.
 */
package com.linecorp.livedoornews.app.library.channel.cell;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.list.listener.FeatureArticleActions;

import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.Articles;
import com.linecorp.livedoornews.data.Feature;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.annotations.NotNull;

public final class ArticleFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @NotNull
    private final Context context;
    @NotNull
    private List<Articles> items;
    @NotNull
    private final FeatureArticleActions listener;

    public final class ArticleViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private final ChannelCellItemUI ui;

        public ArticleViewHolder(@NotNull ChannelCellItemUI ui) {
            // The cell view is created without attaching it to a parent, because RecyclerView
            // attaches holder views itself.
            super(ui.createView(AnkoContext.Companion.create(ArticleFeedAdapter.this.getContext(), false)));
            this.ui = ui;
        }

        /**
         * An entry may carry an article, a feature, both or neither. The article is bound first,
         * then the feature. Any part that is null is skipped, so an empty entry pushes nothing to
         * the cell.
         */
        public final void bind(@NotNull Articles articles) {
            Intrinsics.checkNotNullParameter(articles, "articles");
            Article article = articles.getArticle();
            if (article != null) {
                this.ui.bindArticle(article);
            }
            Feature feature = articles.getFeature();
            if (feature != null) {
                this.ui.bindFeature(feature);
            }
        }
    }

    public ArticleFeedAdapter(@NotNull Context context, @NotNull FeatureArticleActions listener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.context = context;
        this.listener = listener;
        // Starting with an empty list makes getItemCount return 0 until setItems is called.
        this.items = CollectionsKt.emptyList();
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    public final void setItems(@NotNull List<Articles> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        // The list is stored by reference. Later changes to the caller's list are not shown until
        // another notify call.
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
        // Holders of any other type are left unbound.
        if (holder instanceof ArticleViewHolder) {
            ((ArticleViewHolder) holder).bind(this.items.get(i));
        }
    }

    @Override
    @NotNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int i) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // The parent and view type are ignored, so every row uses the same holder type and the
        // same listener.
        ChannelCellItemUI channelCellItemUI = new ChannelCellItemUI();
        channelCellItemUI.setClickHandler(this.listener);
        return new ArticleViewHolder(channelCellItemUI);
    }
}
