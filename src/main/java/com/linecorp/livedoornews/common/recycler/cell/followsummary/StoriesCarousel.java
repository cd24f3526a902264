package com.linecorp.livedoornews.common.recycler.cell.followsummary;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.ArticleUpdateEvent;
import app.event.EventBus;
import app.event.MainViewEvent;
import app.event.StoryEvent;
import app.core.ui.common.list.adapter.StoriesCarouselAdapter;
import app.list.listener.FeatureArticleActions;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.data.Stories;
import com.linecorp.livedoornews.data.Story;
import com.linecorp.livedoornews.utils.DisplayHelper;

import f.b.v.b.AndroidSchedulers;
import f.b.w.a;

import java.util.ArrayList;
import java.util.List;

import kotlin.b0.c.Function1;
import kotlin.b0.d.DefaultConstructorMarker;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.b_2;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Horizontal stories carousel with a 1dp border line after it. createView must run before
 * bindStories, which uses the adapter created there.
 */
public final class StoriesCarousel implements AnkoComponent<Context> {
    public RecyclerView recycler;
    public LinearLayoutManager lm;
    private boolean hasMore;
    private StoriesCarouselAdapter carouselAdapter;
    @Nullable
    private a disposables;
    @NotNull
    private final Context context;
    @Nullable
    private final FeatureArticleActions source;

    public StoriesCarousel(@NotNull Context context, @Nullable FeatureArticleActions source) {
        this.context = context;
        this.source = source;
    }

    // Default-argument entry point: bit 2 defaults the source.
    public StoriesCarousel(Context context, FeatureArticleActions source, int defaultsMask, DefaultConstructorMarker marker) {
        this(context, (defaultsMask & 2) != 0 ? null : source);
    }

    /**
     * Same scheme as the ranking carousel. It runs on each bind, reuses the one container, and
     * adds article-update, main-view and story subscriptions whose handlers run on the main
     * thread.
     */
    private final void subscribeEvents() {
        a current = disposables;
        if (current != null) {
            current.d();
        }
        if (disposables == null) {
            disposables = new a();
        }
        a updateDisposables = disposables;
        if (updateDisposables != null) {
            updateDisposables.b(EventBus.INSTANCE.ofType(ArticleUpdateEvent.class).F().C(AndroidSchedulers.mainThread()).l(error -> logArticleUpdateError(error)).M(event -> onArticleUpdateEvent(this, event)));
        }
        a mainViewDisposables = disposables;
        if (mainViewDisposables != null) {
            mainViewDisposables.b(EventBus.INSTANCE.ofType(MainViewEvent.class).F().C(AndroidSchedulers.mainThread()).l(error -> logMainViewError(error)).M(event -> onMainViewEvent(this, event)));
        }
        a storyDisposables = disposables;
        if (storyDisposables != null) {
            storyDisposables.b(EventBus.INSTANCE.ofType(StoryEvent.class).F().C(AndroidSchedulers.mainThread()).l(error -> logStoryError(error)).M(event -> onStoryEvent(this, event)));
        }
    }

    private static final void onMainViewEvent(StoriesCarousel carousel, MainViewEvent event) {
        l.a.a.a("HomeEvent StoriesCarousel event: %s", event.getEvent());
        // Pull-to-refresh and adapter refresh return the carousel to its first story.
        if (event.getEvent() == MainViewEvent.Kind.PULL_REFRESH || event.getEvent() == MainViewEvent.Kind.REFRESH_ADAPTOR) {
            carousel.getRecycler().scrollToPosition(0);
        }
    }

    private static final void logStoryError(Throwable error) {
        l.a.a.a("rx event bus error : %s", error.getMessage());
    }

    private static final void onStoryEvent(StoriesCarousel carousel, StoryEvent event) {
        l.a.a.a("HistoryEvent StoriesCarousel event: %s", event.getEvent());
        // Only ADD events that carry a story are applied. Other events are logged and ignored.
        if (event.getEvent() == StoryEvent.Kind.ADD) {
            Story story = event.getStory();
            if (story != null) {
                carousel.carouselAdapter.markAlreadyRead(story, true);
                carousel.carouselAdapter.notifyDataSetChanged();
            }
        }
    }

