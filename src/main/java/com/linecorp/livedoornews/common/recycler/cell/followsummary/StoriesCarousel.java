/*
 * Shows a horizontally scrolling list of stories with a one-dp gray rule beneath it, and keeps the
 * list in step with event bus messages. createView builds the adapter, the layout manager, the
 * recycler and the rule. bindStories then wraps each story with a UI type string and passes the
 * items, the section index and the stored hasMore flag to the adapter. Article-update, main-view
 * and story events are subscribed through one CompositeDisposable, which is refilled on every
 * attach and every bind and cleared on detach. createView must run before bindStories or any
 * event, and setHasMore only takes effect at the next bindStories.
 */
package com.linecorp.livedoornews.common.recycler.cell.followsummary;

import timber.log.Timber;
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StoriesCarousel implements AnkoComponent<Context> {
    public RecyclerView recycler;
    public LinearLayoutManager lm;
    /**
     * Copied into the adapter only inside bindStories, so a change made after binding shows up
     * only after the next bind.
     */
    private boolean hasMore;
    private StoriesCarouselAdapter carouselAdapter;
    /**
     * Created lazily by the first subscribeEvents call and then reused. clear() keeps it open for
     * later subscriptions.
     */
    @Nullable
    private CompositeDisposable disposables;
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
     * Clearing before adding keeps a single subscription per event type across repeated attach and
     * bind calls.
     */
    private final void subscribeEvents() {
        CompositeDisposable current = disposables;
        if (current != null) {
            current.clear();
        }
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        CompositeDisposable updateDisposables = disposables;
        if (updateDisposables != null) {
            updateDisposables.add(EventBus.INSTANCE.ofType(ArticleUpdateEvent.class).serialize().observeOn(AndroidSchedulers.mainThread()).doOnError(error -> logArticleUpdateError(error)).subscribe(event -> onArticleUpdateEvent(this, event)));
        }
        CompositeDisposable mainViewDisposables = disposables;
        if (mainViewDisposables != null) {
            mainViewDisposables.add(EventBus.INSTANCE.ofType(MainViewEvent.class).serialize().observeOn(AndroidSchedulers.mainThread()).doOnError(error -> logMainViewError(error)).subscribe(event -> onMainViewEvent(this, event)));
        }
        CompositeDisposable storyDisposables = disposables;
        if (storyDisposables != null) {
            // Story events are delivered on the main thread, because their handler changes adapter
            // state and redraws.
            storyDisposables.add(EventBus.INSTANCE.ofType(StoryEvent.class).serialize().observeOn(AndroidSchedulers.mainThread()).doOnError(error -> logStoryError(error)).subscribe(event -> onStoryEvent(this, event)));
        }
    }

    private static final void onMainViewEvent(StoriesCarousel carousel, MainViewEvent event) {
        Timber.d("HomeEvent StoriesCarousel event: %s", event.getEvent());
        if (event.getEvent() == MainViewEvent.Kind.PULL_REFRESH || event.getEvent() == MainViewEvent.Kind.REFRESH_ADAPTOR) {
            carousel.getRecycler().scrollToPosition(0);
        }
    }

    private static final void logStoryError(Throwable error) {
        Timber.d("rx event bus error : %s", error.getMessage());
    }

    private static final void onStoryEvent(StoriesCarousel carousel, StoryEvent event) {
        Timber.d("HistoryEvent StoriesCarousel event: %s", event.getEvent());
        // Only ADD events that carry a non-null story mark an entry read. A null story or any
        // other kind is only logged.
        if (event.getEvent() == StoryEvent.Kind.ADD) {
            Story story = event.getStory();
            if (story != null) {
                carousel.carouselAdapter.markAlreadyRead(story, true);
                carousel.carouselAdapter.notifyDataSetChanged();
            }
        }
    }

    private static final void logArticleUpdateError(Throwable error) {
        Timber.d("rx event bus error : %s", error.getMessage());
    }

    private static final void onArticleUpdateEvent(StoriesCarousel carousel, ArticleUpdateEvent event) {
        Timber.d("ViscumEvent StoriesCarousel event: %s", event.getEvent());
        // This handler passes nothing from the event to the adapter. It only redraws from the
        // items the adapter already holds, and any exception from the redraw is caught and logged.
        if (event.getEvent() == ArticleUpdateEvent.Kind.ADD_TEXT) {
            try {
                carousel.carouselAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Timber.d("fail ui change %s", e.getMessage());
            }
        }
    }

    private static final void logMainViewError(Throwable error) {
        Timber.d("rx event bus error : %s", error.getMessage());
    }

    @Override
    @NotNull
    public LinearLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        this.carouselAdapter = new StoriesCarouselAdapter(context, source);
        org.jetbrains.anko.internals.AnkoInternals internals = org.jetbrains.anko.internals.AnkoInternals.INSTANCE;
        // This factory yields a vertical LinearLayout, so the recycler and the border stack top to
        // bottom in the order they are added.
        Function1<Context, _LinearLayout> layoutFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
        View view = layoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        _LinearLayout layout = (_LinearLayout) view;
        org.jetbrains.anko.Sdk27PropertiesKt.setBackgroundResource(layout, R.color.ldnWhite);
        Function1<Context, _RecyclerView> recyclerFactory = org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW();
        View recyclerView = recyclerFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(layout), 0));
        RecyclerView carouselView = (_RecyclerView) recyclerView;
        // The layout manager is kept through its setter so that getLm returns the horizontal
        // manager the recycler uses.
        setLayoutManager(new LinearLayoutManager(ui.getCtx()));
        getLm().setOrientation(LinearLayoutManager.HORIZONTAL);
        carouselView.setLayoutManager(getLm());
        carouselView.setAdapter(carouselAdapter);
        internals.addView(layout, recyclerView);
        RecyclerView addedRecycler = (RecyclerView) recyclerView;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The width becomes match-parent while the height still wraps, so the strip spans the row
        // and sizes to its items.
        params.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        addedRecycler.setLayoutParams(params);
        setRecycler(addedRecycler);

        // The border is added after the recycler, so it draws beneath it as a full-width, 1 dp
        // divider.
        Function1<Context, View> borderFactory = $$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
        View border = borderFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(layout), 0));
        org.jetbrains.anko.Sdk27PropertiesKt.setBackgroundResource(border, R.color.ldnBorderGray);
        internals.addView(layout, border);
        LinearLayout.LayoutParams borderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        borderParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        borderParams.height = DisplayHelper.converter.dp(1);
        border.setLayoutParams(borderParams);

        // Subscribing on attach and clearing on detach means a detached cell holds no live
        // subscriptions and gets them back when shown again.
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                subscribeEvents();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (disposables != null) {
                    disposables.clear();
                }
            }
        });
        internals.addView(ui, view);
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

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public final void setRecycler(@NotNull RecyclerView rv) {
        this.recycler = rv;
    }

    /**
     * Re-subscribes, then wraps every story with the same uiType in input order, without
     * filtering. Section index and the current hasMore value are set before the items are
     * replaced, and an empty story list leaves the carousel empty.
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
