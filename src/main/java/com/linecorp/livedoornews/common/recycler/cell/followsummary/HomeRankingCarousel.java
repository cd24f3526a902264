/*
 * Shows a horizontally scrolling list of either ranked social items or plain articles, and keeps
 * that list in step with app-wide event bus messages. createView builds the adapter, the
 * horizontal layout manager and the recycler. The bind methods sync each entry through
 * ArticleUtils, wrap it in an adapter item and pass the list, the section index and the section
 * count to the adapter. Subscriptions to three event types share one CompositeDisposable. It is
 * refilled on every attach and every bind and cleared on detach, and its handlers run on the main
 * thread, where they mark items read, refresh text or scroll back to the start. createView must
 * run before any bind call or event.
 */
package com.linecorp.livedoornews.common.recycler.cell.followsummary;

import timber.log.Timber;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.ArticleListEvent;
import app.event.ArticleUpdateEvent;
import app.event.EventBus;
import app.event.MainViewEvent;
import app.article.outline.HomeRankingCarouselAdapter;
import app.list.listener.FeatureArticleActions;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.data.ArticlesNew;
import com.linecorp.livedoornews.data.SocialRanking;
import com.linecorp.livedoornews.data.SocialRankingContent;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.ArticleUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HomeRankingCarousel implements AnkoComponent<Context> {
    public RecyclerView recycler;
    public LinearLayoutManager lm;
    private HomeRankingCarouselAdapter carouselAdapter;
    /**
     * Null until the first subscribeEvents call, then reused for the life of the object. clear()
     * is used instead of dispose(), so the container keeps accepting new subscriptions.
     */
    @Nullable
    private CompositeDisposable disposables;
    @NotNull
    private final Context context;
    @Nullable
    private final FeatureArticleActions source;

    public HomeRankingCarousel(@NotNull Context context, @Nullable FeatureArticleActions source, @Nullable String title) {
        this.context = context;
        this.source = source;
    }

    // Default-argument entry point: bit 2 defaults the source, bit 4 the title.
    public HomeRankingCarousel(Context context, FeatureArticleActions source, String title, int defaultsMask, DefaultConstructorMarker marker) {
        // For example, a mask of 6 passes a null source and the title string resource, whatever
        // values the caller gave.
        this(context, (defaultsMask & 2) != 0 ? null : source, (defaultsMask & 4) != 0 ? AppResources.INSTANCE.getString(R.string.carousel_title_access_ranking) : title);
    }

    /**
     * Clearing first means that repeated calls, on each attach and each bind, leave exactly one
     * subscription per event type instead of stacking duplicates that would each handle the same
     * event.
     */
    private final void subscribeEvents() {
        CompositeDisposable current = this.disposables;
        if (current != null) {
            current.clear();
        }
        if (this.disposables == null) {
            this.disposables = new CompositeDisposable();
        }
        CompositeDisposable updateDisposables = this.disposables;
        if (updateDisposables != null) {
            // serialize delivers bus emissions one at a time. observeOn moves handling to the main
            // thread, because the handlers touch the adapter and the recycler view.
            updateDisposables.add(EventBus.INSTANCE.ofType(ArticleUpdateEvent.class).serialize().observeOn(AndroidSchedulers.mainThread()).doOnError(error -> logArticleUpdateError(error)).subscribe(event -> onArticleUpdateEvent(this, event)));
        }
        CompositeDisposable mainViewDisposables = this.disposables;
        if (mainViewDisposables != null) {
            mainViewDisposables.add(EventBus.INSTANCE.ofType(MainViewEvent.class).serialize().observeOn(AndroidSchedulers.mainThread()).doOnError(error -> logMainViewError(error)).subscribe(event -> onMainViewEvent(this, event)));
        }
        CompositeDisposable historyDisposables = this.disposables;
        if (historyDisposables != null) {
            historyDisposables.add(EventBus.INSTANCE.ofType(ArticleListEvent.class).serialize().observeOn(AndroidSchedulers.mainThread()).doOnError(error -> logArticleListError(error)).subscribe(event -> onArticleListEvent(this, event)));
        }
    }

    private static final void logArticleListError(Throwable error) {
        Timber.d("rx event bus error : %s", error.getMessage());
    }

    private static final void onArticleListEvent(HomeRankingCarousel carousel, ArticleListEvent event) {
        Timber.d("HistoryEvent HomeRankingCarousel event: %s", event.getEvent());
        // Only ADD events change the list; every other kind is only logged.
        if (event.getEvent() == ArticleListEvent.Kind.ADD) {
            // The adapter marks the entry that matches the event as read. The whole list is then
            // redrawn, because no single changed position is known here.
            carousel.carouselAdapter.markAlreadyRead(event, true);
            carousel.carouselAdapter.notifyDataSetChanged();
        }
    }

    private static final void logArticleUpdateError(Throwable error) {
        Timber.d("rx event bus error : %s", error.getMessage());
    }

    private static final void onArticleUpdateEvent(HomeRankingCarousel carousel, ArticleUpdateEvent event) {
        Timber.d("ViscumEvent HomeRankingCarousel event: %s", event.getEvent());
        // Exceptions from the adapter update are caught and logged, so a bad update does not reach
        // the stream and end this subscription.
        if (event.getEvent() == ArticleUpdateEvent.Kind.ADD_TEXT) {
            try {
                carousel.carouselAdapter.onItemUpdated(event);
                carousel.carouselAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Timber.d("fail ui change %s", e.getMessage());
            }
        }
    }

    private static final void logMainViewError(Throwable error) {
        Timber.d("rx event bus error : %s", error.getMessage());
    }

    private static final void onMainViewEvent(HomeRankingCarousel carousel, MainViewEvent event) {
        Timber.d("HomeEvent HomeRankingCarousel event: %s", event.getEvent());
        // A pull-to-refresh or an adapter refresh scrolls the carousel back to its first item.
        if (event.getEvent() == MainViewEvent.Kind.PULL_REFRESH || event.getEvent() == MainViewEvent.Kind.REFRESH_ADAPTOR) {
            carousel.getRecycler().scrollToPosition(0);
        }
    }

    @Override
    @NotNull
    public LinearLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        // The adapter is created here, not in the constructor. Bind calls and event handlers
        // therefore need createView to have run first.
        carouselAdapter = new HomeRankingCarouselAdapter(context, source);
        org.jetbrains.anko.internals.AnkoInternals internals = org.jetbrains.anko.internals.AnkoInternals.INSTANCE;
        Function1<Context, _LinearLayout> layoutFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        View view = layoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        LinearLayout layout = (_LinearLayout) view;
        layout.setOrientation(LinearLayout.VERTICAL);
        org.jetbrains.anko.Sdk27PropertiesKt.setBackgroundResource(layout, R.color.ldnWhite);
        Function1<Context, _RecyclerView> recyclerFactory = org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW();
        View recyclerView = recyclerFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(layout), 0));
        RecyclerView carouselView = (_RecyclerView) recyclerView;
        // The layout manager is stored through its setter so that getLm returns the same
        // horizontal manager the recycler uses.
        setLayoutManager(new LinearLayoutManager(ui.getCtx()));
        getLm().setOrientation(LinearLayoutManager.HORIZONTAL);
        carouselView.setLayoutManager(getLm());
        carouselView.setAdapter(carouselAdapter);
        internals.addView(layout, recyclerView);
        RecyclerView addedRecycler = (RecyclerView) recyclerView;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The width becomes match-parent while the height still wraps, so the strip spans the row
        // and is as tall as its items.
        params.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        addedRecycler.setLayoutParams(params);
        setRecycler(addedRecycler);
        // Subscribing on attach and clearing on detach means an off-screen or recycled cell holds
        // no live bus subscriptions but gets them back when shown again.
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

    public final void setRecycler(@NotNull RecyclerView rv) {
        this.recycler = rv;
    }

    /**
     * Only rankings that pass isRankingValid after the status sync are kept. Index counts from 0
     * and rank from 1 over the kept entries only, so skipped entries leave no gaps. For example,
     * with three rankings where the second is invalid, the kept ones get index 0 with rank 1 and
     * index 1 with rank 2.
     */
    public final void bindRankingContent(@NotNull SocialRankingContent item, int index, int length) {
        List list = new ArrayList<>();
        subscribeEvents();
        Iterator<SocialRanking> iterator = item.getArticles().iterator();
        int rank = 1;
        int position = 0;
        while (iterator.hasNext()) {
            SocialRanking ranking = iterator.next();
            ArticleUtils.instance.syncRankingStatus(ranking);
            if (ArticleUtils.instance.isRankingValid(ranking)) {
                // This call, like setIndex and setRank, is applied only to rankings that passed
                // the validity check.
                ArticleUtils.instance.markRankingRead(ranking);
                ranking.setIndex(position);
                ranking.setRank(rank);
                list.add(new HomeRankingCarouselAdapter.SnsRankingItem(ranking));
                position++;
                rank++;
            }
        }
        // Section index and count are set before the items are replaced, so the adapter's redraw
        // can use the new values.
        carouselAdapter.setSectionIndex(index);
        carouselAdapter.setSectionCount(length);
        carouselAdapter.updateItems(list);
    }

    /**
     * Unlike bindRankingContent, nothing is filtered and no index or rank is assigned. Every
     * article is synced and wrapped in input order, and an empty list leaves the carousel empty.
     */
    public final void bindArticles(@NotNull List<ArticlesNew> item, int index, int length) {
        subscribeEvents();
        List list = new ArrayList<>();
        for (ArticlesNew article : item) {
            ArticleUtils.instance.syncArticleStatus(article);
            ArticleUtils.instance.markArticleRead(article);
            list.add(new HomeRankingCarouselAdapter.ArticleItem(article));
        }
        carouselAdapter.setSectionIndex(index);
        carouselAdapter.setSectionCount(length);
        carouselAdapter.updateItems(list);
    }
}