    private static final void logArticleUpdateError(Throwable error) {
        l.a.a.a("rx event bus error : %s", error.getMessage());
    }

    private static final void onArticleUpdateEvent(StoriesCarousel carousel, ArticleUpdateEvent event) {
        l.a.a.a("ViscumEvent StoriesCarousel event: %s", event.getEvent());
        // A text update only triggers a full redraw. The catch keeps a failed redraw from escaping
        // the handler.
        if (event.getEvent() == ArticleUpdateEvent.Kind.ADD_TEXT) {
            try {
                carousel.carouselAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                l.a.a.a("fail ui change %s", e.getMessage());
            }
        }
    }

    private static final void logMainViewError(Throwable error) {
        l.a.a.a("rx event bus error : %s", error.getMessage());
    }

    @Override
    @NotNull
    public LinearLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        this.carouselAdapter = new StoriesCarouselAdapter(context, source);
        org.jetbrains.anko.r.a internals = org.jetbrains.anko.r.a.a;
        Function1<Context, _LinearLayout> layoutFactory = org.jetbrains.anko.a.c_4.b();
        View view = layoutFactory.invoke(internals.h(internals.e(ui), 0));
        _LinearLayout layout = (_LinearLayout) view;
        org.jetbrains.anko.p.b(layout, R.color.ldnWhite);
        Function1<Context, _RecyclerView> recyclerFactory = org.jetbrains.anko.recyclerview.v7.a.b.a();
        View recyclerView = recyclerFactory.invoke(internals.h(internals.e(layout), 0));
        RecyclerView carouselView = (_RecyclerView) recyclerView;
        // The manager is stored in lm before it is attached, so getLm() returns the instance the
        // recycler uses.
        setLayoutManager(new LinearLayoutManager(ui.l()));
        getLm().setOrientation(LinearLayoutManager.HORIZONTAL);
        carouselView.setLayoutManager(getLm());
        carouselView.setAdapter(carouselAdapter);
        internals.b(layout, recyclerView);
        RecyclerView addedRecycler = (RecyclerView) recyclerView;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = org.jetbrains.anko.l_2.a();
        addedRecycler.setLayoutParams(params);
        setRecycler(addedRecycler);

        Function1<Context, View> borderFactory = b_2.j_3.h();
        View border = borderFactory.invoke(internals.h(internals.e(layout), 0));
        org.jetbrains.anko.p.b(border, R.color.ldnBorderGray);
        // The border is added after the recycler, so it follows the carousel in the layout.
        internals.b(layout, border);
        LinearLayout.LayoutParams borderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        borderParams.width = org.jetbrains.anko.l_2.a();
        borderParams.height = DisplayHelper.converter.dp(1);
        border.setLayoutParams(borderParams);

        internals.b(ui, view);
        return (LinearLayout) view;
    }

    @NotNull
    public final LinearLayoutManager getLm() {
        return lm;
    }

    @NotNull
    public final RecyclerView getRecycler() {
        return recycler;
    }

    public final void setLayoutManager(@NotNull LinearLayoutManager layoutManager) {
        this.lm = layoutManager;
    }

    /**
     * hasMore is read only in bindStories, where it is copied into the adapter. A change made
     * after binding reaches the adapter only at the next bind.
     */
    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public final void setRecycler(@NotNull RecyclerView rv) {
        this.recycler = rv;
    }

    /**
     * Items keep the order of item.getStories(), and each is tagged with the same uiType. None are
     * filtered, so an empty Stories gives an empty carousel.
     */
    public final void bindStories(@NotNull Stories item, int index, @NotNull String uiType) {
        List list = new ArrayList<>();
        subscribeEvents();
        for (Story story : item.getStories()) {
            list.add(new StoriesCarouselAdapter.StoryItem(story, uiType));
        }
        carouselAdapter.setSectionIndex(index);
        carouselAdapter.setHasMore(hasMore);
        carouselAdapter.updateItems(list);
    }
}
