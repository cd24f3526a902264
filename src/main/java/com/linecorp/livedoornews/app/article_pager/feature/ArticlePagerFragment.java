/*
 * Shows one article page inside a pager: it builds the page UI, loads the article HTML into a web
 * view, fetches related topics and read-more items, and tracks how long and how far the page is
 * read. onCreateView subscribes to article-update events and calls createView, which wires the
 * adapters, the web view client and the scroll listener. onResume starts the lap timer and a 300
 * ms polling runnable and calls fetchDetail while no topics are loaded; onPause stops both. The
 * detail request runs through FetchCallback, ByteCallback and DetailCallback, which write back
 * into this page through the static accessors near the end of the class.
 */
package com.linecorp.livedoornews.app.article_pager.feature;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.actiondialog.ArticleClickListener;
import app.event.ArticleUpdateEvent;
import app.event.EventBus;
import app.event.ScrollEvent;

import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.github.kittinunf.result.Result;
import com.github.kittinunf.result.ResultKt;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.article.ArticleAdapter;
import com.linecorp.livedoornews.app.article_pager.ArticlePagerActivity;
import com.linecorp.livedoornews.app.main.LivedoorNews;
import com.linecorp.livedoornews.app.main.MainActivity;
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.ArticlesNew;
import com.linecorp.livedoornews.data.Feature;
import com.linecorp.livedoornews.data.Status;
import com.linecorp.livedoornews.data.Vender;
import com.linecorp.livedoornews.utils.AdUtils;
import com.linecorp.livedoornews.utils.ArticleStore;
import com.linecorp.livedoornews.utils.ApiConfig;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.ArticleUtils;
import com.linecorp.livedoornews.utils.DownloadCache;
import com.linecorp.livedoornews.utils.LogUtils;
import com.linecorp.livedoornews.utils.AnalyticsLogger.ImpressionEvents;
import com.linecorp.livedoornews.utils.AnalyticsLogger.EventTracker;
import com.linecorp.livedoornews.utils.AnalyticsLogger.ScreenEvents;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import timber.log.Timber;

import app.http.HttpRequests;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The static methods near the end give the callback classes in this package access to private
 * fields and methods, and several of them write fields as well as read them.
 */
public final class ArticlePagerFragment extends BaseArticleFragment {
   /**
    * Holds the event-bus subscription. subscribeEvents creates it only when it is null, and both
    * subscribeEvents and onDestroy clear it.
    */
   @Nullable
   private CompositeDisposable disposables;
   /**
    * DetailCallback passes this to showDeleteDialog as its isDeleted flag; when it is true the
    * delete dialog appears whatever the title is.
    */
   private boolean loaded;
   private ArticlePageUI ui;
   @Nullable
   private View rootView;
   @Nullable
   private ArticlePagerActivity activity;
   private ArticleAdapter topicAdapter;
   /**
    * Adapter for the read-more list. DetailCallback fills it, and onEvent removes deleted articles
    * and features from it.
    */
   public ArticleAdapter moreAdapter;
   /**
    * When true, onPageSelected adds the article to both the not-interested store and the
    * deleted-article store.
    */
   private boolean trackingEnabled;
   /**
    * When the articles have no vender, onResume fetches detail only while this flag is false.
    */
   private boolean fetchOnResume;
   private int sourceType;
   /**
    * Chooses which store performDelete removes the article from: 1 history, 2 bookmarks, 3
    * favourites. Any other value posts a delete event instead. The value is also sent with the
    * article track.
    */
   private int deleteSource;
   /**
    * Starts as an empty string. It is sent with the tracking calls and put into the
    * ArticleActivity extras.
    */
   @Nullable
   private String referrer;
   /**
    * Topic rows built by DetailCallback. onResume skips fetchDetail while this list is non-empty,
    * so a page that already has topics is not fetched again on resume.
    */
   @NotNull
   private List<ArticleAdapter.ListItem> moreItems;
   /**
    * Topics collected by DetailCallback, each stored with its index in the server's topic list.
    */
   @NotNull
   private List<ArticlesNew> relatedList;
   /**
    * The list onEvent scans to match a deleted article or feature. The setRelatedList accessor
    * writes this field, not relatedList.
    */
   @NotNull
   private List<ArticlesNew> pendingList;
   /**
    * Emptied by clearViews when the view is destroyed.
    */
   @NotNull
   public Map<Integer, View> viewCache12;
   /**
    * Set by the first url that handleUrl acts on and reset in onResume. While it is set, later
    * urls return true with no action.
    */
   private boolean urlHandled;
   /**
    * Created with the no-argument Handler constructor, so it posts to the looper of the thread
    * that built the fragment. It runs the 300 ms polling runnable.
    */
   @NotNull
   private final Handler handler;
   /**
    * Read and cleared only inside the lock, by cancelTimer.
    */
   @Nullable
   private volatile Timer updateTimer;
   /**
    * A new timer is created in each onResume and cancelled in onPause and onPageSelected. A
    * cancelled java.util.Timer cannot take new tasks, which is why a fresh one is needed each
    * time.
    */
   private Timer lapTimer;
   /**
    * Running sum of scroll deltas. It tracks net distance scrolled since the page was created
    * rather than the current scroll position.
    */
   private int scrollOffset;
   private int scrollRange;
   /**
    * scrollOffset divided by the web view's measured height, clamped to the range 0 to 1.
    */
   private float scrollRatio;
   /**
    * The scroll y recorded by the last polling tick that found a change.
    */
   private int lastSnapshot;
   // Latest scroll y of the article, compared against lastSnapshot on each timer tick.
   private int currentPosition;
   @Nullable
   private Article article;
   /**
    * Number of lap-timer periods the page stayed resumed. It is not reset in onResume, so it
    * accumulates across visits to the page.
    */
   private int lapCount;
   /**
    * Guards updateTimer in cancelTimer.
    */
   @NotNull
   private final Object lock;
   @NotNull
   private ArticlesNew articles;
   /**
    * The page's position in the pager. Below 2 the floating button is hidden, and the value is
    * passed as an extra to the screens this page opens.
    */
   private int position;

   @NotNull
   public final Handler getHandler() {
      return this.handler;
   }

   /**
    * Posts a runnable that calls tickLapTimer and reposts itself every 300 ms, so the chain keeps
    * running until cancelCallbacks clears the handler in onPause. Each onResume therefore needs a
    * matching onPause before it runs again.
    */
   private final void scheduleUpdate() {
      this.handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            ArticlePagerFragment.tickLapTimer(ArticlePagerFragment.this);
            ArticlePagerFragment.this.getHandler().postDelayed(this, 300L);
         }
      }, 300L);
   }

   /**
    * Loads the stored favourites and bookmarks, whose callbacks set the article's status flags,
    * then posts SET_OPTION_STATUS with the page's articles. Without an article nothing is loaded,
    * but the event is still posted.
    */
   private final void fetchStatus() {
      Article article = this.article;
      if (article != null) {
         ArticleStore.INSTANCE.loadFavorites(this.getPagerActivity(), new FavouriteCallback(article, this));
         ArticleStore.INSTANCE.loadBookmarks(this.getPagerActivity(), new BookmarkCallback(article));
      }
      EventBus.INSTANCE.post(new ScrollEvent(ScrollEvent.Kind.SET_OPTION_STATUS, this.getArticles()));
   }

   // Returns true when the web view must not load the url itself.
   private final boolean handleUrl(String url) {
      // A url containing the shortened-link resource string is blocked before the single-handling
      // flag is checked, as is a url equal to the common_webview_about_blank resource.
      if (StringsKt.indexOf(url, AppResources.INSTANCE.getString(R.string.common_webview_tw_shortened_url), 0, false) >= 0) {
         return true;
      }
      if (Intrinsics.areEqual(url, AppResources.INSTANCE.getString(R.string.common_webview_about_blank))) {
         return true;
      }
      try {
         // Only the first url after onResume is acted on. Later urls skip this block, reach the
         // final return true and do nothing.
         if (!this.urlHandled) {
            this.urlHandled = true;
            String host;
            // A url that cannot be parsed leaves host null. That skips both host checks and goes
            // straight to the word check.
            try {
               host = new URL(url).getHost();
            } catch (MalformedURLException e) {
               e.printStackTrace();
               host = null;
            } catch (Exception e) {
               e.printStackTrace();
               host = null;
            }
            // A case-sensitive substring match, so any host that contains the article-site
            // resource string counts as an in-app article.
            if (host != null && StringsKt.contains(host, AppResources.INSTANCE.getString(R.string.article_site_host), false)) {
               // A link to another article: look it up and open it in the app
               if (ApiConfig.isNetworkAvailable(this.getPagerActivity())) {
                  // Takes everything after the first "detail/" (or the whole url if it is absent)
                  // and drops every slash. For a url ending in "detail/12345/" the id is "12345".
                  final String articleId = StringsKt.replace(StringsKt.substringAfter(url, "detail/", url), "/", "", false);
                  Request request = HttpRequests.httpGet(ApiConfig.getApiBaseUrl() + "/articles/" + articleId,
                        CollectionsKt.listOf(TuplesKt.to("user_id", MainActivity.Companion.getUserId())));
                  request.header(ApiConfig.getAppTokens());
                  // Runs when the lookup finishes: a successful body goes to BodyCallback, which
                  // requests the full detail, and a failure is only printed.
                  final class ContentCallback extends Lambda implements Function3 {
                     ContentCallback() {
                        super(3);
                     }

                     public final void onResponse(@NotNull Request request, @NotNull Response response,
                           @NotNull Result<byte[], FuelError> result) {
                        ResultKt.success(result, new BodyCallback(ArticlePagerFragment.this, articleId));
                        ResultKt.failure(result, PrintErrorCallback.INSTANCE);
                     }

                     @Override
                     public Object invoke(Object request, Object response, Object result) {
                        this.onResponse((Request) request, (Response) response, (Result) result);
                        return Unit.INSTANCE;
                     }
                  }

                  request.response(new ContentCallback());
               }
            } else {
               // A host containing any of the configured domains opens the url in
               // CommonWebViewActivity and returns at once.
               if (host != null) {
                  List<String> domains = ArticleUtils.instance.getDomains();
                  boolean inAppDomain = false;
                  for (String domain : domains) {
                     if (StringsKt.contains(host, domain, false)) {
                        inAppDomain = true;
                        break;
                     }
                  }
                  if (inAppDomain) {
                     Pair[] params = {TuplesKt.to("url", url)};
                     FragmentActivity fragmentActivity = this.requireActivity();
                     org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(fragmentActivity, CommonWebViewActivity.class, params);
                     return true;
                  }
               }
               // The url text itself is checked next. A url containing any word from
               // getExcludedWords opens in CommonWebViewActivity; any other url goes to an
               // external ACTION_VIEW activity.
               List<String> words = ArticleUtils.instance.getExcludedWords();
               boolean inAppUrl = false;
               for (String word : words) {
                  if (StringsKt.contains(url, word, false)) {
                     inAppUrl = true;
                     break;
                  }
               }
               if (inAppUrl) {
                  Pair[] params = {TuplesKt.to("url", url)};
                  FragmentActivity fragmentActivity = this.requireActivity();
                  org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(fragmentActivity, CommonWebViewActivity.class, params);
               } else {
                  Uri uri = Uri.parse(url);
                  this.startActivity(new Intent("android.intent.action.VIEW", uri));
               }
            }
         }
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   // Checks whether the article HTML already shows the thumbnail, comparing the url without the CDN prefix,
   // and the cloudinary path without scheme and image suffix.
   private final boolean compareImages(String url, String html) {
      // Strips the first CDN prefix, then every "https" and every "http" occurrence. Since "https"
      // goes first, the second pass removes only the remaining plain "http" text.
      String imagePath = StringsKt.replace(StringsKt.replace(new Regex("https://cdn.reader.example/app/image/").replace(url, ""),
            "https", "", false), "http", "", false);
      // The second form strips a longer prefix, then removes, in array order, the two scheme words
      // and each image suffix.
      String cloudinaryPath = new Regex("https://cdn.reader.example/app/image/stf/cloudinary/").replace(url, "");
      String[] suffixes = new String[]{"https", "http", "-a.jpg", "-a.jpeg", "-a.png", "-a.gif", "-a.bmp", "-a.tiff"};
      boolean isSame = false;
      for (int i = 0; i < suffixes.length; ++i) {
         cloudinaryPath = StringsKt.replace(cloudinaryPath, suffixes[i], "", false);
      }
      boolean containsImage = StringsKt.contains(html, imagePath, false);
      boolean containsCloudinary = StringsKt.contains(html, cloudinaryPath, false);
      Timber.d("ArticleActivity HTML isSameImage isSame : %s (#1:%s (%s) #2:%s (%s))",
            containsImage || containsCloudinary, containsImage, imagePath, containsCloudinary, cloudinaryPath);
      // True when either stripped form appears anywhere in the HTML.
      return containsImage || containsCloudinary ? true : isSame;
   }

   /**
    * Hides the article scroll view and shows the empty-content view. It is used when the
    * server reports the article as gone.
    */
   private final void showContent() {
      this.ui.getNestedScrollView().setVisibility(View.GONE);
      this.ui.getEmptyContent().setVisibility(View.VISIBLE);
   }

   /**
    * Removes every pending runnable and message on the handler, which ends the 300 ms polling
    * chain.
    */
   private final void cancelCallbacks() {
      this.handler.removeCallbacksAndMessages(null);
      this.handler.removeCallbacksAndMessages(null);
   }

   /**
    * Does nothing when there is no article. After the store update, the page is marked visible,
    * its floating button is hidden, and the id is added to the download cache's exclusion list.
    */
   private final void performDelete() {
      Timber.d("deleteCache from: %s", this.deleteSource);
      Article article = this.article;
      if (article != null) {
         switch (this.deleteSource) {
            case 1:
               ArticleStore.INSTANCE.removeHistory(article, this.getPagerActivity());
               break;
            case 2:
               ArticleStore.INSTANCE.removeBookmark(article, this.getPagerActivity());
               break;
            case 3:
               ArticleStore.INSTANCE.removeFavorite(article, this.getPagerActivity());
               break;
            default:
               // Posts the delete-title event that onEvent handles in every subscribed page,
               // including this one.
               EventBus.INSTANCE.post(new ArticleUpdateEvent(ArticleUpdateEvent.Kind.ADD_TEXT,
                     AppResources.INSTANCE.getString(R.string.information_delete_article_title), article, null, null,
                     null, 32, null));
         }

         this.setPageVisible(true);
         ArticlePageUI ui = this.ui;
         if (ui != null) {
            ui.updateFloatingButton(false);
         }

         DownloadCache.INSTANCE.addExcludedArticle(article.getId());
      }
   }

   /**
    * Requests the article by id with the user id, the two timeouts from resources and the app
    * token headers; FetchCallback handles the result. With no article or no network, no request is
    * sent and no error is shown.
    */
   private final void fetchDetail() {
      Article article = this.article;
      if (article != null) {
         Timber.d("ArticleActivity fetchDetail start: %s", article.getId());
         if (ApiConfig.isNetworkAvailable(this.getPagerActivity())) {
            Request request = HttpRequests.httpGet(ApiConfig.getApiBaseUrl() + "/articles/" + article.getId(),
                  CollectionsKt.listOf(TuplesKt.to("user_id", MainActivity.Companion.getUserId())));
            request.timeout(AppResources.INSTANCE.getInteger(R.integer.api_articleActivity_timeout));
            request.timeoutRead(AppResources.INSTANCE.getInteger(R.integer.api_articleActivity_timeout_read));
            request.header(ApiConfig.getAppTokens());
            request.response(new FetchCallback(article, this));
         }
      }
   }

   /**
    * Called every 300 ms. It returns early only when the scroll position equals the last snapshot
    * and is not zero. Otherwise it records the new position and cancels updateTimer. For example,
    * snapshot 400 with current 400 returns; current 520 stores 520 and cancels the timer.
    */
   private final void resetTimerIfChanged() {
      if (this.lastSnapshot == this.getCurrentPosition() && this.lastSnapshot != 0) {
         return;
      }
      this.lastSnapshot = this.getCurrentPosition();
      this.cancelTimer();
   }

   /**
    * Cancels the timer inside the lock and clears the field, so a later call finds nothing to
    * cancel.
    */
   private final void cancelTimer() {
      synchronized (this.lock) {
         if (this.updateTimer != null) {
            Timer timer = this.updateTimer;
            if (timer != null) {
               timer.cancel();
            }
            this.updateTimer = null;
         }
      }
   }

   /**
    * Clearing first keeps a repeated onCreateView from leaving two subscriptions. Events are
    * serialized and observed on the main thread, and errors are only logged.
    */
   private final void subscribeEvents() {
      CompositeDisposable current = this.disposables;
      if (current != null) {
         current.clear();
      }

      if (this.disposables == null) {
         this.disposables = new CompositeDisposable();
      }

      CompositeDisposable disposables = this.disposables;
      if (disposables != null) {
         ArticlePagerFragment fragment = this;
         disposables.add(EventBus.INSTANCE.ofType(ArticleUpdateEvent.class).serialize().observeOn(AndroidSchedulers.mainThread())
               .doOnError(error -> logRxError(error)).subscribe(event -> onEvent(fragment, event)));
      }
   }

   /**
    * Returns false and does nothing when the title is not "" and isDeleted is false; a null title
    * counts as non-empty. Otherwise it shows a non-cancelable dialog whose OK button cancels the
    * host activity, runs performDelete at once without waiting for the tap, and returns true. It
    * still returns true, without a dialog, when the application context is null.
    */
   private final boolean showDeleteDialog(String title, boolean isDeleted) {
      if (!Intrinsics.areEqual(title, "") && !isDeleted) {
         return false;
      }
      if (this.getPagerActivity().getApplicationContext() != null) {
         ArticlePagerFragment fragment = this;
         new AlertDialog.Builder(this.getPagerActivity()).setMessage(R.string.information_delete_article)
               .setCancelable(false)
               .setPositiveButton(R.string.common_OK, (dialog, which) -> onDialogCancel(fragment, dialog, which))
               .show();
         this.performDelete();
      }
      return true;
   }

   /**
    * Sends the article track, the article screen event and the swipe event with the new position.
    * Without an article nothing is sent.
    */
   @Override
   public void onPositionChanged(int pos) {
      Article article = this.article;
      if (article != null) {
         LogUtils.INSTANCE.sendArticleTrack(article, this.getArticles().getVender(), this.deleteSource, this.sourceType,
               this.referrer);
         ScreenEvents.instance.trackArticle(article, this.getArticles().getVender(),
               this.getPagerActivity().getTrackingSource());
         EventTracker.instance.trackSwipeArticle(article.getId(), pos);
      }
   }

   /**
    * lapTimer exists only after onResume, so this method relies on onResume having run first.
    * Stopping the timer freezes lapCount, and one or more completed laps log an impression.
    */
   @Override
   public void onPageSelected() {
      this.lapTimer.cancel();
      Article article = this.article;
      if (article != null) {
         EventTracker.instance.logArticleBack(article, this.referrer);
         if (this.lapCount >= 1) {
            ImpressionEvents.INSTANCE.trackArticleImpression(article, this.referrer,
                  this.getArticles().getVender());
         }

         if (this.trackingEnabled) {
            ArticleStore apiCache = ArticleStore.INSTANCE;
            int id = article.getId();
            Context applicationContext = this.getPagerActivity().getApplicationContext();
            apiCache.addNotInterested(id, applicationContext);
            ArticleStore deletedCache = ArticleStore.INSTANCE;
            int deletedId = article.getId();
            Context deletedContext = this.getPagerActivity().getApplicationContext();
            deletedCache.addDeletedArticle(deletedId, deletedContext);
         }
      }
   }

   @Override
   public void clearViews() {
      this.viewCache12.clear();
   }

   @NotNull
   public final ArticleAdapter getMoreAdapter() {
      return this.moreAdapter;
   }

   public final void setMoreAdapter(@NotNull ArticleAdapter adapter) {
      this.moreAdapter = adapter;
   }

   /**
    * Builds two adapters and loads venders when online and the excluded-word list is empty, then
    * creates the UI. The article-specific wiring (adapters, status, web view client, scroll
    * listener, floating button) happens only when the page has an article; otherwise the bare
    * layout is returned.
    */
   @NotNull
   public final Pair<ArticlePageUI, View> createView() {
      this.topicAdapter = new ArticleAdapter(this.getPagerActivity(), 9, this.getPagerActivity(), this.getPagerActivity(),
            null);
      this.setMoreAdapter(new ArticleAdapter(this.getPagerActivity(), 9, this.getPagerActivity(), this.getPagerActivity(),
            null));
      this.getMoreAdapter().setTrackingPath(this.getPagerActivity().getTrackingPath());
      this.activity = this.getPagerActivity();
      if (ApiConfig.isNetworkAvailable(this.getPagerActivity()) && ArticleUtils.instance.getExcludedWords().size() == 0) {
         this.getPagerActivity().loadVenders();
      }

      ArticlesNew articles = this.getArticles();
      this.ui = new ArticlePageUI(articles);
      this.ui.setChannelListener(this.getPagerActivity());
      CoordinatorLayout layout = this.ui.createView(
            AnkoContext.Companion.create(this.getPagerActivity(), this, false));
      Article article = this.article;
      if (article != null) {
         ArticlePageUI ui = this.ui;
         ui.setArticle(article);
         Vender vender = ui.getArticles().getVender();
         if (vender != null) {
            ui.setSource(vender);
         }

         RecyclerView topicRecycler = ui.getTopicRecycler();
         topicRecycler.setAdapter(this.topicAdapter);
         // Keeps no recycled views of view type 1 in this pool or in the read-more list's pool.
         ui.getTopicRecycler().getRecycledViewPool().setMaxRecycledViews(1, 0);
         ui.getMoreRecycler().setAdapter(this.getMoreAdapter());
         ui.getMoreRecycler().getRecycledViewPool().setMaxRecycledViews(1, 0);
         // A missing status is created with both flags false and the stored lists are not read. An
         // existing status is refreshed through fetchStatus.
         if (article.getStatus() == null) {
            article.setStatus(new Status(false, false));
         } else {
            this.fetchStatus();
         }

         this.ui.getWebview().pageUp(true);
         this.ui.getWebview().setWebViewClient(new WebViewClient() {
            // Hides the native thumbnail when the article HTML already contains it.
            private void handleHtml(Article pageArticle, ArticlePagerFragment fragment, String html) {
               Timber.d("ArticleActivity Article Activity HTML : %s", html);
               String thumbURL = pageArticle.getThumbURL();
               if (thumbURL != null && !StringsKt.isBlank(thumbURL)) {
                  // When the HTML lacks the thumbnail, the native image is set and this path
                  // returns without calling markImageReady.
                  if (!ArticlePagerFragment.isSameImage(fragment, pageArticle.getThumbURL(), html)) {
                     Timber.d("ArticleActivity HTML not include");
                     ArticlePagerFragment.getUi(fragment).setImage(pageArticle);
                     return;
                  }
                  // 8 is View.GONE. The HTML already shows the image, so the native thumbnail and
                  // its caption are hidden.
                  ArticlePagerFragment.getUi(fragment).getThumbnail().setVisibility(8);
                  ArticlePagerFragment.getUi(fragment).getCaption().setVisibility(8);
               }
               ArticlePagerFragment.getUi(fragment).markImageReady();
            }

            @Override
            public void onLoadResource(@Nullable WebView view, @Nullable String url) {
               super.onLoadResource(view, url);
               Object[] args = new Object[]{ArticlePagerFragment.getUi(ArticlePagerFragment.this).getWebview().getProgress()};
               Timber.d("ArticleActivity webview progress: %s", args);
            }

            @Override
            public void onPageFinished(@Nullable WebView view, @Nullable String url) {
               super.onPageFinished(view, url);
               Timber.d("ArticleActivity onPageFinished call");
               WebView webView = ArticlePagerFragment.getUi(ArticlePagerFragment.this).getWebview();
               Article pageArticle = article;
               ArticlePagerFragment fragment = ArticlePagerFragment.this;
               // Reads the inner HTML of the page's fourth div and passes it to handleHtml.
               // evaluateJavascript delivers the value asynchronously, so it can arrive after
               // checkFinish below.
               webView.evaluateJavascript(
                     "(function() { return (document.getElementsByTagName('div')[3].innerHTML); })();",
                     html -> handleHtml(pageArticle, fragment, html));
               // Passes the advertising id and a package string to a page function, and ignores
               // the result.
               ArticlePagerFragment.getUi(ArticlePagerFragment.this).getWebview().evaluateJavascript(
                     "window.setParamsForAndroidApp('" + AdUtils.INSTANCE.getAdId() + "', 'com.example.newsapp');", null);
               // Sets the page-ready flag before checkFinish runs.
               ArticlePagerFragment.getUi(ArticlePagerFragment.this).setWebPageReady(true);
               ArticlePagerFragment.getUi(ArticlePagerFragment.this).checkFinish();
            }

            @Override
            public void onReceivedError(@Nullable WebView view, int errorCode, @Nullable String description,
                  @Nullable String failingUrl) {
               super.onReceivedError(view, errorCode, description, failingUrl);
               Timber.d("ArticleActivity onReceivedError code: %s description: %s", errorCode, description);
            }

            @Override
            public void onReceivedError(@Nullable WebView view, @Nullable WebResourceRequest request,
                  @Nullable WebResourceError error) {
               super.onReceivedError(view, request, error);
               Timber.d("ArticleActivity onReceivedError error: %s(%s)",
                     error != null ? error.getDescription() : null,
                     error != null ? Integer.valueOf(error.getErrorCode()) : null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(@Nullable WebView view, @Nullable WebResourceRequest request) {
               Timber.d("ArticleActivity shouldOverrideUrlLoading url: %s",
                     String.valueOf(request != null ? request.getUrl() : null));
               // Both overloads turn the url into text with String.valueOf, so a null request or
               // url reaches handleUrl as "null".
               return ArticlePagerFragment.shouldOverrideUrl(ArticlePagerFragment.this,
                     String.valueOf(request != null ? request.getUrl() : null));
            }

            @Override
            public boolean shouldOverrideUrlLoading(@Nullable WebView view, @Nullable String url) {
               Timber.d("ArticleActivity shouldOverrideUrlLoading(4.4) url: %s", String.valueOf(url));
               return ArticlePagerFragment.shouldOverrideUrl(ArticlePagerFragment.this, String.valueOf(url));
            }
         });
         ArticlePagerFragment fragment = this;
         // Every scroll goes to onNestedScrollChange, which updates the position the polling tick
         // reads.
         this.ui.getNestedScrollView().setOnScrollChangeListener(
               (NestedScrollView.OnScrollChangeListener) (scrollView, scrollX, scrollY, oldScrollX, oldScrollY) ->
                     onNestedScrollChange(fragment, scrollView, scrollX, scrollY, oldScrollX, oldScrollY));
         // The floating button is hidden on the first two positions, or when the page is already
         // visible, and shown otherwise.
         if (this.position < 2 || this.isPageVisible()) {
            this.ui.updateFloatingButton(false);
         } else {
            this.ui.updateFloatingButton(true);
         }
      }

      // Returns the UI together with its root layout; onCreateView keeps only the layout.
      return new Pair<>(this.ui, layout);
   }

   @Override
   @Nullable
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
         @Nullable Bundle savedInstanceState) {
      // A page the fragment manager recreated has no articles yet; it takes them and its mode from
      // the host, as the adapter would have given them.
      if (this.articles == null) {
         this.articles = this.getHostPage();
         this.article = this.articles.getArticle();
         this.position = this.article != null ? this.getPagerActivity().getPageMode() : 0;
      }
      super.onCreateView(inflater, container, savedInstanceState);
      // Runs on every view creation; subscribeEvents clears the earlier subscription first.
      this.subscribeEvents();
      this.rootView = this.createView().getSecond();
      return this.rootView;
   }

   /**
    * Drops the event subscription and destroys the UI's ads. This expects onCreateView to have
    * created the UI.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      CompositeDisposable disposables = this.disposables;
      if (disposables != null) {
         disposables.clear();
      }
      this.ui.destroyAds();
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViews();
   }

   @Override
   public void onDetach() {
      super.onDetach();
      this.ui.clearThumbnail();
   }

   /**
    * Stops the lap timer and, through cancelCallbacks, the polling chain, then pauses the web
    * view, the app-level state and the ads.
    */
   @Override
   public void onPause() {
      super.onPause();
      this.lapTimer.cancel();
      this.ui.getWebview().onPause();
      LivedoorNews.Companion.pause();
      this.cancelCallbacks();
      this.ui.pauseAds();
   }

   @Override
   public void onResume() {
      super.onResume();
      // Lets the next tapped link be handled again.
      this.urlHandled = false;
      // The timer thread fires after one period and then every period after that. LapTask is
      // posted to the UI thread, so lapCount is changed only there. For example, with a 5000 ms
      // period a page left open for 12 s reaches a lapCount of 2.
      Timer timer = new Timer();
      this.lapTimer = timer;
      // Counts the laps the page stays open
      timer.scheduleAtFixedRate(new TimerTask() {
         @Override
         public void run() {
            ArticlePagerFragment fragment = ArticlePagerFragment.this;
            fragment.requireActivity().runOnUiThread(new LapTask(fragment));
         }
      }, AppResources.INSTANCE.getInteger(R.integer.article_lap_time),
            AppResources.INSTANCE.getInteger(R.integer.article_lap_time));
      this.ui.getWebview().onResume();
      // Fetches while no topics are loaded, unless the articles have no vender and fetchOnResume
      // is true. For example, no vender with fetchOnResume true gives no fetch; a vender with
      // empty moreItems gives a fetch.
      if ((this.getArticles().getVender() != null || !this.fetchOnResume) && this.moreItems.size() == 0) {
         this.fetchDetail();
      }

      this.scheduleUpdate();
      this.ui.loadAds();
   }

   /**
    * Entry point for the polling runnable. It checks only the scroll state; LapTask advances the
    * lap count.
    */
   public static final void tickLapTimer(ArticlePagerFragment fragment) {
      fragment.resetTimerIfChanged();
   }

   /**
    * ByteCallback and DetailCallback use this when the server reports the article as gone.
    */
   public static final void deleteArticle(ArticlePagerFragment fragment) {
      fragment.performDelete();
   }

   public static final String getReferrer(ArticlePagerFragment fragment) {
      return fragment.referrer;
   }

   public static final Article getArticle(ArticlePagerFragment fragment) {
      return fragment.article;
   }

   public static final int getPosition(ArticlePagerFragment fragment) {
      return fragment.position;
   }

   public static final ArticleAdapter getTopicAdapter(ArticlePagerFragment fragment) {
      return fragment.topicAdapter;
   }

   public static final List getRelatedList(ArticlePagerFragment fragment) {
      return fragment.relatedList;
   }

   public static final List getMoreItems(ArticlePagerFragment fragment) {
      return fragment.moreItems;
   }

   public static final ArticlePageUI getUi(ArticlePagerFragment fragment) {
      return fragment.ui;
   }

   public static final boolean isLoaded(ArticlePagerFragment fragment) {
      return fragment.loaded;
   }

   /**
    * DetailCallback passes the loaded flag as isDeleted.
    */
   public static final boolean confirmDelete(ArticlePagerFragment fragment, String title, boolean isDeleted) {
      return fragment.showDeleteDialog(title, isDeleted);
   }

   public static final boolean isSameImage(ArticlePagerFragment fragment, String thumbUrl, String html) {
      return fragment.compareImages(thumbUrl, html);
   }

   /**
    * Despite its name, this replaces pendingList, the list onEvent scans; relatedList is left
    * unchanged.
    */
   public static final void setRelatedList(ArticlePagerFragment fragment, List list) {
      fragment.pendingList = list;
   }

   /**
    * Replaces moreItems. DetailCallback uses it to store the filtered lists returned by
    * ArticleUtils.
    */
   public static final void setMoreItems(ArticlePagerFragment fragment, List list) {
      fragment.moreItems = list;
   }

   public static final void showContentFor(ArticlePagerFragment fragment) {
      fragment.showContent();
   }

   public static final boolean shouldOverrideUrl(ArticlePagerFragment fragment, String url) {
      return fragment.handleUrl(url);
   }

   /**
    * Takes the article from the articles straight away. The referrer starts empty and the handler
    * binds to the calling thread's looper.
    */
   public ArticlePagerFragment(@NotNull ArticlesNew articles, @NotNull ArticlePagerActivity activity, int position) {
      super(activity);
      this.viewCache12 = new LinkedHashMap<>();
      this.articles = articles;
      this.article = this.getArticles().getArticle();
      this.moreItems = new ArrayList<>();
      this.relatedList = new ArrayList<>();
      this.pendingList = new ArrayList<>();
      this.referrer = "";
      this.handler = new Handler();
      this.lock = new Object();
      this.position = position;
   }

   /**
    * For the fragment manager, which recreates the page on rotation or process restore; the
    * articles, article and position are taken from the host in onCreateView.
    */
   public ArticlePagerFragment() {
      this.viewCache12 = new LinkedHashMap<>();
      this.moreItems = new ArrayList<>();
      this.relatedList = new ArrayList<>();
      this.pendingList = new ArrayList<>();
      this.referrer = "";
      this.handler = new Handler();
      this.lock = new Object();
   }

   /**
    * When the bit for 4 is set in mask, the given position is ignored and 0 is used; marker is not
    * read. For example, mask 4 with position 3 gives position 0, while mask 0 keeps 3.
    */
   public ArticlePagerFragment(ArticlesNew articles, ArticlePagerActivity activity, int position, int mask,
         DefaultConstructorMarker marker) {
      this(articles, activity, (mask & 4) != 0 ? 0 : position);
   }

   @Override
   @NotNull
   public ArticlesNew getArticles() {
      return this.articles;
   }

   public final int getLapCount() {
      return this.lapCount;
   }

   public final void setLapCount(int lapCount) {
      this.lapCount = lapCount;
   }

   public final int getCurrentPosition() {
      return this.currentPosition;
   }

   /**
    * Called from the scroll listener; the polling tick compares this value with lastSnapshot.
    */
   public final void onScrollYChanged(int scrollY) {
      this.currentPosition = scrollY;
   }

   // Posts scroll events when crossing the top threshold and tracks how far the web view was scrolled.
   private static final void onNestedScrollChange(ArticlePagerFragment fragment, NestedScrollView view, int scrollX,
         int scrollY, int oldScrollX, int oldScrollY) {
      fragment.onScrollYChanged(scrollY);
      // Scrollable distance: the content's measured height minus the viewport's measured height.
      fragment.scrollRange = view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight();
      // Adds the delta instead of reading scrollY, so the offset is net travel since the page was
      // created.
      fragment.scrollOffset += scrollY - oldScrollY;
      // scrollY + 1 <= 20 means scrollY is below 20. Moving from 25 to 10 posts SCROLL_TO_TOP,
      // moving from 10 to 25 posts SCROLL_TO_UNDER_TOP, and movement that stays on one side of 20
      // posts nothing.
      if (scrollY + 1 <= 20 && 20 <= oldScrollY) {
         EventBus.INSTANCE.post(new ScrollEvent(ScrollEvent.Kind.SCROLL_TO_TOP, null, 2, null));
      } else if (oldScrollY + 1 <= 20 && 20 <= scrollY) {
         EventBus.INSTANCE.post(new ScrollEvent(ScrollEvent.Kind.SCROLL_TO_UNDER_TOP, null, 2, null));
      }

      int offset = fragment.scrollOffset;
      float ratio;
      // Clamps against the web view height. An offset of 300 with a height of 1200 gives 0.25; a
      // negative offset gives 0; an offset above the height gives 1.
      if (offset < 0) {
         ratio = 0.0F;
      } else if (offset > fragment.ui.getWebview().getMeasuredHeight()) {
         ratio = 1.0F;
      } else {
         ratio = (float) fragment.scrollOffset / fragment.ui.getWebview().getMeasuredHeight();
      }
      fragment.scrollRatio = ratio;
   }

   private static final void logRxError(Throwable e) {
      Timber.d("rx event bus error : %s", e.getMessage());
   }

   /**
    * OK in the delete dialog cancels the host pager activity; the dialog and button arguments are
    * ignored.
    */
   private static final void onDialogCancel(ArticlePagerFragment fragment, DialogInterface dialogInterface, int which) {
      fragment.getPagerActivity().cancel();
   }

   /**
    * Acts only on ADD_TEXT events whose text equals the delete-title resource, compared
    * case-sensitively. A pendingList entry matches on the event article's id, or failing that on
    * the feature's id. A match removes that entry's article and feature from moreAdapter, and an
    * event with neither an article nor a feature matches nothing.
    */
   private static final void onEvent(ArticlePagerFragment fragment, ArticleUpdateEvent event) {
      if (event.getEvent() == ArticleUpdateEvent.Kind.ADD_TEXT) {
         String text = event.getText();
         String title = AppResources.INSTANCE.getString(R.string.information_delete_article_title);
         if (StringsKt.equals(text, title, false)) {
            // Drop the deleted article or feature from the more adapter
            for (ArticlesNew an : fragment.pendingList) {
               boolean matches = false;
               if (event.getArticle() != null) {
                  Article eventArticle = event.getArticle();
                  Integer eventId = eventArticle != null ? Integer.valueOf(eventArticle.getId()) : null;
                  Article listed = an.getArticle();
                  if (Intrinsics.areEqual(eventId, listed != null ? Integer.valueOf(listed.getId()) : null)) {
                     matches = true;
                  }
               }

               if (!matches && event.getFeature() != null) {
                  Feature eventFeature = event.getFeature();
                  Integer eventId = eventFeature != null ? Integer.valueOf(eventFeature.getId()) : null;
                  Feature listed = an.getFeature();
                  if (Intrinsics.areEqual(eventId, listed != null ? Integer.valueOf(listed.getId()) : null)) {
                     matches = true;
                  }
               }

               if (matches) {
                  Article article = an.getArticle();
                  if (article != null) {
                     fragment.getMoreAdapter().removeArticle(article);
                  }

                  Feature feature = an.getFeature();
                  if (feature != null) {
                     fragment.getMoreAdapter().removeFeature(feature);
                  }
               }
            }
         }
      }
   }
}
