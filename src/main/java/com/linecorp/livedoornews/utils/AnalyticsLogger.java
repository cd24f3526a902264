/*
 * Builds named analytics events with string parameters and sends them through FirebaseAnalytics.
 * Each tracking method creates an EventBuilder with an event name, fills its Bundle with string
 * key/value pairs, and hands it to logEvent or dispatchEvent, which both end in
 * analytics.logEvent. The static analytics field is shared by all nested groups (screen views,
 * taps, impressions, a transition, tab-label edits and session status) and is set only by init, so
 * init must run before any tracking call. SortLabelEvents also keeps the last list of tab labels
 * between calls, so it can tell whether the tabs changed. Depending on the method, a missing
 * optional value is left out of the bundle or sent as an empty string, "none" or the text null.
 */
package com.linecorp.livedoornews.utils;
import android.content.Context;
import android.os.Bundle;

import app.home.BaseHomeFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.common.view.impression.ArticleImpression;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.ArticlesNew;
import com.linecorp.livedoornews.data.Feature;
import com.linecorp.livedoornews.data.Keyword;
import com.linecorp.livedoornews.data.LocationData;
import com.linecorp.livedoornews.data.NotificationSetting;
import com.linecorp.livedoornews.data.SortLabel;
import com.linecorp.livedoornews.data.Story;
import com.linecorp.livedoornews.data.Vender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Firebaseのラッパークラス
 */
public final class AnalyticsLogger {
    /**
     * Shared object passed as the logger argument by the ScreenEvents methods and by
     * SessionStatusTracker. Every method of this class is static, so this object holds no state of
     * its own.
     */
    @NotNull public static final AnalyticsLogger instance = new AnalyticsLogger();
    /**
     * Written only by init and read by setCollectionEnabled, setUserId and logEvent. It stays null
     * until init runs, and it is shared by every nested tracker group.
     */
    private static FirebaseAnalytics analytics;

    //  Event Name
    private static final String EVENT_NAME_SESSION_STATUS = "session_user_status";

    //  Bundle Key
    private static final String BUNDLE_KEY_PLATFORM = "platform";
    /**
     * These keys, together with BUNDLE_KEY_PLATFORM above, are used only by
     * SessionStatusTracker.logSessionStatus, which puts one value under each key.
     */
    private static final String BUNDLE_KEY_LAUNCH_DATE = "launch_date";
    private static final String BUNDLE_KEY_TIMESTAMP = "timestamp";
    private static final String BUNDLE_KEY_USER_ID = "user_id";
    private static final String BUNDLE_KEY_WEATHER_STATE = "weather_state";
    private static final String BUNDLE_KEY_IS_SET_WEATHER = "is_set_weather";
    /**
     * The value written under this key is the isTurnOnAppPush flag passed to logSessionStatus, as
     * the text true or false.
     */
    private static final String BUNDLE_KEY_IS_TURN_ON_APP_PUSH = "is_launch_push_notification";
    private static final String BUNDLE_KEY_IS_EDIT_TABS = "is_edit_tabs";
    private static final String BUNDLE_KEY_IS_REGISTER_MORNING = "is_register_morning";
    private static final String BUNDLE_KEY_IS_REGISTER_NOON = "is_register_noon";
    private static final String BUNDLE_KEY_IS_REGISTER_NIGHT = "is_register_night";
    /**
     * Filled by isRegistered from the R.string.key_push_hot_topic setting, like the other
     * is_register keys that each read their own topic resource.
     */
    private static final String BUNDLE_KEY_IS_HOT_TOPIC = "is_register_hot_topic";
    private static final String BUNDLE_KEY_IS_REGISTER_REPORT = "is_register_report";
    private static final String BUNDLE_KEY_IS_REGISTER_DISASTER = "is_register_disaster";
    private static final String BUNDLE_KEY_IS_REGISTER_INFORMATION = "is_register_info";
    private static final String BUNDLE_KEY_IS_REGISTER_RECOMMEND = "is_register_recommend";
    /**
     * Written only when followBlogCount is not null, so a session event can arrive without this
     * key.
     */
    private static final String BUNDLE_KEY_FOLLOW_BLOG_COUNT = "follow_blog_count";

    /**
     * Turns Firebase collection on or off through the shared instance. It reads analytics
     * directly, so it has the same need for init to have run first as the event methods.
     */
    public static void setCollectionEnabled(boolean enabled) {
        analytics.setAnalyticsCollectionEnabled(enabled);
    }

    /**
     * Must be called before any other call here: until then analytics is null and every event
     * throws NullPointerException.
     */
    public static void init(@NotNull Context ctx) {
        // Stores the FirebaseAnalytics instance for this context in the shared static field. A
        // later call replaces whatever an earlier call stored.
        analytics = FirebaseAnalytics.getInstance(ctx);
    }

    public static void setUserId(@NotNull String userId) {
        // Every double-quote character is removed before the id is handed to Firebase, so an id
        // that arrives as abc wrapped in quote marks is stored as plain abc. All other characters
        // pass through unchanged.
        analytics.setUserId(userId.replace("\"", ""));
    }

    /**
     * Sends one event by handing the builder's name and its Bundle to FirebaseAnalytics.logEvent
     * as they are. Each tracking method creates a fresh builder, so no parameter carries over from
     * one event to the next.
     */
    static void logEvent(Object logger, EventBuilder event) {
        analytics.logEvent(event.getName(), event.getBundle());
    }

    /**
     * Has the same effect as logEvent. The later EventTracker, impression, transition, tab-label
     * and session methods send their events through this entry point.
     */
    static void dispatchEvent(Object logger, EventBuilder event) {
        logEvent(logger, event);
    }

    /**
     * Collects one event: its name and a Bundle of parameters. Values can only be added with put,
     * which takes strings, so callers turn numbers and booleans into text before adding them.
     */
    private static final class EventBuilder {
        @NotNull private final String eventName;
        @NotNull private final Bundle bundle;

        public EventBuilder(@NotNull String name) {
            eventName = name;
            // Each builder owns its own new Bundle. Putting the same key a second time keeps only
            // the last value, because Bundle.putString replaces an existing entry.
            bundle = new Bundle();
        }

        @NotNull
        public final Bundle getBundle() {
            return bundle;
        }

        @NotNull
        public final String getName() {
            return eventName;
        }

        @NotNull
        public final EventBuilder put(@NotNull String key, @NotNull String value) {
            bundle.putString(key, value);
            return this;
        }
    }

    /**
     * Screen-view events. Each method logs one view event whose name groups related screens, such
     * as view_home, view_library or view_story, and whose screen parameter names the exact screen
     * that was shown.
     */
    public static final class ScreenEvents {
        @NotNull
        public static final ScreenEvents instance = new ScreenEvents();

        private ScreenEvents() {
        }

        // Bits 2 and 4 of the mask replace tapIndex and keyword with null
        public static void trackHomeDefault(ScreenEvents events, String tab, Integer tapIndex, String keyword, int mask, Object unused) {
            // With mask 6 both tapIndex and keyword reach trackHome as null; with mask 0 both pass
            // through unchanged.
            events.trackHome(tab, (mask & 2) != 0 ? null : tapIndex, (mask & 4) != 0 ? null : keyword);
        }

        // Bits 2 and 4 of the mask replace tapIndex and keyword with null
        public static void trackPreviewDefault(ScreenEvents events, String tab, Integer tapIndex, String keyword, int mask, Object unused) {
            // With mask 4 only keyword is cleared, so trackPreview logs the preview event without
            // a keyword key.
            events.trackPreview(tab, (mask & 2) != 0 ? null : tapIndex, (mask & 4) != 0 ? null : keyword);
        }

        /**
         * Takes no data, so every call sends the same event name and screen value.
         */
        public static void trackRegularlyNotification() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_push_list");
            builder.put("screen", "regularly_notification");
            logEvent(instance, builder);
        }

        /**
         * Same event name as trackRegularlyNotification; only the screen value tells the two push
         * lists apart.
         */
        public static void trackKeywordNotification() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_push_list");
            builder.put("screen", "keyword_notification");
            logEvent(instance, builder);
        }

        /**
         * One of several view_library screens; the screen value separates read_later from library,
         * history, favorite and the others.
         */
        public static void trackReadLater() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "read_later");
            logEvent(instance, builder);
        }

        /**
         * Logs the search screen without search_result; trackSearchKeyword sends the same event
         * and screen with the keyword added.
         */
        public static void trackSearch() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_search");
            builder.put("screen", "search");
            logEvent(instance, builder);
        }

        /**
         * The id and name are logged as given, under the category screen of view_search.
         */
        public static void trackSearchCategory(@NotNull String id, @NotNull String name) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_search");
            builder.put("screen", "category");
            builder.put("category_id", id);
            builder.put("category_name", name);
            logEvent(instance, builder);
        }

        /**
         * The search_location screen of the weather group; the same group also covers
         * weather_detail, weather_setting, city_list and prefecture_list.
         */
        public static void trackWeatherSearchLocation() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_weather");
            builder.put("screen", "search_location");
            logEvent(instance, builder);
        }

        /**
         * Same event and screen as trackSearch, plus search_result holding the keyword that was
         * searched.
         */
        public static void trackSearchKeyword(@NotNull String keyword) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_search");
            builder.put("screen", "search");
            builder.put("search_result", keyword);
            logEvent(instance, builder);
        }

        /**
         * The setting screen of the library group, sent with no other parameters.
         */
        public static void trackLibrarySetting() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "setting");
            logEvent(instance, builder);
        }

        /**
         * Logs the view of one article inside a story. Every key is always present: story, article
         * and index values that are null are sent as empty strings.
         */
        public static void trackStoryArticle(@Nullable Story story, @Nullable ArticlesNew articlesNew, @Nullable Integer articleIndex, @Nullable Integer summaryIndex) {

            Integer articleId = null;
            String articleCategoryName = null;

            // Id choice: an article wins, and the feature is read only when getArticle returns
            // null. If articlesNew is null, or it holds neither object, articleId stays null and
            // article_id is sent empty.
            Article article = articlesNew != null ? articlesNew.getArticle() : null;
            if (article != null) {
                articleId = article.getId();
            } else {
                Feature feature = articlesNew != null ? articlesNew.getFeature() : null;
                if (feature != null) {
                    articleId = feature.getId();
                }
            }

            // The category name is chosen separately from the id: an article whose getCategoryName
            // returns null still falls back to the feature's category name.
            Article article2 = articlesNew != null ? articlesNew.getArticle() : null;
            String categoryName = article2 != null ? article2.getCategoryName() : null;
            if (categoryName != null) {
                articleCategoryName = categoryName;
            } else {
                Feature feature = articlesNew != null ? articlesNew.getFeature() : null;

                if (feature != null) {
                    articleCategoryName = feature.getCategoryName();
                }
            }

            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_story");
            builder.put("screen", "story_article");
            // The story id is boxed and turned to text; a null story leaves this null, which
            // becomes an empty story_id just below.
            String valueOf = story != null ? Integer.valueOf(story.getId()).toString() : null;

            if (valueOf == null) {
                valueOf = "";
            }
            builder.put("story_id", valueOf);
            String type = story != null ? story.getType() : null;

            if (type == null) {
                type = "";
            }
            builder.put("story_type", type);
            // articleId was settled above from the article or the feature; null becomes an empty
            // string.
            String valueOf2 = articleId != null ? articleId.toString() : null;

            if (valueOf2 == null) {
                valueOf2 = "";
            }
            builder.put("article_id", valueOf2);
            // valueOf is reused here for article_index after story_id has already been put, so
            // reusing the variable does not change the story_id value.
            valueOf = articleIndex != null ? articleIndex.toString() : null;

            if (valueOf == null) {
                valueOf = "";
            }
            builder.put("article_index", valueOf);

            String valueOf3 = summaryIndex != null ? summaryIndex.toString() : null;

            if (valueOf3 == null) {
                valueOf3 = "";
            }
            builder.put("summary_index", valueOf3);
            // A null category name from both the article and the feature is sent as an empty
            // category_name.
            String str = articleCategoryName;
            if (articleCategoryName == null) {
                str = "";
            }
            builder.put("category_name", str);
            logEvent(instance, builder);
        }

        /**
         * Logs the story cover screen. story_id and story_type are always sent and are empty
         * strings when the story or its type is null.
         */
        public static void trackStoryCover(@Nullable Story story) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_story");
            builder.put("screen", "story_cover");
            String str = "";
            String valueOf = story != null ? Integer.valueOf(story.getId()).toString() : null;

            if (valueOf == null) {
                valueOf = "";
            }
            builder.put("story_id", valueOf);
            String type = story != null ? story.getType() : null;

            if (type != null) {
                str = type;
            }

            builder.put("story_type", str);
            logEvent(instance, builder);
        }

        /**
         * Logs story_tutorial1 when i is 0 and story_tutorial2 for every other value, including
         * negatives; both branches send the same story keys with the same empty-string rules.
         */
        public static void trackStoryTutorial(@Nullable Story story, int i) {
            String str = "";
            EventBuilder builder;
            if (i == 0) {
                AnalyticsLogger instance = AnalyticsLogger.instance;
                builder = new EventBuilder("view_story");
                builder.put("screen", "story_tutorial1");
                String valueOf = story != null ? Integer.valueOf(story.getId()).toString() : null;

                if (valueOf == null) {
                    valueOf = "";
                }
                builder.put("story_id", valueOf);
                String type = story != null ? story.getType() : null;

                if (type != null) {
                    str = type;
                }
                builder.put("story_type", str);
                logEvent(instance, builder);
                // Returning here means the second-page block below runs only when i is not 0.
                return;
            }

            AnalyticsLogger instance = AnalyticsLogger.instance;
            builder = new EventBuilder("view_story");
            builder.put("screen", "story_tutorial2");

            String valueOf = story != null ? Integer.valueOf(story.getId()).toString() : null;

            if (valueOf == null) {
                valueOf = "";
            }
            builder.put("story_id", valueOf);
            String type = story != null ? story.getType() : null;

            if (type != null) {
                str = type;
            }
            builder.put("story_type", str);
            logEvent(instance, builder);
        }

        /**
         * Sent with a fixed screen value; EventTracker.trackSwipeArticle logs the swipe itself as
         * a separate swipe_article event with ids.
         */
        public static void trackSwipeArticle() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_swipe_article");
            builder.put("screen", "swipe_article");
            logEvent(instance, builder);
        }

        /**
         * Logs the tab list screen; the list key separates the sub_category list from the topics
         * list logged by trackTopicsList.
         */
        public static void trackSubCategoryList() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "tab_list");
            builder.put("list", "sub_category");
            logEvent(instance, builder);
        }

        /**
         * Same event and screen as trackSubCategoryList, with topics as the list value.
         */
        public static void trackTopicsList() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "tab_list");
            builder.put("list", "topics");
            logEvent(instance, builder);
        }

        /**
         * Maps a tutorial page to a screen name. In the earthquake flow, i equal to 1 gives
         * tutorial_earthquake_2 and every other i gives tutorial_earthquake_1. In the regular
         * flow, 1, 2 and 3 give tutorial_2, tutorial_3 and tutorial_4, and any other value, such
         * as 0 or 5, gives tutorial_1.
         */
        public static void trackTutorial(int i, boolean earthquake) {
            String str;
            if (earthquake) {
                if (i == 1) {
                    str = "tutorial_earthquake_2";
                } else {
                    str = "tutorial_earthquake_1";
                }
            } else if (i == 1) {
                str = "tutorial_2";
            } else if (i != 2) {
                str = i != 3 ? "tutorial_1" : "tutorial_4";
            } else {
                str = "tutorial_3";
            }
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_tutorial");
            builder.put("screen", str);
            logEvent(instance, builder);
        }

        /**
         * Detail screen of the weather group, sent with no other parameters.
         */
        public static void trackWeatherDetail() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_weather");
            builder.put("screen", "weather_detail");
            logEvent(instance, builder);
        }

        /**
         * Setting screen of the weather group; the tap side of this screen is logged by
         * tapWeatherSearchLocation, trackDeleteWeatherLocation and logWeatherArea.
         */
        public static void trackWeatherSetting() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_weather");
            builder.put("screen", "weather_setting");
            logEvent(instance, builder);
        }

        /**
         * Logs an in-app browser view. target_url is always sent; when campaignId is not null, the
         * same url is also sent as campaign_url next to campaign_id.
         */
        public static void trackWebBrowser(@NotNull String url, @Nullable String campaignId) {
            EventBuilder builder = new EventBuilder("view_other");
            builder.put("screen", "web_browser");
            builder.put("target_url", url);

            if (campaignId != null) {
                builder.put("campaign_id", campaignId);
                builder.put("campaign_url", url);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * blog_id and blog_title are each added only when not null, so an event with neither
         * carries just the screen.
         */
        public static void trackBlogerArticleList(@Nullable Integer blogId, @Nullable String blogTitle) {
            EventBuilder builder = new EventBuilder("view_bloger_article_list");
            builder.put("screen", "bloger_article_list");

            if (blogId != null) {
                builder.put("blog_id", String.valueOf(blogId));
            }

            if (blogTitle != null) {
                builder.put("blog_title", blogTitle);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Each of the four blog keys is added only when its value is not null; the screen key is
         * the only one always present.
         */
        public static void trackBlog(@Nullable Integer blogId, @Nullable String blogTitle, @Nullable String articleTitle, @Nullable String articleUrl) {
            EventBuilder builder = new EventBuilder("view_blog");
            builder.put("screen", "blog");

            if (blogId != null) {
                builder.put("blog_id", String.valueOf(blogId));
            }

            if (blogTitle != null) {
                builder.put("blog_title", blogTitle);
            }

            if (articleTitle != null) {
                builder.put("blog_article_title", articleTitle);
            }

            if (articleUrl != null) {
                builder.put("blog_article_url", articleUrl);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs an article view. The title is cut to 50 characters, and the vender fields come from
         * the vender argument when one is given and from the article's own vender otherwise.
         */
        public static void trackArticle(@NotNull Article article, @Nullable Vender vender, @Nullable String campaignId) {
            EventBuilder builder = new EventBuilder("view_article");
            builder.put("screen", "article");
            builder.put("article_id", String.valueOf(article.getId()));
            builder.put("category_id", String.valueOf(article.getCategoryId()));
            builder.put("topic_id", String.valueOf(article.getTopicCategoryId()));

            // A null title leaves the title key out; a title of 60 characters is sent as its first
            // 50.
            String title = article.getTitle();
            if (title != null) {
                if (title.length() > 50) {
                    title = title.substring(0, 50);
                }
                builder.put("title", title);
            }

            String name;
            // A passed vender wins: its id is logged, and its name, or an empty string when the
            // name is null.
            if (vender != null) {
                builder.put("vender_id", String.valueOf(vender.getId()));
                String it = vender.getName();
                name = it != null ? it : "";
            } else {
                // With no vender passed, both fields fall back to article.getVender(); if the
                // article has no vender, vender_id and vender_name are both empty strings.
                String veId = "";
                if (article.getVender() != null) {
                    Vender veob = article.getVender();
                    veId = String.valueOf(veob != null ? Integer.valueOf(veob.getId()) : null);
                }
                builder.put("vender_id", veId);

                name = "";
                if (article.getVender() != null) {
                    Vender veob = article.getVender();
                    if (veob != null) {
                        String it = veob.getName();
                        name = it != null ? it : "";
                    }
                }
            }
            // vender_name is always present in this method, while trackFeature skips both vender
            // keys when vender is null.
            builder.put("vender_name", name);

            // campaign_id is added only when a campaign id is given; there is no campaign_url
            // here, unlike trackWebBrowser.
            if (campaignId != null) {
                builder.put("campaign_id", campaignId);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * List screen of the weather group, logged when the city list is shown.
         */
        public static void trackCityList() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_weather");
            builder.put("screen", "city_list");
            logEvent(instance, builder);
        }

        /**
         * One of three view_dialog screens; the matching taps are logged by tapFeedbackRequest and
         * trackFeedbackNotNow.
         */
        public static void trackFeedbackRequest() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_dialog");
            builder.put("screen", "feedback_request");
            logEvent(instance, builder);
        }

        /**
         * Dialog view whose taps are logged by logReviewDialog and trackReviewNotNow.
         */
        public static void trackReviewRequest() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_dialog");
            builder.put("screen", "review_request");
            logEvent(instance, builder);
        }

        /**
         * Dialog view whose answers are logged by trackSatisfactionLike and trackDislikeTap.
         */
        public static void trackSatisfactionQuestion() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_dialog");
            builder.put("screen", "satisfaction_level_question");
            logEvent(instance, builder);
        }

        /**
         * The disaster screen of the view_notification group, which also covers information and
         * notification.
         */
        public static void trackDisaster() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_notification");
            builder.put("screen", "disaster");
            logEvent(instance, builder);
        }

        /**
         * View of the tab editor; the taps made inside it are logged under the same edit_tab
         * screen as tap_library events.
         */
        public static void trackEditTab() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "edit_tab");
            logEvent(instance, builder);
        }

        /**
         * Favorites screen in the library group; trackFavoriteArticleTap logs taps on its items.
         */
        public static void trackFavorite() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "favorite");
            logEvent(instance, builder);
        }

        /**
         * Feature counterpart of trackArticle, under the same view_article event with screen
         * feature. It has no fallback to a vender inside the feature, so both vender keys are left
         * out when vender is null.
         */
        public static void trackFeature(@NotNull Feature feature, @Nullable Vender vender, @Nullable String campaignId) {
            EventBuilder builder = new EventBuilder("view_article");
            builder.put("screen", "feature");
            builder.put("article_id", String.valueOf(feature.getId()));
            builder.put("category_id", String.valueOf(feature.getCategoryId()));
            builder.put("topic_id", String.valueOf(feature.getTopicCategoryId()));

            // Same 50-character cut as trackArticle: a null title leaves the key out.
            String title = feature.getTitle();
            if (title != null) {
                if (title.length() > 50) {
                    title = title.substring(0, 50);
                }
                builder.put("title", title);
            }

            // Both vender keys are written together, with an empty name when the vender's name is
            // null.
            if (vender != null) {
                builder.put("vender_id", String.valueOf(vender.getId()));
                String it = vender.getName();
                builder.put("vender_name", it != null ? it : "");
            }

            if (campaignId != null) {
                builder.put("campaign_id", campaignId);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Follow-group view with a fixed screen value; follow, follow_default and follow_list are
         * the other screens of this group.
         */
        public static void trackFollowList() {
            EventBuilder builder = new EventBuilder("view_follow");
            builder.put("screen", "follow_list");
            logEvent(AnalyticsLogger.instance, builder);
        }

        public static void trackFollow() {
            EventBuilder builder = new EventBuilder("view_follow");
            builder.put("screen", "follow");
            logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs the report detail view with the article's id. The title is added only when not null
         * and is cut to its first 50 characters.
         */
        public static void trackReportFurtherInfo(@NotNull Article item) {
            EventBuilder builder = new EventBuilder("view_report");
            builder.put("screen", "report_furtherinfo");
            builder.put("article_id", String.valueOf(item.getId()));

            String title = item.getTitle();
            if (title != null) {
                if (title.length() > 50) {
                    title = title.substring(0, 50);
                }
                builder.put("title", title);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * History screen in the library group; taps inside it are logged by logHistoryArticle and
         * trackDeleteHistory.
         */
        public static void trackHistory() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "history");
            logEvent(instance, builder);
        }

        /**
         * Logs a home view under the tab name as screen. ab_testing holds whatever
         * LogUtils.INSTANCE.getAbTestPatternJson() returns at call time, and keyword is added only
         * when not null.
         */
        public static void trackHome(@NotNull String tab, @Nullable Integer tapIndex, @Nullable String keyword) {
            EventBuilder builder = new EventBuilder("view_home");
            builder.put("screen", tab);
            String abTestPatternJson = LogUtils.INSTANCE.getAbTestPatternJson();
            builder.put("ab_testing", abTestPatternJson);

            if (keyword != null) {
                builder.put("keyword", keyword);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Information screen of the view_notification group, sent with no other parameters.
         */
        public static void trackInformation() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_notification");
            builder.put("screen", "information");
            logEvent(instance, builder);
        }

        /**
         * Top library screen; the taps on its entries are logged as tap_library events with screen
         * library.
         */
        public static void trackLibrary() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "library");
            logEvent(instance, builder);
        }

        /**
         * View of the follow_default screen; its taps are logged by tapFollowDefault,
         * tapUnfollowDefault and the follow button trackers.
         */
        public static void trackFollowDefault() {
            EventBuilder builder = new EventBuilder("view_follow");
            builder.put("screen", "follow_default");
            logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Notification list view; taps on its items go through trackNotificationTap or
         * logNoticeTap.
         */
        public static void trackNotification() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_notification");
            builder.put("screen", "notification");
            logEvent(instance, builder);
        }

        /**
         * Notification setting screen, grouped under view_library rather than view_notification.
         */
        public static void trackNotificationSetting() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "notification_setting");
            logEvent(instance, builder);
        }

        /**
         * Prefecture list in the weather group; a tap on one prefecture is logged by
         * tapPrefecture.
         */
        public static void trackPrefectureList() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_weather");
            builder.put("screen", "prefecture_list");
            logEvent(instance, builder);
        }

        /**
         * Logs the preview screen under view_library. The tab value is always sent, and keyword is
         * added only when not null.
         */
        public static void trackPreview(@NotNull String tab, @Nullable Integer tapIndex, @Nullable String keyword) {
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "preview");
            builder.put("tab", tab);

            if (keyword != null) {
                builder.put("keyword", keyword);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Blog variant of the regularly_notification push-list screen; tapPushListBlog logs taps
         * on its entries.
         */
        public static void trackRegularlyNotificationBlog() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_push_list");
            builder.put("screen", "regularly_notification_blog");
            logEvent(instance, builder);
        }
    }

    /**
     * Holds the tracker's logging methods and their default-argument entry points; each entry
     * point fills in the defaults and forwards to the logging method it stands in for.
     */
    public static final class EventTracker {
        /**
         * Passed as the logger argument by the methods below that call logEvent(instance, ...). A
         * second object is kept in INSTANCE further down.
         */
        @NotNull public static final EventTracker instance = new EventTracker();

        private EventTracker() {
        }

        /**
         * Chooses both the event name, through tapEventName, and the screen value, through
         * screenName, for keyword and article taps. HOME has no case of its own in either switch,
         * so it takes the defaults: event tap_home with screen follow.
         */
        public enum ScreenType {
            HOME,
            ARTICLE,
            KEYWORD_ARTICLE,
            SEARCH,
            SEARCH_RESULT
        }

        // Each set bit of the mask replaces the matching optional argument with null
        public static void logTabItemDefault(EventTracker tracker, String tab, int i, int j, String label, Article article,
                Feature feature, Vender vender, int mask, Object unused) {
            // With mask 0x40 only vender becomes null, so trackNotInterested falls back to the
            // article's own vender for the vender keys.
            tracker.trackNotInterested(tab, i, j, label, (mask & 0x10) != 0 ? null : article,
                    (mask & 0x20) != 0 ? null : feature, (mask & 0x40) != 0 ? null : vender);
        }

        public static void logTabItemEventDefault(EventTracker tracker, boolean flag, String tab, int i, int j, String label,
                Article article, Feature feature, Vender vender, String extraLabel, Integer extraIndex, int mask,
                Object unused) {
            // extraLabel reaches trackToggle as keyword and extraIndex as categoryId, while label
            // reaches it as specificType; mask 0x300 clears the first two.
            tracker.tapHome(flag, tab, i, j, label, (mask & 0x20) != 0 ? null : article,
                    (mask & 0x40) != 0 ? null : feature, (mask & 0x80) != 0 ? null : vender,
                    (mask & 0x100) != 0 ? null : extraLabel, (mask & 0x200) != 0 ? null : extraIndex);
        }

        public static void logArticleInTabDefault(EventTracker tracker, Article article, String tab, int i, String label,
                Integer index, int mask, Object unused) {
            // label is logged by previewArticle as keyword, so mask 8 leaves the keyword key out
            // of the preview event.
            tracker.previewArticle(article, tab, i, (mask & 8) != 0 ? null : label, (mask & 0x10) != 0 ? null : index);
        }

        public static void logPositionedItemEventDefault(EventTracker tracker, boolean flag, String tab, Integer index, int i,
                String label, Article article, Feature feature, Vender vender, String extraLabel, Integer extraIndex,
                int mask, Object unused) {
            // Same bit layout as logTabItemEventDefault, but the call goes to tapLibrary, so the
            // event name is tap_library.
            tracker.tapLibrary(flag, tab, index, i, label, (mask & 0x20) != 0 ? null : article,
                    (mask & 0x40) != 0 ? null : feature, (mask & 0x80) != 0 ? null : vender,
                    (mask & 0x100) != 0 ? null : extraLabel, (mask & 0x200) != 0 ? null : extraIndex);
        }

        public static void logFeatureInTabDefault(EventTracker tracker, Feature feature, String tab, int i, String label,
                Integer index, int mask, Object unused) {
            // label reaches previewFeature as sourceId, which is logged under keyword; mask 8
            // removes it.
            tracker.previewFeature(feature, tab, i, (mask & 8) != 0 ? null : label, (mask & 0x10) != 0 ? null : index);
        }

        public static void logPositionedItemActionDefault(EventTracker tracker, boolean flag, String tab, Integer index, int i,
                String label, Article article, Feature feature, Vender vender, String extraLabel, Integer extraIndex,
                int mask, Object unused) {
            // Same bit layout as the two entry points above, ending in a tap_search event.
            tracker.tapSearch(flag, tab, index, i, label, (mask & 0x20) != 0 ? null : article,
                    (mask & 0x40) != 0 ? null : feature, (mask & 0x80) != 0 ? null : vender,
                    (mask & 0x100) != 0 ? null : extraLabel, (mask & 0x200) != 0 ? null : extraIndex);
        }

        public static void logTabEventDefault(EventTracker tracker, String tab, String label, Integer index, int mask,
                Object unused) {
            // label is logged as keyword by tapAddTabButton; mask 2 removes it from the event.
            tracker.tapAddTabButton(tab, (mask & 2) != 0 ? null : label, (mask & 4) != 0 ? null : index);
        }

        public static void logTabActionDefault(EventTracker tracker, String tab, String label, Integer index, int mask,
                Object unused) {
            // Same layout as logTabEventDefault, ending in a delete_tab_button tap on the preview
            // screen.
            tracker.tapDeleteTabButton(tab, (mask & 2) != 0 ? null : label, (mask & 4) != 0 ? null : index);
        }

        public static void logDatedEventDefault(EventTracker tracker, String name, Date date, String text1, String text2,
                String text3, Integer number1, Integer number2, String text4, String text5, Integer number3,
                String text6, String text7, String text8, int mask, Object unused) {
            // name and date are never cleared; bits 4 to 0x1000 clear the optional values in
            // order. For example, mask 0x0C clears text1 and text2, so sendPushNotification leaves
            // out notice_id and article_id.
            tracker.sendPushNotification(name, date, (mask & 4) != 0 ? null : text1, (mask & 8) != 0 ? null : text2,
                    (mask & 0x10) != 0 ? null : text3, (mask & 0x20) != 0 ? null : number1,
                    (mask & 0x40) != 0 ? null : number2, (mask & 0x80) != 0 ? null : text4,
                    (mask & 0x100) != 0 ? null : text5, (mask & 0x200) != 0 ? null : number3,
                    (mask & 0x400) != 0 ? null : text6, (mask & 0x800) != 0 ? null : text7,
                    (mask & 0x1000) != 0 ? null : text8);
        }

        public static void logKeywordDefault(EventTracker tracker, Keyword keyword, ScreenType type, Integer index, int mask,
                Object unused) {
            // Mask 4 clears index, which trackFollowKeyword logs as section, so the key is left
            // out.
            tracker.trackFollowKeyword(keyword, type, (mask & 4) != 0 ? null : index);
        }

        /**
         * Turned into text by swipeActionName and swipeAxisName, which the story swipe trackers
         * log as swipe_action and swipe_axis.
         */
        public enum Direction {
            LEFT, RIGHT, UP, DOWN
        }

        // Default-argument helpers: each set bit in the mask replaces that argument with null.
        public static void logHomeTapDefaults(EventTracker eventTracker, boolean isAddFavorite, String screenName, int tabIndex, int position, String specificType, Article article, Feature feature, Vender vender, String keyword, Integer categoryId, int i, Object obj) {
            // Bits 32 to 512 clear article, feature, vender, keyword and categoryId in that order
            // before logHomeTap forwards everything to trackTapEvent with the tap_home event.
            eventTracker.logHomeTap(isAddFavorite, screenName, tabIndex, position, specificType, (i & 32) != 0 ? null : article, (i & 64) != 0 ? null : feature, (i & 128) != 0 ? null : vender, (i & 256) != 0 ? null : keyword, (i & 512) != 0 ? null : categoryId);
        }

        public static void logLibraryTapDefaults(EventTracker eventTracker, boolean isAddFavorite, String screenName, Integer tabIndex, int position, String specificType, Article article, Feature feature, Vender vender, String keyword, Integer categoryId, int i, Object obj) {
            // Same bit layout as logHomeTapDefaults; logLibraryTap sends the tap with the
            // tap_library event.
            eventTracker.logLibraryTap(isAddFavorite, screenName, tabIndex, position, specificType, (i & 32) != 0 ? null : article, (i & 64) != 0 ? null : feature, (i & 128) != 0 ? null : vender, (i & 256) != 0 ? null : keyword, (i & 512) != 0 ? null : categoryId);
        }

        public static void logAddFavoriteDefaults(EventTracker eventTracker, Article article, String screenName, Vender vender, int i, Object obj) {
            // Mask 4 clears vender, so logAddFavorite then takes the vender id and name from the
            // article itself.
            eventTracker.logAddFavorite(article, screenName, (i & 4) != 0 ? null : vender);
        }

        public static void logSearchTapDefaults(EventTracker eventTracker, boolean isAddFavorite, String screenName, Integer tabIndex, int position, String specificType, Article article, Feature feature, Vender vender, String keyword, Integer categoryId, int i, Object obj) {
            // Same layout again, ending in a tap_search event through logSearchTap and
            // trackTapEvent.
            eventTracker.logSearchTap(isAddFavorite, screenName, tabIndex, position, specificType, (i & 32) != 0 ? null : article, (i & 64) != 0 ? null : feature, (i & 128) != 0 ? null : vender, (i & 256) != 0 ? null : keyword, (i & 512) != 0 ? null : categoryId);
        }

        public static void logDeleteFavoriteDefaults(EventTracker eventTracker, Article article, String screenName, Vender vender, int i, Object obj) {
            // Mask 4 clears vender, so logDeleteFavorite falls back to the article's own vender.
            eventTracker.logDeleteFavorite(article, screenName, (i & 4) != 0 ? null : vender);
        }

        /**
         * Gives the swipe_action text: LEFT is next, RIGHT previous, UP read and DOWN close. A
         * null direction gives an empty string.
         */
        private static String swipeActionName(Direction direction) {
            // The null check has to come first, because a switch on a null enum value throws
            // NullPointerException.
            if (direction == null) {
                return "";
            }
            switch (direction) {
                case LEFT:
                    return "next";
                case RIGHT:
                    return "previous";
                case UP:
                    return "read";
                case DOWN:
                    return "close";
                default:
                    return "";
            }
        }

        /**
         * Gives the swipe_axis text, which is the direction in lower case, for example UP becomes
         * up. null gives an empty string, for the same switch reason as swipeActionName.
         */
        private static String swipeAxisName(Direction direction) {
            if (direction == null) {
                return "";
            }
            switch (direction) {
                case LEFT:
                    return "left";
                case RIGHT:
                    return "right";
                case UP:
                    return "up";
                case DOWN:
                    return "down";
                default:
                    return "";
            }
        }

        /**
         * ARTICLE gives tap_article, KEYWORD_ARTICLE tap_keyword, SEARCH and SEARCH_RESULT both
         * tap_search, and HOME falls through to tap_home. There is no null check, so a null
         * screenType throws NullPointerException at the switch.
         */
        private static String tapEventName(ScreenType screenType) {
            String eventName;
            switch (screenType) {
                case ARTICLE:
                    eventName = "tap_article";
                    break;
                case KEYWORD_ARTICLE:
                    eventName = "tap_keyword";
                    break;
                case SEARCH:
                case SEARCH_RESULT:
                    eventName = "tap_search";
                    break;
                default:
                    eventName = "tap_home";
                    break;
            }
            return eventName;
        }

        /**
         * Paired with tapEventName. SEARCH and SEARCH_RESULT share an event name but get different
         * screens, and HOME falls through to follow. For example, SEARCH_RESULT produces event
         * tap_search with screen search_result.
         */
        private static String screenName(ScreenType screenType) {
            String pageName;
            switch (screenType) {
                case ARTICLE:
                    pageName = "article";
                    break;
                case KEYWORD_ARTICLE:
                    pageName = "keyword_articles";
                    break;
                case SEARCH:
                    pageName = "search";
                    break;
                case SEARCH_RESULT:
                    pageName = "search_result";
                    break;
                default:
                    pageName = "follow";
                    break;
            }
            return pageName;
        }

        /**
         * Logs the deletion of one history entry as a tap on the history screen; the article's id,
         * type and topic are sent as given.
         */
        public static void trackDeleteHistory(int articleId,
                                             @NotNull String articleType,
                                             int topicId,
                                             int tabIndex,
                                             @Nullable String specificType) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "history");
            builder.put("tap_target", "delete_history");
            builder.put("article_id", String.valueOf(articleId));
            builder.put("article_type", articleType);
            // An empty specificType is treated like null and sent as none, the same rule the tap
            // methods below use for specific_type.
            String typeString = specificType == null || specificType.length() == 0 ? "none" : specificType;
            builder.put("specific_type", typeString);
            builder.put("topic_id", String.valueOf(topicId));
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);

        }

        /**
         * Logs the more-tab button on the tab editor with fixed values.
         */
        public static void trackMoreTabTap() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "edit_tab");
            builder.put("tap_target", "more_tab_button");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Both values are logged as the caller passes them; this is one of two methods that send
         * tap_menu, with trackHomeTabScrollToTop.
         */
        public static void trackMenuTap(@NotNull String screen, @NotNull String target) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_menu");
            builder.put("screen", screen);
            builder.put("tap_target", target);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs the delete button on a keyword tab; tab and keyword are both always sent.
         */
        public static void trackDeleteKeywordTab(int i, @NotNull String keyword, @NotNull String tab) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "edit_tab");
            builder.put("tap_target", "delete_tab_button");
            builder.put("tab", tab);
            builder.put("keyword", keyword);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * The earthquake flow here always logs tutorial_earthquake_1, whatever the page. Regular
         * pages 1 to 3 map to tutorial_2 to tutorial_4, and any other page maps to tutorial_1.
         */
        public static void trackTutorialNext(int page, boolean isEarthquake) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_tutorial");
            String screen;

            if (isEarthquake) {
                screen = "tutorial_earthquake_1";
            } else {
                switch (page) {
                    case 1: {
                        screen = "tutorial_2";
                        break;
                    }
                    case 2: {
                        screen = "tutorial_3";
                        break;
                    }
                    case 3: {
                        screen = "tutorial_4";
                        break;
                    }
                    default: {
                        screen = "tutorial_1";
                        break;
                    }
                }
            }
            builder.put("screen", screen);
            builder.put("tap_target", "next_button");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * One of the two answers to the satisfaction dialog; trackDislikeTap logs the other.
         */
        public static void trackSatisfactionLike() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_dialog");
            builder.put("screen", "satisfaction_level_question");
            builder.put("tap_target", "like");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs the delete action on the weather setting screen, with no location details.
         */
        public static void trackDeleteWeatherLocation() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_weather");
            builder.put("screen", "weather_setting");
            builder.put("tap_target", "delete_location");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * The not_now answer on the feedback dialog; tapFeedbackRequest logs the feedback answer.
         */
        public static void trackFeedbackNotNow() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_dialog");
            builder.put("screen", "feedback_request");
            builder.put("tap_target", "not_now");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Tap on the setting entry of the library screen; trackLibrarySetting logs the view it
         * leads to.
         */
        public static void trackLibrarySettingTap() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "library");
            builder.put("tap_target", "setting");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Same event and tap target as trackDeleteKeywordTab, without the keyword key.
         */
        public static void trackDeleteTab(@NotNull String tab) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "edit_tab");
            builder.put("tap_target", "delete_tab_button");
            builder.put("tab", tab);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs a not-interested tap on a home item. Nothing is sent when article and feature are
         * both null, because the only logEvent calls sit inside those two branches.
         */
        public static void trackNotInterested(@NotNull String screenName,
                                             int tabIndex,
                                             int position,
                                             @Nullable String specificType,
                                             @Nullable Article article,
                                             @Nullable Feature feature,
                                             @Nullable Vender vender) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_home");
            builder.put("screen", screenName);
            builder.put("tab_index", String.valueOf(tabIndex));
            builder.put("tap_target", "not_intrested");
            builder.put("position", String.valueOf(position));

            // null and empty both become none; any other text is sent as given.
            String specific = "none";
            if (specificType != null && specificType.length() != 0) {
                specific = specificType;
            }
            builder.put("specific_type", specific);

            // A passed vender writes both vender keys first.
            if (vender != null) {
                builder.put("vender_id", String.valueOf(vender.getId()));

                String vendName = "";
                if (vender.getName() != null) {
                    vendName = vender.getName();
                }
                builder.put("vender_name", vendName);
            }

            if (article != null) {
                // With no vender passed, the article's own vender fills both keys here; an article
                // without a vender gives empty strings.
                if (vender == null) {
                    String vendorId = "";
                    if (article.getVender() != null) {
                        vendorId = String.valueOf((article.getVender() != null
                                ? article.getVender().getId() : null));
                    }
                    builder.put("vender_id", vendorId);

                    String vendorName = "";
                    if (article.getVender() != null) {
                        if (article.getVender() != null && article.getVender().getName() != null) {
                            vendorName = article.getVender().getName();
                        }
                    }
                    builder.put("vender_name", vendorName);
                }

                builder.put("article_id", String.valueOf(article.getId()));
                String vendorId = "";
                if (article.getVender() != null) {
                    vendorId = String.valueOf((article.getVender() != null ? article.getVender().getId() : null));
                }
                builder.put("vender_id", vendorId);

                String vendorName = "";
                if (article.getVender() != null && article.getVender().getName() != null) {
                    vendorName = article.getVender().getName();
                }
                builder.put("vender_name", vendorName);

                builder.put("category_id", String.valueOf(article.getCategoryId()));
                // article_type is article in this branch and feature in the branch below; the ids
                // and categories are read from the matching object.
                builder.put("article_type", "article");
                builder.put("topic_id", String.valueOf(article.getTopicCategoryId()));

                AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);

            } else if (feature != null) {
                // In the feature branch, the vender keys come only from the vender argument;
                // without one, the event has no vender keys.
                builder.put("article_id", String.valueOf(feature.getId()));
                builder.put("category_id", String.valueOf(feature.getCategoryId()));
                builder.put("article_type", "feature");
                builder.put("topic_id", String.valueOf(feature.getTopicCategoryId()));
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
            }
        }

        /**
         * Tap on the edit-tab button, logged under the setting screen rather than the tab editor.
         */
        public static void trackEditTabButtonTap() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "setting");
            builder.put("tap_target", "edit_tab_button");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Tap on the edit_tab entry of the tab editor, with fixed values.
         */
        public static void trackEditTab() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "edit_tab");
            builder.put("tap_target", "edit_tab");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Both ids are sent as text; int arguments mean neither value can be missing.
         */
        public static void trackSwipeArticle(int articleId, int articleIndex) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("swipe_article");
            builder.put("screen", "swipe_article");
            builder.put("article_id", String.valueOf(articleId));
            builder.put("article_index", String.valueOf(articleIndex));
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * The earthquake flow here always logs tutorial_earthquake_2, whatever the page; regular
         * pages map the same way as trackTutorialNext. The tap target is start_button.
         */
        public static void trackTutorialStart(int page, boolean isEarthquake) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_tutorial");
            String screen;

            if (isEarthquake) {
                screen = "tutorial_earthquake_2";
            } else {
                switch (page) {
                    case 1: {
                        screen = "tutorial_2";
                        break;
                    }
                    case 2: {
                        screen = "tutorial_3";
                        break;
                    }
                    case 3: {
                        screen = "tutorial_4";
                        break;
                    }
                    default: {
                        screen = "tutorial_1";
                        break;
                    }
                }
            }

            builder.put("screen", screen);
            builder.put("tap_target", "start_button");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * The not_now answer on the review dialog; logReviewDialog logs the review answer.
         */
        public static void trackReviewNotNow() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_dialog");
            builder.put("screen", "review_request");
            builder.put("tap_target", "not_now");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Page 0 logs story_tutorial1 and any other page logs story_tutorial2. Axis and action are
         * fixed at left and next, the same texts swipeAxisName and swipeActionName give for LEFT.
         */
        public static void trackStoryTutorialSwipe(@Nullable Story story, int page) {

            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("swipe_story");
            String screenName;
            if (page == 0) {
                screenName = "story_tutorial1";
            } else {
                screenName = "story_tutorial2";
            }
            builder.put("screen", screenName);
            builder.put("swipe_target", "story_tutorial");
            builder.put("swipe_axis", "left");
            builder.put("swipe_action", "next");
            String storyId = "";
            if (story != null) {
                storyId = String.valueOf(story.getId());
            }
            // A null story gives an empty story_id, and a null story or type gives an empty
            // story_type.
            builder.put("story_id", storyId);

            String storyType = "";
            if (story != null && story.getType() != null) {
                storyType = story.getType();
            }
            builder.put("story_type", storyType);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public static void trackFavoriteTap() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "library");
            builder.put("tap_target", "favorite");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs a tap on one notice with its id, type and list position, all sent as text.
         */
        public static void trackNotificationTap(int noticeId, @NotNull String noticeType, int position) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_notification");
            builder.put("screen", "notification");
            builder.put("notice_id", String.valueOf(noticeId));
            builder.put("notice_type", noticeType);
            builder.put("position", String.valueOf(position));
            builder.put("tap_target", "notice");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Nothing is logged when the ArticlesNew argument is null. Otherwise the article id comes
         * from its article, or from its feature when there is no article, and is an empty string
         * when neither exists.
         */
        public static void trackStoryArticleSwipe(@Nullable Story story, @Nullable ArticlesNew feature, @NotNull AnalyticsLogger.EventTracker.Direction direction) {
            if (feature != null) {
                Integer articleId = null;
                Article article = feature.getArticle();
                if (article != null) {
                    articleId = article.getId();
                } else {
                    Feature featureData = feature.getFeature();
                    if (featureData != null) {
                        articleId = featureData.getId();
                    }
                }

                AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("swipe_story");
                builder.put("screen", "story_article");
                builder.put("swipe_target", "story_article");
                // The helpers are static, so the direction alone decides the texts; for example UP
                // gives axis up and action read.
                builder.put("swipe_axis", instance.swipeAxisName(direction));
                builder.put("swipe_action", instance.swipeActionName(direction));
                String storyId = "";
                if (story != null) {
                    storyId = String.valueOf(story.getId());
                }
                builder.put("story_id", storyId);
                String storyType = "";

                if (story != null && story.getType() != null) {
                    storyType = story.getType();
                }
                builder.put("story_type", storyType);
                String articleIdTmp = "";
                if (articleId != null) {
                    articleIdTmp = String.valueOf(articleId);
                }
                builder.put("article_id", articleIdTmp);
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
            }
        }

        /**
         * Logs a tap on an item in the favorites list, with the type passed by the caller.
         */
        public static void trackFavoriteArticleTap(int articleId, int position, @NotNull String articleType) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "favorite");
            builder.put("article_id", String.valueOf(articleId));
            builder.put("tap_target", "article");
            builder.put("position", String.valueOf(position));
            builder.put("article_type", articleType);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Tap on the notification setting entry of the setting screen.
         */
        public static void trackNotificationSettingTap() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "setting");
            builder.put("tap_target", "notification_setting");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Both swipe texts come from the helpers, so a null direction sends empty swipe_axis and
         * swipe_action values.
         */
        public static void trackStoryCoverSwipe(@Nullable Story story, @NotNull AnalyticsLogger.EventTracker.Direction direction) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("swipe_story");
            builder.put("screen", "story_cover");
            builder.put("swipe_target", "story_cover");
            builder.put("swipe_axis", swipeAxisName(direction));
            builder.put("swipe_action", swipeActionName(direction));
            String storyId = "";
            if (story != null) {
                storyId = String.valueOf(story.getId());
            }
            builder.put("story_id", storyId);
            String storyType = "";
            if (story != null && story.getType() != null) {
                storyType = story.getType();
            }

            builder.put("story_type", storyType);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * isAddFavorite chooses add_favorite or delete_favorite as the tap target; everything else
         * is built by trackToggle.
         */
        public static void trackFavoriteToggle(@NotNull String eventName,
                                              boolean isAddFavorite,
                                              @NotNull String screenName,
                                              @Nullable Integer tabIndex,
                                              int position,
                                              @Nullable String specificType,
                                              @Nullable Article article,
                                              @Nullable Feature feature,
                                              @Nullable Vender vender,
                                              @Nullable String keyword,
                                              @Nullable Integer categoryId) {
            trackToggle(eventName, isAddFavorite ? "add_favorite" : "delete_favorite", screenName, tabIndex, position,
                    specificType, article, feature, vender, keyword, categoryId);
        }

        /**
         * The read-later counterpart of trackFavoriteToggle: the same event, with add_read_later
         * or delete_read_later as the tap target.
         */
        public static void trackReadLaterToggle(@NotNull String eventName,
                                                boolean isAdd,
                                                @NotNull String screenName,
                                                @Nullable Integer tabIndex,
                                                int position,
                                                @Nullable String specificType,
                                                @Nullable Article article,
                                                @Nullable Feature feature,
                                                @Nullable Vender vender,
                                                @Nullable String keyword,
                                                @Nullable Integer categoryId) {
            trackToggle(eventName, isAdd ? "add_read_later" : "delete_read_later", screenName, tabIndex, position,
                    specificType, article, feature, vender, keyword, categoryId);
        }

        /**
         * Body shared by trackFavoriteToggle and trackReadLaterToggle. A passed vender fills the
         * vender keys; otherwise an article's own vender does, and a feature alone never adds
         * vender keys.
         */
        private static void trackToggle(@NotNull String eventName,
                                        @NotNull String tapTarget,
                                        @NotNull String screenName,
                                        @Nullable Integer tabIndex,
                                        int position,
                                        @Nullable String specificType,
                                        @Nullable Article article,
                                        @Nullable Feature feature,
                                        @Nullable Vender vender,
                                        @Nullable String keyword,
                                        @Nullable Integer categoryId) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder(eventName);

            builder.put("screen", screenName);
            builder.put("tap_target", tapTarget);

            // null and empty both become none.
            String typeString = specificType == null || specificType.length() == 0 ? "none" : specificType;
            builder.put("specific_type", typeString);
            builder.put("position", String.valueOf(position));
            // tab_index is added only when given, while position is always sent.
            if (tabIndex != null) {
                builder.put("tab_index", tabIndex.toString());
            }

            if (vender != null) {
                builder.put("vender_id", String.valueOf(vender.getId()));
                String venderName = "";
                if (vender.getName() != null) {
                    venderName = vender.getName();
                }
                builder.put("vender_name", venderName);
            }

            if (article != null) {
                // Runs only without a vender argument; an article with no vender sends empty
                // vender_id and vender_name.
                if (vender == null) {
                    String vendorId = "";
                    if (article.getVender() != null) {
                        vendorId = String.valueOf((article.getVender() != null ? article.getVender().getId() : null));
                    }
                    builder.put("vender_id", vendorId);

                    String vendorName = "";
                    if (article.getVender() != null) {
                        if (article.getVender() != null && article.getVender().getName() != null) {
                            vendorName = article.getVender().getName();
                        }
                    }

                    builder.put("vender_name", vendorName);
                }
                builder.put("article_type", "article");
                builder.put("article_id", String.valueOf(article.getId()));
                builder.put("category_id", String.valueOf(article.getCategoryId()));
                builder.put("topic_id", String.valueOf(article.getTopicCategoryId()));
                // keyword is added only in the two branches that go on to log, and only when it is
                // not null.
                if (keyword != null) {
                    builder.put("keyword", keyword);
                }
            } else {
                // Returning here skips logEvent, so a call with neither article nor feature sends
                // nothing.
                if (feature == null) return;
                builder.put("article_type", "feature");
                builder.put("article_id", String.valueOf(feature.getId()));
                builder.put("category_id", String.valueOf(feature.getCategoryId()));
                builder.put("topic_id", String.valueOf(feature.getTopicCategoryId()));
                if (keyword != null) {
                    builder.put("keyword", keyword);
                }
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Mask 4 clears position, which trackUnfollowKeyword logs as section, so the key is then
         * left out.
         */
        public static void trackUnfollowKeywordDefaults(EventTracker eventTracker, Keyword keyword, ScreenType screenType, Integer position, int i, Object obj) {
            if ((i & 4) != 0) {
                position = null;
            }
            eventTracker.trackUnfollowKeyword(keyword, screenType, position);
        }

        public static void tapCarouselArticleDefaults(EventTracker eventTracker, Article article, Integer topicId, String screenName, int tabIndex, int index, Vender vender, String keyword, Integer categoryId, Integer subnbId, Integer feedIndex, int i, Object obj) {
            // The arguments land by position in tapCarouselArticle: topicId as position, index as
            // tabId, keyword as specificType, categoryId as pvCount, subnbId as tweetCount and
            // feedIndex as rank. Bits 32 to 512 clear the last five.
            eventTracker.tapCarouselArticle(article, topicId, screenName, tabIndex, index, (i & 32) != 0 ? null : vender, (i & 64) != 0 ? null : keyword, (i & 128) != 0 ? null : categoryId, (i & 256) != 0 ? null : subnbId, (i & 512) != 0 ? null : feedIndex);
        }

        public static void tapHomeArticleDefaults(EventTracker eventTracker, Article article, int tabIndex, String screenName, int index, int feedIndex, Vender vender, String keyword, int i, Object obj) {
            String keywordValue;
            keywordValue = (i & 64) != 0 ? null : keyword;
            // Only bit 64 is read. It clears keyword, which tapHomeArticle receives as
            // specificType and then logs as none; vender is passed as given.
            eventTracker.tapHomeArticle(article, tabIndex, screenName, index, feedIndex, vender, keywordValue);
        }

        public static void tapArticleShareDefaults(EventTracker eventTracker, Article article, String screenName, Vender vender, int i, Object obj) {
            // screenName is passed to tapArticleShare as specificType; mask 4 clears vender, so
            // the article's own vender is used.
            eventTracker.tapArticleShare(article, screenName, (i & 4) != 0 ? null : vender);
        }

        public static void tapCarouselFeatureDefaults(EventTracker eventTracker, Feature feature, Integer topicId, String screenName, int tabIndex, int index, Vender vender, String keyword, Integer categoryId, Integer subnbId, Integer feedIndex, int i, Object obj) {
            // Same argument placement and bit layout as tapCarouselArticleDefaults, ending in
            // tapCarouselFeature.
            eventTracker.tapCarouselFeature(feature, topicId, screenName, tabIndex, index, (i & 32) != 0 ? null : vender, (i & 64) != 0 ? null : keyword, (i & 128) != 0 ? null : categoryId, (i & 256) != 0 ? null : subnbId, (i & 512) != 0 ? null : feedIndex);
        }

        /**
         * Mask 2 clears position and mask 4 clears topicId. tapCampaign receives them as articleId
         * and campaignUrl, so each cleared value leaves its key out.
         */
        public static void tapCampaignDefaults(EventTracker eventTracker, int campaignId, Integer position, String topicId, int i, Object obj) {
            if ((i & 2) != 0) {
                position = (Integer) null;
            }
            if ((i & 4) != 0) {
                topicId = (String) null;
            }
            eventTracker.tapCampaign(campaignId, position, topicId);
        }

        /**
         * Same handling as tapHomeArticleDefaults: only bit 64 is read, and keyword becomes
         * specificType in tapHomeFeature.
         */
        public static void tapHomeFeatureDefaults(EventTracker eventTracker, Feature feature, int tabIndex, String screenName, int index, int feedIndex, Vender vender, String keyword, int i, Object obj) {
            String keywordValue;
            keywordValue = (i & 64) != 0 ? null : keyword;
            eventTracker.tapHomeFeature(feature, tabIndex, screenName, index, feedIndex, vender, keywordValue);
        }

        /**
         * A second EventTracker object alongside instance. All methods of EventTracker are static,
         * so neither object carries state.
         */
        @NotNull public static final EventTracker INSTANCE = new EventTracker();

        /**
         * Logs the chosen prefecture by name on the prefecture list screen.
         */
        public static void tapPrefecture(@NotNull String name) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_weather");
            builder.put("screen", "prefecture_list");
            builder.put("tap_target", "prefecture");
            builder.put("prefecture_name", name);
            AnalyticsLogger.logEvent(instance, builder);
        }

        /**
         * Logs a tap on a category tab in the tab editor; the tab value is sent as given.
         */
        public static void tapEditTab(@NotNull String tab) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "edit_tab");
            builder.put("tap_target", "category_tab");
            builder.put("tab", tab);
            AnalyticsLogger.logEvent(instance, builder);
        }

        /**
         * Forwards to trackFavoriteToggle with tap_home. sourceId becomes tabIndex, listIndex
         * position, keyword specificType, noticeId keyword and campaignId categoryId, and param
         * true logs add_favorite.
         */
        public static void tapHome(boolean param, @NotNull String tab, int sourceId, int listIndex, @Nullable String keyword,
                                  @Nullable Article article, @Nullable Feature feature, @Nullable Vender vender,
                                  @Nullable String noticeId, @Nullable Integer campaignId) {
            trackFavoriteToggle("tap_home", param, tab, sourceId, listIndex, keyword,
                    article, feature, vender, noticeId, campaignId);
        }

        /**
         * article_type is read from the R.string.key_article resource through AppResources rather
         * than written as a literal. keyword is added only when not null.
         */
        public static void previewArticle(@NotNull Article param, @NotNull String tab, int listIndex,
                                         @Nullable String keyword, @Nullable Integer campaignId) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "preview");
            builder.put("article_id", String.valueOf(param.getId()));
            builder.put("tap_target", "article");
            builder.put("tab", tab);
            builder.put("position", String.valueOf(listIndex));
            builder.put("article_type", AppResources.INSTANCE.getString(R.string.key_article));
            if (keyword != null) {
                builder.put("keyword", keyword);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Same event as tapEditTab, plus the keyword of the keyword tab.
         */
        public static void tapEditTabKeyword(int position, @NotNull String keyword, @NotNull String tab) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "edit_tab");
            builder.put("tap_target", "category_tab");
            builder.put("tab", tab);
            builder.put("keyword", keyword);
            AnalyticsLogger.logEvent(instance, builder);
        }

        /**
         * sourceId is logged under the keyword key. article_type comes from the
         * R.string.key_feature resource.
         */
        public static void previewFeature(@NotNull Feature param, @NotNull String tab, int position, @Nullable String sourceId,
                                         @Nullable Integer campaignId) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "preview");
            builder.put("article_id", String.valueOf(param.getId()));
            builder.put("tap_target", "article");
            builder.put("tab", tab);
            builder.put("position", String.valueOf(position));
            builder.put("article_type", AppResources.INSTANCE.getString(R.string.key_feature));
            if (sourceId != null) {
                builder.put("keyword", sourceId);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs a tap on a tab in the sub_category list; tapTopicsTab is the topics-list twin.
         */
        public static void tapSubCategoryTab(@NotNull String tab) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "tab_list");
            builder.put("list", "sub_category");
            builder.put("tap_target", "category_tab");
            builder.put("tab", tab);
            AnalyticsLogger.logEvent(instance, builder);
        }

        /**
         * Same forwarding as tapHome but with the tap_library event; screenId becomes tab_index
         * when not null.
         */
        public static void tapLibrary(boolean param, @NotNull String tab, @Nullable Integer screenId, int listIndex,
                                     @Nullable String keyword, @Nullable Article article, @Nullable Feature feature,
                                     @Nullable Vender vender, @Nullable String noticeId, @Nullable Integer campaignId) {
            trackFavoriteToggle("tap_library", param, tab, screenId, listIndex, keyword,
                    article, feature, vender, noticeId, campaignId);
        }

        /**
         * Tap on a tab in the topics list, with the same keys as tapSubCategoryTab.
         */
        public static void tapTopicsTab(@NotNull String tab) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "tab_list");
            builder.put("list", "topics");
            builder.put("tap_target", "category_tab");
            builder.put("tab", tab);
            AnalyticsLogger.logEvent(instance, builder);
        }

        /**
         * position is always sent; each blog key is added only when its value is not null.
         */
        public static void tapBlogArticleList(@Nullable Integer blogId, @Nullable String blogTitle,
                                             @Nullable String blogArticleUrl, @Nullable String blogArticleTitle,
                                             int index) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_blog");
            builder.put("screen", "blog_article_list");
            builder.put("position", String.valueOf(index));
            if (blogId != null) {
                builder.put("blog_id", String.valueOf(blogId));
            }
            if (blogTitle != null) {
                builder.put("blog_title", blogTitle);
            }
            if (blogArticleUrl != null) {
                builder.put("blog_article_url", blogArticleUrl);
            }
            if (blogArticleTitle != null) {
                builder.put("blog_article_title", blogArticleTitle);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Same forwarding as tapHome with the tap_search event.
         */
        public static void tapSearch(boolean param, @NotNull String tab, @Nullable Integer screenId, int index,
                                    @Nullable String keyword, @Nullable Article article, @Nullable Feature feature,
                                    @Nullable Vender vender, @Nullable String noticeId, @Nullable Integer campaignId) {
            trackFavoriteToggle("tap_search", param, tab, screenId, index, keyword,
                    article, feature, vender, noticeId, campaignId);
        }

        /**
         * Logs the add button on the preview screen; keyword is added only when not null.
         */
        public static void tapAddTabButton(@NotNull String tab, @Nullable String keyword, @Nullable Integer sourceId) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "preview");
            builder.put("tap_target", "add_tab_button");
            builder.put("tab", tab);
            if (keyword != null) {
                builder.put("keyword", keyword);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * A null position is sent as the text null, because String.valueOf then receives it as an
         * Object. The other keys are left out when null.
         */
        public static void tapBlogFollow(@Nullable Integer blogId, @Nullable String blogTitle, @Nullable String blogArticleUrl,
                                        @Nullable String blogArticleTitle, @Nullable Integer position) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_follow");
            builder.put("screen", "follow");
            builder.put("tap_target", "blog");
            builder.put("position", String.valueOf(position));
            if (blogId != null) {
                builder.put("blog_id", String.valueOf(blogId));
            }
            if (blogTitle != null) {
                builder.put("blog_title", blogTitle);
            }
            if (blogArticleUrl != null) {
                builder.put("blog_article_url", blogArticleUrl);
            }
            if (blogArticleTitle != null) {
                builder.put("blog_article_title", blogArticleTitle);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Same position rule as tapBlogFollow: null becomes the text null. The blog keys are
         * optional.
         */
        public static void tapArticleListKeywordIcon(@Nullable Integer blogId, @Nullable String blogTitle, @Nullable Integer position) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_follow");
            builder.put("screen", "follow");
            builder.put("tap_target", "article_list_keyword_icon");
            builder.put("position", String.valueOf(position));
            if (blogId != null) {
                builder.put("blog_id", String.valueOf(blogId));
            }
            if (blogTitle != null) {
                builder.put("blog_title", blogTitle);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs adding a feature to favorites. specificTypeExist is true when specificType is null
         * or empty, and then none is sent. The vender keys come only from the vender argument.
         */
        public static void addFavorite(@NotNull Feature param, @Nullable String specificType, @Nullable Vender vender) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_article");
            builder.put("screen", "feature");
            builder.put("tap_target", "add_favorite");
            builder.put("article_id", String.valueOf(param.getId()));
            builder.put("article_type", AppResources.INSTANCE.getString(R.string.key_feature));
            boolean specificTypeExist = specificType == null || specificType.length() <= 0;
            builder.put("specific_type", specificTypeExist ? "none" : specificType);
            builder.put("category_id", String.valueOf(param.getCategoryId()));
            builder.put("topic_id", String.valueOf(param.getTopicCategoryId()));
            if (vender != null) {
                builder.put("vender_id", String.valueOf(vender.getId()));
                String vendorName = vender.getName();
                if (vendorName == null) {
                    vendorName = "";
                }
                builder.put("vender_name", vendorName);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Preview-screen delete button; keyword is added only when not null.
         */
        public static void tapDeleteTabButton(@NotNull String tab, @Nullable String keyword,
                                             @Nullable Integer sourceId) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "preview");
            builder.put("tap_target", "delete_tab_button");
            builder.put("tab", tab);
            if (keyword != null) {
                builder.put("keyword", keyword);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public static void tapFollowListToggle(@Nullable Integer feature, @Nullable String sourceId,
                                              @Nullable Integer category, boolean trackId) {
            AnalyticsLogger.EventBuilder builder;
            // Both branches send the same keys and differ only in "tap_target". True sends the
            // unfollow target, and false sends the follow target.
            if (trackId) {
                builder = new AnalyticsLogger.EventBuilder("tap_follow");
                builder.put("screen", "follow_list");
                builder.put("tap_target", "unfollow_bloger_button");
                // position holds category as text; a null category gives the text null.
                builder.put("position", String.valueOf(category));
                if (feature != null) {
                    builder.put("blog_id", String.valueOf(feature));
                }
                if (sourceId != null) {
                    builder.put("blog_title", sourceId);
                }
            } else {
                builder = new AnalyticsLogger.EventBuilder("tap_follow");
                builder.put("screen", "follow_list");
                builder.put("tap_target", "follow_bloger_button");
                builder.put("position", String.valueOf(category));
                if (feature != null) {
                    builder.put("blog_id", String.valueOf(feature));
                }
                if (sourceId != null) {
                    builder.put("blog_title", sourceId);
                }
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Back tap on the feature screen, with the same key rules as addFavorite.
         */
        public static void tapBackFeature(@NotNull Feature param, @Nullable String specificType, @Nullable Vender vender) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_article");
            builder.put("screen", "feature");
            builder.put("tap_target", "back");
            builder.put("article_id", String.valueOf(param.getId()));
            builder.put("article_type", AppResources.INSTANCE.getString(R.string.key_feature));
            boolean specificTypeExist = specificType == null || specificType.length() <= 0;
            builder.put("specific_type", specificTypeExist ? "none" : specificType);
            builder.put("topic_id", String.valueOf(param.getTopicCategoryId()));
            builder.put("category_id", String.valueOf(param.getCategoryId()));
            if (vender != null) {
                builder.put("vender_id", String.valueOf(vender.getId()));
                String vendorName = vender.getName();
                if (vendorName == null) {
                    vendorName = "";
                }
                builder.put("vender_name", vendorName);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * blog_id and blog_title are each added only when not null.
         */
        public static void tapFollowDefault(@Nullable Integer feature, @Nullable String sourceId) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_follow");
            builder.put("screen", "follow_default");
            builder.put("tap_target", "follow_bloger_button");
            if (feature != null) {
                builder.put("blog_id", String.valueOf(feature));
            }
            if (sourceId != null) {
                builder.put("blog_title", sourceId);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Same keys as addFavorite, with delete_favorite as the tap target.
         */
        public static void removeFavorite(@NotNull Feature param, @Nullable String specificType, @Nullable Vender vender) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_article");
            builder.put("screen", "feature");
            builder.put("tap_target", "delete_favorite");
            builder.put("article_id", String.valueOf(param.getId()));
            builder.put("article_type", AppResources.INSTANCE.getString(R.string.key_feature));
            boolean specificTypeExist = specificType == null || specificType.length() <= 0;
            builder.put("specific_type", specificTypeExist ? "none" : specificType);
            builder.put("category_id", String.valueOf(param.getCategoryId()));
            builder.put("topic_id", String.valueOf(param.getTopicCategoryId()));
            if (vender != null) {
                builder.put("vender_id", String.valueOf(vender.getId()));
                String vendorName = vender.getName();
                if (vendorName == null) {
                    vendorName = "";
                }
                builder.put("vender_name", vendorName);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs the privacy policy entry on the setting screen.
         */
        public static void tapPrivacyPolicy() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "setting");
            builder.put("tap_target", "privacy_policy");
            AnalyticsLogger.logEvent(instance, builder);
        }

        /**
         * Unfollow twin of tapFollowDefault, with the same optional keys.
         */
        public static void tapUnfollowDefault(@Nullable Integer feature, @Nullable String sourceId) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_follow");
            builder.put("screen", "follow_default");
            builder.put("tap_target", "unfollow_bloger_button");
            if (feature != null) {
                builder.put("blog_id", String.valueOf(feature));
            }
            if (sourceId != null) {
                builder.put("blog_title", sourceId);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs the home button on the feature screen; article_type comes from the key_feature
         * resource.
         */
        public static void tapHomeButton(int articleId) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_article");
            builder.put("screen", "feature");
            builder.put("tap_target", "home_button");
            builder.put("article_id", String.valueOf(articleId));
            builder.put("article_type", AppResources.INSTANCE.getString(R.string.key_feature));
            AnalyticsLogger.logEvent(instance, builder);
        }

        /**
         * Logs a tap on a push notification. lineHeight goes to notice_type, text to notice_id,
         * cancel to article_id, position to keyword, feature to campaign_id, sourceId to
         * campaign_url, gravity to blog_id, feed to blog_title, s to blog_article_url and title to
         * blog_article_title. Each key except notice_type is added only when its value is not
         * null.
         */
        public static void sendPushNotification(@NotNull String lineHeight, @Nullable Date message, @Nullable String text,
                                               @Nullable String cancel, @Nullable String position, @Nullable Integer dialog,
                                               @Nullable Integer feature, @Nullable String sourceId, @Nullable String category,
                                               @Nullable Integer gravity, @Nullable String feed, @Nullable String s,
                                               @Nullable String title) {
            EventBuilder builder = new EventBuilder("tap_push");
            builder.put("screen", "notification_center");
            builder.put("tap_target", "push_notification");
            builder.put("notice_type", lineHeight);
            if (text != null) {
                builder.put("notice_id", text);
            }
            if (category != null) {
                String feedCount = category;
                // the title is cut to its first 50 characters
                if (category.length() > 50) {
                    feedCount = category.substring(0, 50);
                }
                builder.put("title", feedCount);
            }
            if (cancel != null) {
                builder.put("article_id", cancel);
            }
            if (position != null) {
                builder.put("keyword", position);
            }
            if (feature != null) {
                builder.put("campaign_id", String.valueOf(feature.intValue()));
            }
            if (sourceId != null) {
                builder.put("campaign_url", sourceId);
            }
            if (message != null) {
                try {
                    // A new formatter is made for each call, with the device's default locale and
                    // time zone, so send_time shows local time in the yyyy-MM-dd-HH:mm:ss pattern.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                    String st = sdf.format(message);
                    builder.put("send_time", st);
                } catch (Exception e) {
                    // a date that cannot be formatted is left out
                }
            }
            if (gravity != null) {
                builder.put("blog_id", String.valueOf(gravity.intValue()));
            }
            if (feed != null) {
                builder.put("blog_title", feed);
            }
            if (s != null) {
                builder.put("blog_article_url", s);
            }
            if (title != null) {
                builder.put("blog_article_title", title);
            }
            AnalyticsLogger.logEvent(instance, builder);
        }

        /**
         * An empty or null url selects the blog event, which maps position to blog_id, term to
         * blog_title, title to blog_article_url and articleUrl to blog_article_title. Any other
         * url selects a tap_other event that sends title as url.
         */
        public static void tapBlogOrWebBack(@Nullable Integer position, @Nullable String term, @Nullable String title,
                                           @Nullable String articleUrl, @Nullable String url) {
            if (url == null || url.length() == 0) {
                AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_blog");
                builder.put("screen", "blog");
                builder.put("tap_target", "back");
                if (position != null) {
                    builder.put("blog_id", String.valueOf(position));
                }
                if (term != null) {
                    builder.put("blog_title", term);
                }
                if (title != null) {
                    builder.put("blog_article_url", title);
                }
                if (articleUrl != null) {
                    builder.put("blog_article_title", articleUrl);
                }
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
            } else {
                AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_other");
                builder.put("screen", "web_browser");
                builder.put("tap_target", "back");
                // A null title becomes an empty url value, so the browser event always has the url
                // key.
                if (title == null) {
                    title = "";
                }
                builder.put("url", title);
                logEvent(instance, builder);
            }
        }

        /**
         * Logs a share tap on a feature. A null feature makes article_id, category_id and topic_id
         * the text null. sourceId fills specific_type, with none when null or empty.
         */
        public static void shareFeature(@Nullable Feature feature, @Nullable String sourceId, @Nullable Vender category) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_article");
            builder.put("screen", "feature");
            builder.put("tap_target", "share");
            builder.put("article_id", String.valueOf(feature != null ? Integer.valueOf(feature.getId()) : null));
            builder.put("article_type", AppResources.INSTANCE.getString(R.string.key_feature));
            boolean sourceIdExist = sourceId == null || sourceId.length() <= 0;
            builder.put("specific_type", sourceIdExist ? "none" : sourceId);
            builder.put("category_id", String.valueOf(feature != null ? Integer.valueOf(feature.getCategoryId()) : null));
            builder.put("topic_id", String.valueOf(feature != null ? Integer.valueOf(feature.getTopicCategoryId()) : null));
            if (category != null) {
                builder.put("vender_id", String.valueOf(category.getId()));
                String vendorName = category.getName();
                if (vendorName == null) {
                    vendorName = "";
                }
                builder.put("vender_name", vendorName);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Same branch rule as tapBlogOrWebBack: a non-empty url logs a browser share with title as
         * url, and otherwise a blog share with the same key mapping.
         */
        public static void shareBlogOrWeb(@Nullable Integer position, @Nullable String term, @Nullable String title,
                                         @Nullable String articleUrl, @Nullable String url) {
            if (url != null && url.length() != 0) {
                // Web browser
                EventBuilder webBuilder = new EventBuilder("tap_other");
                webBuilder.put("screen", "web_browser");
                webBuilder.put("tap_target", "share");
                String newUrl = "";
                if (title != null) newUrl = title;
                webBuilder.put("url", newUrl);
                logEvent(instance, webBuilder);
            } else {
                // Blog
                EventBuilder blogBuilder = new EventBuilder("tap_blog");
                blogBuilder.put("screen", "blog");
                blogBuilder.put("tap_target", "share");
                if (position != null) {
                    blogBuilder.put("blog_id", String.valueOf(position));
                }
                if (term != null) {
                    blogBuilder.put("blog_title", term);
                }
                if (title != null) {
                    blogBuilder.put("blog_article_url", title);
                }
                if (articleUrl != null) {
                    blogBuilder.put("blog_article_title", articleUrl);
                }
                logEvent(AnalyticsLogger.instance, blogBuilder);
            }
        }

        /**
         * The feedback answer of the feedback dialog.
         */
        public static void tapFeedbackRequest() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_dialog");
            builder.put("screen", "feedback_request");
            builder.put("tap_target", "feedback");
            AnalyticsLogger.logEvent(instance, builder);
        }

        /**
         * title, notice_type and send_time are each added only when not null. Unlike
         * sendPushNotification, the title is sent in full and not cut to 50 characters.
         */
        public static void tapPushNotification(@Nullable String title, @Nullable String condition, @Nullable Date times) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_push");
            builder.put("screen", "notification_center");
            builder.put("tap_target", "push_notification");
            if (title != null) {
                builder.put("title", title);
            }
            if (condition != null) {
                builder.put("notice_type", condition);
            }
            if (times != null) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                    String st = sdf.format(times);
                    builder.put("send_time", st);
                } catch (Exception e) {
                    // a date that cannot be formatted is left out
                }
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * category is sent as section and string as blog_id; each key is left out when its value
         * is null.
         */
        public static void tapUnfollowBloger(@Nullable Integer category, @Nullable Integer string, @Nullable String category1) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_home");
            builder.put("screen", "follow");
            builder.put("tap_target", "unfollow_bloger_button");
            if (category != null) {
                builder.put("section", String.valueOf(category));
            }
            if (string != null) {
                builder.put("blog_id", String.valueOf(string));
            }
            if (category1 != null) {
                builder.put("blog_title", category1);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs a tap on the all target of the follow screen, with no item details.
         */
        public static void tapFollowAll() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_follow");
            builder.put("screen", "follow");
            builder.put("tap_target", "all");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * position is always sent. blogIndex is logged under notice_type, and the other keys are
         * added only when not null.
         */
        public static void tapPushListBlog(@Nullable Integer id, @Nullable String title, @Nullable String articleUrl,
                                          @Nullable String articleTitle, int index, @Nullable String blogIndex) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_push_list");
            builder.put("screen", "regularly_notification_blog");
            builder.put("position", String.valueOf(index));
            if (id != null) {
                id.intValue();
                builder.put("blog_id", id.toString());
            }
            if (title != null) {
                builder.put("blog_title", title);
            }
            if (articleUrl != null) {
                builder.put("blog_article_url", articleUrl);
            }
            if (articleTitle != null) {
                builder.put("blog_article_title", articleTitle);
            }
            if (blogIndex != null) {
                builder.put("notice_type", blogIndex);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * The event name and screen both come from type. topic_id is the topicId argument, not the
         * article's own topic. The vender keys are empty strings when vender or its fields are
         * null.
         */
        public static void trackArticleTap(@NotNull Article item, @Nullable Integer section, int position,
                @Nullable Vender vender, @Nullable Integer tabIndex, int topicId, @Nullable String keyword,
                @Nullable Integer keywordId, @NotNull ScreenType type) {
            EventBuilder builder = new EventBuilder(tapEventName(type))
                    .put("screen", screenName(type))
                    .put("article_id", String.valueOf(item.getId()))
                    .put("tap_target", "article")
                    .put("position", String.valueOf(position))
                    .put("article_type", "article")
                    .put("vender_id", vender != null && vender.getId() != null ? vender.getId().toString() : "")
                    .put("vender_name", vender != null && vender.getName() != null ? vender.getName() : "")
                    .put("category_id", String.valueOf(item.getCategoryId()))
                    .put("topic_id", String.valueOf(topicId));

            // section, tab_index, keyword and keyword_id are added only when their values are
            // given.
            if (section != null) builder.put("section", String.valueOf(section));
            if (tabIndex != null) builder.put("tab_index", String.valueOf(tabIndex));
            if (keyword != null) builder.put("keyword", keyword);
            if (keywordId != null) builder.put("keyword_id", String.valueOf(keywordId));

            logEvent(instance, builder);
        }

        /**
         * Read-later twin of logHistoryArticle and trackFavoriteArticleTap.
         */
        public static void trackReadLaterArticle(int articleId, int position, @NotNull String articleType) {
            EventBuilder builder = new EventBuilder("tap_library")
                    .put("screen", "read_later")
                    .put("article_id", String.valueOf(articleId))
                    .put("tap_target", "article")
                    .put("position", String.valueOf(position))
                    .put("article_type", articleType);

            logEvent(instance, builder);
        }

        /**
         * Same rules as trackArticleTap, with article_type feature.
         */
        public static void trackFeatureArticleTap(@NotNull Feature item, @Nullable Integer section, int position,
                @Nullable Vender vender, @Nullable Integer tabIndex, int topicId, @Nullable String keyword,
                @Nullable Integer keywordId, @NotNull ScreenType type) {
            EventBuilder builder = new EventBuilder(tapEventName(type))
                    .put("screen", screenName(type))
                    .put("article_id", String.valueOf(item.getId()))
                    .put("tap_target", "article")
                    .put("position", String.valueOf(position))
                    .put("article_type", "feature")
                    .put("vender_id", vender != null && vender.getId() != null ? vender.getId().toString() : "")
                    .put("vender_name", vender != null && vender.getName() != null ? vender.getName() : "")
                    .put("category_id", String.valueOf(item.getCategoryId()))
                    .put("topic_id", String.valueOf(topicId));

            if (section != null) builder.put("section", String.valueOf(section));
            if (tabIndex != null) builder.put("tab_index", String.valueOf(tabIndex));
            if (keyword != null) builder.put("keyword", keyword);
            if (keywordId != null) builder.put("keyword_id", String.valueOf(keywordId));

            logEvent(instance, builder);
        }

        /**
         * Event name and screen come from type, as in trackArticleTap. section is added only when
         * not null.
         */
        public static void trackFollowKeyword(@NotNull Keyword param, @NotNull ScreenType type, @Nullable Integer section) {
            EventBuilder builder = new EventBuilder(tapEventName(type))
                    .put("screen", screenName(type))
                    .put("tap_target", "follow_keyword_button")
                    .put("keyword", param.getKeyword())
                    .put("keyword_id", String.valueOf(param.getKeywordId()));

            if (section != null) builder.put("section", String.valueOf(section));

            logEvent(instance, builder);
        }

        /**
         * The tap target is always one of the read-later pair, chosen by isAdd. Nothing is logged
         * when article and feature are both null.
         */
        public static void trackTapEvent(@NotNull String event, boolean isAdd, @NotNull String tab,
                @Nullable Integer tabIndex, int position, @Nullable String specificType,
                @Nullable Article article, @Nullable Feature feature, @Nullable Vender vender,
                @Nullable String keyword, @Nullable Integer customTab) {
            EventBuilder builder = new EventBuilder(event)
                    .put("screen", tab)
                    .put("tap_target", isAdd ? "add_read_later" : "delete_read_later")
                    .put("position", String.valueOf(position))
                    .put("specific_type", specificType == null || specificType.length() <= 0 ? "none" : specificType);

            if (tabIndex != null) builder.put("tab_index", tabIndex.toString());
            if (vender != null) {
                builder.put("vender_id", String.valueOf(vender.getId()));
                builder.put("vender_name", vender.getName() != null ? vender.getName() : "");
            }

            if (article != null) {
                // Fall back to the article's own vender when none was passed
                if (vender == null) {
                    builder.put("vender_id", article.getVender() != null
                            ? String.valueOf(article.getVender().getId()) : "");
                    builder.put("vender_name", article.getVender() != null && article.getVender().getName() != null
                            ? article.getVender().getName() : "");
                }
                builder.put("article_type", "article")
                        .put("article_id", String.valueOf(article.getId()))
                        .put("category_id", String.valueOf(article.getCategoryId()))
                        .put("topic_id", String.valueOf(article.getTopicCategoryId()));
                if (keyword != null) builder.put("keyword", keyword);
                logEvent(instance, builder);
                // Returning here means that when both an article and a feature are given, only the
                // article is logged.
                return;
            }

            if (feature != null) {
                builder.put("article_type", "feature")
                        .put("article_id", String.valueOf(feature.getId()))
                        .put("category_id", String.valueOf(feature.getCategoryId()))
                        .put("topic_id", String.valueOf(feature.getTopicCategoryId()));
                if (keyword != null) builder.put("keyword", keyword);
                logEvent(instance, builder);
            }
        }

        /**
         * A null blogId is sent as the text null; the other blog keys are left out when null.
         */
        public static void trackBlogArticle(@Nullable Integer blogId, @Nullable String blogTitle,
                @Nullable String blogArticleUrl, @Nullable String blogArticleTitle) {

            EventBuilder builder = new EventBuilder("tap_home")
                    .put("screen", "follow")
                    .put("tap_target", "blog")
                    .put("blog_id", String.valueOf(blogId));

            if (blogTitle != null) builder.put("blog_title", blogTitle);
            if (blogArticleUrl != null) builder.put("blog_article_url", blogArticleUrl);
            if (blogArticleTitle != null) builder.put("blog_article_title", blogArticleTitle);

            logEvent(instance, builder);
        }

        /**
         * position is an int, so it is always present as a number.
         */
        public static void trackFollowListBlogIcon(@Nullable Integer blogId, @Nullable String blogTitle,
                int position) {
            EventBuilder builder = new EventBuilder("tap_follow")
                    .put("screen", "follow_list")
                    .put("tap_target", "blog_icon")
                    .put("position", String.valueOf(position));

            if (blogId != null) builder.put("blog_id", String.valueOf(blogId));
            if (blogTitle != null) builder.put("blog_title", blogTitle);

            logEvent(instance, builder);
        }

        /**
         * A null position is sent as an empty string here, while some other follow trackers send
         * the text null.
         */
        public static void trackFollowBlogButton(@Nullable Integer blogId, @Nullable String blogTitle,
                @Nullable Integer position) {
            EventBuilder builder = new EventBuilder("tap_follow")
                    .put("screen", "follow_default")
                    .put("tap_target", "blog_button")
                    .put("position", position != null ? position.toString() : "");

            if (blogId != null) builder.put("blog_id", blogId.toString());
            if (blogTitle != null) builder.put("blog_title", blogTitle);

            logEvent(instance, builder);
        }

        /**
         * Keyword counterpart of trackFollowBlogButton, with the same empty-string rule for a null
         * position.
         */
        public static void trackFollowKeywordButton(@Nullable Integer keywordId, @Nullable String keyword,
                @Nullable Integer position) {
            EventBuilder builder = new EventBuilder("tap_follow")
                    .put("screen", "follow_default")
                    .put("tap_target", "keyword_button")
                    .put("position", position != null ? position.toString() : "");

            if (keywordId != null) builder.put("keyword_id", String.valueOf(keywordId));
            if (keyword != null) builder.put("keyword", keyword);

            logEvent(instance, builder);
        }

        /**
         * Tap on the read_later entry of the library screen.
         */
        public static void trackReadLater() {
            logEvent(instance, new EventBuilder("tap_library")
                    .put("screen", "library")
                    .put("tap_target", "read_later"));
        }

        /**
         * Logs the add_tab target in the tab editor with fixed values.
         */
        public static void trackAddTabClick() {
            logEvent(instance, new EventBuilder("tap_library")
                    .put("screen", "edit_tab")
                    .put("tap_target", "add_tab"));
        }

        /**
         * Tap on the add button of one tab in the tab editor.
         */
        public static void trackAddTabButton(@NotNull String tab) {
            logEvent(instance, new EventBuilder("tap_library")
                    .put("screen", "edit_tab")
                    .put("tap_target", "add_tab_button")
                    .put("tab", tab));
        }

        /**
         * Same event as trackAddTabButton, plus the keyword key.
         */
        public static void trackEditTabKeyword(int customTab, @NotNull String keyword, @NotNull String tab) {
            logEvent(instance, new EventBuilder("tap_library")
                    .put("screen", "edit_tab")
                    .put("tap_target", "add_tab_button")
                    .put("tab", tab)
                    .put("keyword", keyword));
        }

        /**
         * A null position is sent as the text null. keyword_id and keyword are optional.
         */
        public static void trackArticleListKeywordIcon(@Nullable Integer keywordId, @Nullable String keyword,
                @Nullable Integer position) {
            EventBuilder builder = new EventBuilder("tap_follow")
                    .put("screen", "follow")
                    .put("tap_target", "article_list_keyword_icon")
                    .put("position", String.valueOf(position));

            if (keywordId != null) builder.put("keyword_id", String.valueOf(keywordId));
            if (keyword != null) builder.put("keyword", keyword);

            logEvent(instance, builder);
        }

        /**
         * Keyword icon on the follow screen; the keyword keys are added only when not null.
         */
        public static void trackFollowKeywordIcon(@Nullable Integer keywordId, @Nullable String keyword,
                int position) {
            EventBuilder builder = new EventBuilder("tap_follow")
                    .put("screen", "follow")
                    .put("tap_target", "keyword_icon")
                    .put("position", String.valueOf(position));

            if (keywordId != null) builder.put("keyword_id", String.valueOf(keywordId));
            if (keyword != null) builder.put("keyword", keyword);

            logEvent(instance, builder);
        }

        /**
         * position is the only value always sent; every other key is added only when not null.
         */
        public static void trackFollowArticle(@Nullable Integer articleId, @Nullable String blogArticleTitle,
                @Nullable Integer venderId, @Nullable String venderName, @Nullable Integer categoryId,
                @Nullable Integer keywordId, @Nullable String keyword, int position) {
            EventBuilder builder = new EventBuilder("tap_follow")
                    .put("screen", "follow")
                    .put("tap_target", "article")
                    .put("position", String.valueOf(position));

            if (articleId != null) builder.put("article_id", String.valueOf(articleId));
            if (blogArticleTitle != null) builder.put("blog_article_title", blogArticleTitle);
            if (venderId != null) builder.put("vender_id", String.valueOf(venderId));
            if (venderName != null) builder.put("vender_name", venderName);
            if (categoryId != null) builder.put("category_id", String.valueOf(categoryId));
            if (keywordId != null) builder.put("keyword_id", String.valueOf(keywordId));
            if (keyword != null) builder.put("keyword", keyword);

            logEvent(instance, builder);
        }

        /**
         * Blog icon on the follow screen, with optional blog keys.
         */
        public static void trackFollowBlogIcon(@Nullable Integer blogId, @Nullable String blogTitle,
                int position) {
            EventBuilder builder = new EventBuilder("tap_follow")
                    .put("screen", "follow")
                    .put("tap_target", "blog_icon")
                    .put("position", String.valueOf(position));

            if (blogId != null) builder.put("blog_id", String.valueOf(blogId));
            if (blogTitle != null) builder.put("blog_title", blogTitle);

            logEvent(instance, builder);
        }

        /**
         * Follow button on the blog article list; both blog keys are optional.
         */
        public static void trackBlogFollowButton(@Nullable Integer blogId, @Nullable String blogTitle) {
            EventBuilder builder = new EventBuilder("tap_blog")
                    .put("screen", "blog_article_list")
                    .put("tap_target", "follow_bloger_button");

            if (blogId != null) builder.put("blog_id", String.valueOf(blogId));
            if (blogTitle != null) builder.put("blog_title", blogTitle);

            logEvent(instance, builder);
        }

        /**
         * isPush picks tap_push_list or tap_home as the event name; every key is always sent, and
         * the vender fields are empty strings without a vender.
         */
        public static void trackRegularNoticeArticle(boolean isPush, @NotNull Article item, int position,
                int tabIndex, int topicId, @Nullable Vender vender, @Nullable String specificType,
                int noticeId, @NotNull String noticeType) {
            EventBuilder builder = new EventBuilder(isPush ? "tap_push_list" : "tap_home")
                    .put("screen", "regularly_notification")
                    .put("article_id", String.valueOf(item.getId()))
                    .put("tap_target", "article")
                    .put("position", String.valueOf(position))
                    .put("article_type", "article")
                    .put("specific_type", specificType == null || specificType.length() <= 0 ? "none" : specificType)
                    .put("vender_id", vender != null ? String.valueOf(vender.getId()) : "")
                    .put("vender_name", vender != null && vender.getName() != null ? vender.getName() : "")
                    .put("category_id", String.valueOf(item.getCategoryId()))
                    .put("tab_index", String.valueOf(tabIndex))
                    .put("topic_id", String.valueOf(topicId))
                    .put("notice_id", String.valueOf(noticeId))
                    .put("notice_type", noticeType);

            logEvent(instance, builder);
        }

        /**
         * Feature twin of trackRegularNoticeArticle, with article_type feature.
         */
        public static void trackRegularNoticeFeature(boolean isPush, @NotNull Feature item, int position,
                int tabIndex, int topicId, @Nullable Vender vender, @Nullable String specificType,
                int noticeId, @NotNull String noticeType) {
            EventBuilder builder = new EventBuilder(isPush ? "tap_push_list" : "tap_home")
                    .put("screen", "regularly_notification")
                    .put("article_id", String.valueOf(item.getId()))
                    .put("tap_target", "article")
                    .put("position", String.valueOf(position))
                    .put("article_type", "feature")
                    .put("specific_type", specificType == null || specificType.length() <= 0 ? "none" : specificType)
                    .put("vender_id", vender != null ? String.valueOf(vender.getId()) : "")
                    .put("vender_name", vender != null && vender.getName() != null ? vender.getName() : "")
                    .put("category_id", String.valueOf(item.getCategoryId()))
                    .put("tab_index", String.valueOf(tabIndex))
                    .put("topic_id", String.valueOf(topicId))
                    .put("notice_id", String.valueOf(noticeId))
                    .put("notice_type", noticeType);

            logEvent(instance, builder);
        }

        /**
         * Same rules as the regular-notice trackers, under the keyword_notification screen and
         * with keyword always sent.
         */
        public static void trackKeywordNoticeArticle(boolean isPush, @NotNull Article item, int position,
                int topicId, @Nullable Vender vender, @Nullable String specificType, int noticeId,
                @NotNull String noticeType, int tabIndex, @NotNull String keyword) {
            EventBuilder builder = new EventBuilder(isPush ? "tap_push_list" : "tap_home")
                    .put("screen", "keyword_notification")
                    .put("article_id", String.valueOf(item.getId()))
                    .put("tap_target", "article")
                    .put("position", String.valueOf(position))
                    .put("article_type", "article")
                    .put("specific_type", specificType == null || specificType.length() <= 0 ? "none" : specificType)
                    .put("vender_id", vender != null ? String.valueOf(vender.getId()) : "")
                    .put("vender_name", vender != null && vender.getName() != null ? vender.getName() : "")
                    .put("category_id", String.valueOf(item.getCategoryId()))
                    .put("topic_id", String.valueOf(topicId))
                    .put("notice_id", String.valueOf(noticeId))
                    .put("notice_type", noticeType)
                    .put("keyword", keyword);

            logEvent(instance, builder);
        }

        /**
         * Feature twin of trackKeywordNoticeArticle.
         */
        public static void trackKeywordNoticeFeature(boolean isPush, @NotNull Feature item, int position,
                int topicId, @Nullable Vender vender, @Nullable String specificType, int noticeId,
                @NotNull String noticeType, int tabIndex, @NotNull String keyword) {
            EventBuilder builder = new EventBuilder(isPush ? "tap_push_list" : "tap_home")
                    .put("screen", "keyword_notification")
                    .put("article_id", String.valueOf(item.getId()))
                    .put("tap_target", "article")
                    .put("position", String.valueOf(position))
                    .put("article_type", "feature")
                    .put("specific_type", specificType == null || specificType.length() <= 0 ? "none" : specificType)
                    .put("vender_id", vender != null ? String.valueOf(vender.getId()) : "")
                    .put("vender_name", vender != null && vender.getName() != null ? vender.getName() : "")
                    .put("category_id", String.valueOf(item.getCategoryId()))
                    .put("topic_id", String.valueOf(topicId))
                    .put("notice_id", String.valueOf(noticeId))
                    .put("notice_type", noticeType)
                    .put("keyword", keyword);

            logEvent(instance, builder);
        }

        /**
         * Keyword icon on the follow_list screen; the keyword keys are optional.
         */
        public static void trackFollowListKeywordIcon(@Nullable Integer keywordId, @Nullable String keyword,
                int position) {
            EventBuilder builder = new EventBuilder("tap_follow")
                    .put("screen", "follow_list")
                    .put("tap_target", "keyword_icon")
                    .put("position", String.valueOf(position));

            if (keywordId != null) builder.put("keyword_id", String.valueOf(keywordId));
            if (keyword != null) builder.put("keyword", keyword);

            logEvent(instance, builder);
        }

        /**
         * null and empty category_type both give specific_type none; position is always sent.
         */
        public static void logArticleTap(@NotNull Article param, int position, @Nullable String category_type) {
            EventBuilder builder = new EventBuilder("tap_article");
            builder.put("screen", "article");
            builder.put("tap_target", "article");
            builder.put("article_id", String.valueOf(param.getId()));
            builder.put("article_type", "article");
            if (category_type == null || category_type.length() <= 0) {
                builder.put("specific_type", "none");
            } else {
                builder.put("specific_type", category_type);
            }
            builder.put("position", String.valueOf(position));
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs the back tap on an article. The vender keys come only from the article's own vender
         * and are empty strings when it or its field is null.
         */
        public static void logArticleBack(@NotNull Article param, @Nullable String category_type) {
            EventBuilder builder = new EventBuilder("tap_article");
            builder.put("screen", "article");
            builder.put("tap_target", "back");
            builder.put("article_id", String.valueOf(param.getId()));
            builder.put("article_type", "article");
            if (category_type == null || category_type.length() <= 0) {
                builder.put("specific_type", "none");
            } else {
                builder.put("specific_type", category_type);
            }
            builder.put("topic_id", String.valueOf(param.getTopicCategoryId()));
            Vender vender = param.getVender();
            String venderIdText;
            if ((vender != null ? vender.getId() : null) != null) {
                Vender vender1 = param.getVender();
                venderIdText = String.valueOf(vender1 != null ? vender1.getId() : null);
            } else {
                venderIdText = "";
            }
            builder.put("vender_id", venderIdText);
            String venderName = "";
            Vender vender2 = param.getVender();
            if ((vender2 != null ? vender2.getName() : null) != null) {
                Vender vender3 = param.getVender();
                if (vender3 != null) {
                    String name = vender3.getName();
                    if (name != null) {
                        venderName = name;
                    }
                }
            }
            builder.put("vender_name", venderName);
            builder.put("category_id", String.valueOf(param.getCategoryId()));
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public static void logAddFavorite(@NotNull Article param, @Nullable String category_type, @Nullable Vender vender) {
            EventBuilder builder = new EventBuilder("tap_article");
            builder.put("screen", "article");
            builder.put("tap_target", "add_favorite");
            builder.put("article_id", String.valueOf(param.getId()));
            // article_type comes from the key_article resource here, while logDeleteFavorite
            // writes the literal article.
            builder.put("article_type", AppResources.INSTANCE.getString(R.string.key_article));
            if (category_type == null || category_type.length() <= 0) {
                builder.put("specific_type", "none");
            } else {
                builder.put("specific_type", category_type);
            }
            // The passed vender wins; otherwise the article's own vender is used.
            Integer id = vender != null ? vender.getId() : null;
            String venderIdText;
            // The id and the name each decide their source on their own. For example, a vender
            // with a null id and the name X logs the article's vender id together with the name X.
            if (id != null) {
                venderIdText = String.valueOf(vender.getId());
            } else {
                Vender vender2 = param.getVender();
                if ((vender2 != null ? vender2.getId() : null) == null) {
                    venderIdText = "";
                } else {
                    Vender vender3 = param.getVender();
                    venderIdText = String.valueOf(vender3 != null ? vender3.getId() : null);
                }
            }
            builder.put("vender_id", venderIdText);
            String venderName = "";
            if ((vender != null ? vender.getName() : null) != null) {
                String name = vender.getName();
                if (name != null) {
                    venderName = name;
                }
            } else {
                Vender vender2 = param.getVender();
                if ((vender2 != null ? vender2.getName() : null) != null) {
                    Vender vender3 = param.getVender();
                    if (vender3 != null) {
                        String name = vender3.getName();
                        if (name != null) {
                            venderName = name;
                        }
                    }
                }
            }
            builder.put("vender_name", venderName);
            builder.put("category_id", String.valueOf(param.getCategoryId()));
            builder.put("topic_id", String.valueOf(param.getTopicCategoryId()));
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public static void logDeleteFavorite(@NotNull Article param, @Nullable String category_type, @Nullable Vender vender) {
            EventBuilder builder = new EventBuilder("tap_article");
            builder.put("screen", "article");
            builder.put("tap_target", "delete_favorite");
            builder.put("article_id", String.valueOf(param.getId()));
            builder.put("article_type", "article");
            if (category_type == null || category_type.length() <= 0) {
                builder.put("specific_type", "none");
            } else {
                builder.put("specific_type", category_type);
            }
            // The passed vender wins; otherwise the article's own vender is used.
            Integer id = vender != null ? vender.getId() : null;
            String venderIdText;
            if (id != null) {
                venderIdText = String.valueOf(vender.getId());
            } else {
                Vender vender2 = param.getVender();
                if ((vender2 != null ? vender2.getId() : null) == null) {
                    venderIdText = "";
                } else {
                    Vender vender3 = param.getVender();
                    venderIdText = String.valueOf(vender3 != null ? vender3.getId() : null);
                }
            }
            builder.put("vender_id", venderIdText);
            String venderName = "";
            if ((vender != null ? vender.getName() : null) != null) {
                String name = vender.getName();
                if (name != null) {
                    venderName = name;
                }
            } else {
                Vender vender2 = param.getVender();
                if ((vender2 != null ? vender2.getName() : null) != null) {
                    Vender vender3 = param.getVender();
                    if (vender3 != null) {
                        String name = vender3.getName();
                        if (name != null) {
                            venderName = name;
                        }
                    }
                }
            }
            builder.put("vender_name", venderName);
            builder.put("category_id", String.valueOf(param.getCategoryId()));
            builder.put("topic_id", String.valueOf(param.getTopicCategoryId()));
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Event name and screen follow type, as in trackFollowKeyword, with keyword_button as the
         * target and no section.
         */
        public static void logKeywordButton(@NotNull Keyword param, @NotNull ScreenType type) {
            EventBuilder builder = new EventBuilder(tapEventName(type));
            builder.put("screen", screenName(type));
            builder.put("tap_target", "keyword_button");
            builder.put("keyword", param.getKeyword());
            builder.put("keyword_id", String.valueOf(param.getKeywordId()));
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * The article id comes from the article, else from the feature. It is an empty string when
         * neither exists or when param is null.
         */
        public static void logStoryArticleTap(@Nullable Story story, @Nullable ArticlesNew param) {
            Article article = param != null ? param.getArticle() : null;
            String re;
            if (article != null) {
                re = String.valueOf(article.getId());
            } else if (param != null) {
                Feature feature = param.getFeature();
                re = feature != null ? String.valueOf(feature.getId()) : null;
            } else {
                re = null;
            }
            EventBuilder builder = new EventBuilder("tap_story");
            builder.put("screen", "story_article");
            builder.put("tap_target", "story_article");
            builder.put("story_id", story != null ? String.valueOf(story.getId()) : "");
            String storyType = story != null ? story.getType() : null;
            builder.put("story_type", storyType != null ? storyType : "");
            builder.put("article_id", re != null ? re : "");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Nothing is logged when param is null.
         */
        public static void logReadLater(@Nullable Story story, @Nullable Integer summary_index, @Nullable ArticlesNew param, @Nullable Vender vender, boolean added) {
            if (param != null) {
                // added true logs delete_read_later and false logs add_read_later.
                String tap_target = added ? "delete_read_later" : "add_read_later";
                Article article = param.getArticle();
                String articleId;
                if (article != null) {
                    articleId = String.valueOf(article.getId());
                } else {
                    Feature feature = param.getFeature();
                    articleId = feature != null ? String.valueOf(feature.getId()) : null;
                }
                String article_type = param.getArticle() != null ? "article" : "feature";
                Integer categoryId = null;
                Article article1 = param.getArticle();
                Integer articleCategoryId;
                // The article's category id is used when it is not null; otherwise the feature's
                // is used. For example, an article with a null category id and a feature with 3
                // gives 3.
                if (article1 != null && (articleCategoryId = article1.getCategoryId()) != null) {
                    categoryId = articleCategoryId;
                } else {
                    Feature feature = param.getFeature();
                    if (feature != null) {
                        categoryId = feature.getCategoryId();
                    }
                }
                EventBuilder eb = new EventBuilder("tap_story");
                eb.put("screen", "story_article");
                eb.put("tap_target", tap_target);
                eb.put("story_id", story != null ? String.valueOf(story.getId()) : "");
                String storyType = story != null ? story.getType() : null;
                eb.put("story_type", storyType != null ? storyType : "");
                eb.put("article_id", articleId != null ? articleId : "");
                // param.getIndex() is always sent as article_index.
                eb.put("article_index", String.valueOf(param.getIndex()));
                eb.put("article_type", article_type);
                Integer venderId = vender != null ? vender.getId() : null;
                eb.put("vender_id", venderId != null ? venderId.toString() : "");
                String venderName = vender != null ? vender.getName() : null;
                eb.put("vender_name", venderName != null ? venderName : "");
                eb.put("category_id", categoryId != null ? String.valueOf(categoryId) : "");
                eb.put("summary_index", summary_index != null ? String.valueOf(summary_index) : "");
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, eb);
            }
        }

        /**
         * cover picks the story_cover screen; otherwise the screen is story_article.
         */
        public static void logStoryClose(boolean cover) {
            EventBuilder builder = new EventBuilder("tap_story");
            builder.put("screen", cover ? "story_cover" : "story_article");
            builder.put("tap_target", "close_button");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Feature twin of logArticleTap, with article_type feature.
         */
        public static void logFeatureTap(@NotNull Feature param, int position, @Nullable String category_type) {
            EventBuilder builder = new EventBuilder("tap_article");
            builder.put("screen", "article");
            builder.put("tap_target", "article");
            builder.put("article_id", String.valueOf(param.getId()));
            builder.put("article_type", "feature");
            if (category_type == null || category_type.length() <= 0) {
                builder.put("specific_type", "none");
            } else {
                builder.put("specific_type", category_type);
            }
            builder.put("position", String.valueOf(position));
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Forwards to trackTapEvent with tap_home. article becomes isAdd, article_index tabIndex,
         * summary_index position and title_disclosed keyword.
         */
        public static void logHomeTap(boolean article, @NotNull String tab, int article_index, int summary_index, @Nullable String specific_type, @Nullable Article param, @Nullable Feature feature, @Nullable Vender vender, @Nullable String title_disclosed, @Nullable Integer category_id) {
            trackTapEvent("tap_home", article, tab, article_index, summary_index, specific_type, param, feature, vender, title_disclosed, category_id);
        }

        /**
         * Same forwarding as logHomeTap with the tap_library event.
         */
        public static void logLibraryTap(boolean article, @NotNull String tab, @Nullable Integer index, int summary_index, @Nullable String specific_type, @Nullable Article param, @Nullable Feature feature, @Nullable Vender vender, @Nullable String title_disclosed, @Nullable Integer category_id) {
            trackTapEvent("tap_library", article, tab, index, summary_index, specific_type, param, feature, vender, title_disclosed, category_id);
        }

        /**
         * Same forwarding with the tap_search event; title is the Article argument.
         */
        public static void logSearchTap(boolean article, @NotNull String tab, @Nullable Integer article_index, int summary_index, @Nullable String specific_type, @Nullable Article title, @Nullable Feature feature, @Nullable Vender vender, @Nullable String keyword, @Nullable Integer category_id) {
            trackTapEvent("tap_search", article, tab, article_index, summary_index, specific_type, title, feature, vender, keyword, category_id);
        }

        /**
         * A null position is sent as an empty string, and the vender keys are empty without a
         * vender. There is no fallback to the article's own vender.
         */
        public static void logReportArticle(@NotNull Article item, @Nullable Integer position, @Nullable String type, @Nullable String keyword, @Nullable Vender vender) {
            EventBuilder builder = new EventBuilder("tap_report");
            builder.put("screen", "report_furtherinfo");
            builder.put("tap_target", "article");
            builder.put("position", position != null ? position.toString() : "");
            builder.put("specific_type", type != null && type.length() > 0 ? type : "none");
            builder.put("article_id", String.valueOf(item.getId()));
            builder.put("vender_id", (vender != null ? vender.getId() : null) != null ? String.valueOf(vender != null ? vender.getId() : null) : "");
            builder.put("vender_name", (vender != null ? vender.getName() : null) != null ? vender != null ? vender.getName() : null : "");
            builder.put("category_id", String.valueOf(item.getCategoryId()));
            if (keyword != null) {
                builder.put("keyword", keyword);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Feature twin of logReportArticle with the same rules.
         */
        public static void logReportFeature(@NotNull Feature item, @Nullable Integer position, @Nullable String type, @Nullable String keyword, @Nullable Vender vender) {
            EventBuilder builder = new EventBuilder("tap_report");
            builder.put("screen", "report_furtherinfo");
            builder.put("tap_target", "article");
            builder.put("position", position != null ? position.toString() : "");
            builder.put("specific_type", type != null && type.length() > 0 ? type : "none");
            builder.put("article_id", String.valueOf(item.getId()));
            builder.put("vender_id", (vender != null ? vender.getId() : null) != null ? String.valueOf(vender != null ? vender.getId() : null) : "");
            builder.put("vender_name", (vender != null ? vender.getName() : null) != null ? vender != null ? vender.getName() : null : "");
            builder.put("category_id", String.valueOf(item.getCategoryId()));
            if (keyword != null) {
                builder.put("keyword", keyword);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * delete true logs unfollow_keyword_button and false logs follow_keyword_button; a null
         * position is sent as the text null.
         */
        public static void logFollowListKeyword(@Nullable Integer keyword_id, @Nullable String keyword, @Nullable Integer position, boolean delete) {
            EventBuilder builder;
            if (delete) {
                builder = new EventBuilder("tap_follow");
                builder.put("screen", "follow_list");
                builder.put("tap_target", "unfollow_keyword_button");
                builder.put("position", String.valueOf(position));
                if (keyword_id != null) {
                    builder.put("keyword_id", String.valueOf(keyword_id));
                }
                if (keyword != null) {
                    builder.put("keyword", keyword);
                }
            } else {
                builder = new EventBuilder("tap_follow");
                builder.put("screen", "follow_list");
                builder.put("tap_target", "follow_keyword_button");
                builder.put("position", String.valueOf(position));
                if (keyword_id != null) {
                    builder.put("keyword_id", String.valueOf(keyword_id));
                }
                if (keyword != null) {
                    builder.put("keyword", keyword);
                }
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Both keyword keys are optional.
         */
        public static void logFollowDefaultKeyword(@Nullable Integer keyword_id, @Nullable String keyword) {
            EventBuilder builder = new EventBuilder("tap_follow");
            builder.put("screen", "follow_default");
            builder.put("tap_target", "follow_keyword_button");
            if (keyword_id != null) {
                builder.put("keyword_id", String.valueOf(keyword_id));
            }
            if (keyword != null) {
                builder.put("keyword", keyword);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Unfollow twin of logFollowDefaultKeyword.
         */
        public static void logUnfollowDefaultKeyword(@Nullable Integer keyword_id, @Nullable String keyword) {
            EventBuilder builder = new EventBuilder("tap_follow");
            builder.put("screen", "follow_default");
            builder.put("tap_target", "unfollow_keyword_button");
            if (keyword_id != null) {
                builder.put("keyword_id", String.valueOf(keyword_id));
            }
            if (keyword != null) {
                builder.put("keyword", keyword);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * following true logs unfollow_bloger_button and false logs follow_bloger_button;
         * blog_title is always sent.
         */
        public static void logBlogFollow(@Nullable Integer blog_id, @NotNull String blogTitle, boolean following) {
            EventBuilder builder = new EventBuilder("tap_search");
            builder.put("screen", "search");
            if (following) {
                builder.put("tap_target", "unfollow_bloger_button");
                builder.put("blog_title", blogTitle);
                if (blog_id != null) {
                    builder.put("blog_id", blog_id.toString());
                }
            } else {
                builder.put("tap_target", "follow_bloger_button");
                builder.put("blog_title", blogTitle);
                if (blog_id != null) {
                    builder.put("blog_id", blog_id.toString());
                }
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Takes the notice id as a string, while trackNotificationTap takes an int; both send the
         * same keys.
         */
        public static void logNoticeTap(@NotNull String noticeId, @NotNull String noticeType, int position) {
            EventBuilder builder = new EventBuilder("tap_notification");
            builder.put("screen", "notification");
            builder.put("tap_target", "notice");
            builder.put("notice_id", noticeId);
            builder.put("notice_type", noticeType);
            builder.put("position", String.valueOf(position));
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs the notice filter chosen on the notification screen.
         */
        public static void logNoticeFilterTap(@NotNull String noticeType) {
            EventBuilder builder = new EventBuilder("tap_notification");
            builder.put("screen", "notification");
            builder.put("tap_target", "notice_filter");
            builder.put("notice_filter_type", noticeType);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Tap on the history entry of the library screen.
         */
        public static void logHistoryTap() {
            EventBuilder builder = new EventBuilder("tap_library");
            builder.put("screen", "library");
            builder.put("tap_target", "history");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Tap on the agreement entry of the setting screen.
         */
        public static void logAgreementTap() {
            EventBuilder builder = new EventBuilder("tap_library");
            builder.put("screen", "setting");
            builder.put("tap_target", "agreement");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * The review answer of the review dialog.
         */
        public static void logReviewDialog() {
            EventBuilder builder = new EventBuilder("tap_dialog");
            builder.put("screen", "review_request");
            builder.put("tap_target", "review");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs the chosen area name on the weather setting screen.
         */
        public static void logWeatherArea(@NotNull String name) {
            EventBuilder builder = new EventBuilder("tap_weather");
            builder.put("screen", "weather_setting");
            builder.put("tap_target", "area");
            builder.put("area_name", name);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs a tap on a history entry with its id, position and type.
         */
        public static void logHistoryArticle(int articleId, int position, @NotNull String articleType) {
            EventBuilder builder = new EventBuilder("tap_library");
            builder.put("screen", "history");
            builder.put("article_id", String.valueOf(articleId));
            builder.put("tap_target", "article");
            builder.put("position", String.valueOf(position));
            builder.put("article_type", articleType);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs an article share. A null article makes article_id, category_id and topic_id the
         * text null. A passed vender wins over the article's vender, with id and name decided on
         * their own.
         */
        public static void tapArticleShare(@Nullable Article article, @Nullable String specificType, @Nullable Vender intentVender) {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_article");
            builder.put("screen", "article");
            builder.put("tap_target", "share");
            builder.put("article_id", String.valueOf(article != null ? Integer.valueOf(article.getId()) : null));
            builder.put("article_type", "article");
            String specific = "none";
            if (specificType != null && specificType.length() > 0) {
                specific = specificType;
            }

            builder.put("specific_type", specific);
            String venderName = "";
            String venderId;
            // The vender passed in wins over the article's own vender
            if (intentVender != null && intentVender.getId() != null) {
                venderId = String.valueOf(intentVender.getId());
            } else if (article != null && article.getVender() != null && article.getVender().getId() != null) {
                Vender articleVender = article.getVender();
                venderId = String.valueOf(articleVender != null ? articleVender.getId() : null);
            } else {
                venderId = "";
            }

            builder.put("vender_id", venderId);
            if (intentVender != null && intentVender.getName() != null) {
                String name = intentVender.getName();
                if (name != null) {
                    venderName = name;
                }
            } else if (article != null && article.getVender() != null && article.getVender().getName() != null) {
                Vender articleVender = article.getVender();
                if (articleVender != null) {
                    String name = articleVender.getName();
                    if (name != null) {
                        venderName = name;
                    }
                }
            }

            builder.put("vender_name", venderName);
            builder.put("category_id", String.valueOf(article != null ? article.getCategoryId() : null));
            builder.put("topic_id", String.valueOf(article != null ? article.getTopicCategoryId() : null));
            logEvent(logger, builder);
        }

        /**
         * Logs a tap on an article in a home list. position is always logged, and an A/B pattern
         * from LogUtils is attached under ab_testing.
         */
        public static void tapHomeArticle(@NotNull Article item, int position, @NotNull String screenName, int tabIndex, int tabId, @Nullable Vender vender, @Nullable String specificType) {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_home");
            builder.put("screen", screenName);
            builder.put("article_id", String.valueOf(item.getId()));
            builder.put("tap_target", "article");
            builder.put("position", String.valueOf(position));
            builder.put("article_type", "article");
            String specific = "none";
            if (specificType != null && specificType.length() > 0) {
                specific = specificType;
            }
            builder.put("specific_type", specific);
            // vender_id is an empty string without a vender; the name is empty when the vender or
            // its name is null.
            builder.put("vender_id", vender != null ? String.valueOf(vender.getId()) : "");
            String venderName = "";
            if (vender != null) {
                String name = vender.getName();
                if (name != null) {
                    venderName = name;
                }
            }
            builder.put("vender_name", venderName);
            builder.put("tab_index", String.valueOf(tabIndex));
            // topic_id takes the tabId argument, not the article's own topic.
            builder.put("topic_id", String.valueOf(tabId));
            builder.put("ab_testing", LogUtils.INSTANCE.getAbTestPatternJson());
            logEvent(logger, builder);
        }

        /**
         * Logs a carousel tap. position, pv_count, tweet_count and rank are each added only when
         * not null; all other keys are always present.
         */
        public static void tapCarouselArticle(
                @NotNull Article item, @Nullable Integer position,
                @NotNull String screenName, int tabIndex, int tabId,
                @Nullable Vender vender, @Nullable String specificType,
                @Nullable Integer pvCount, @Nullable Integer tweetCount,
                @Nullable Integer rank) {
            EventBuilder builder = new EventBuilder("tap_home");
            builder.put("screen", screenName);
            builder.put("article_id", String.valueOf(item.getId()));
            builder.put("tap_target", "carousel");
            builder.put("article_type", "article");
            String specific = "none";
            if (specificType != null && specificType.length() > 0) {
                specific = specificType;
            }
            builder.put("specific_type", specific);
            builder.put("vender_id", vender != null ? String.valueOf(vender.getId()) : "");
            String venderName = "";
            if (vender != null) {
                String name = vender.getName();
                if (name != null) {
                    venderName = name;
                }
            }
            builder.put("vender_name", venderName);
            builder.put("category_id", String.valueOf(item.getCategoryId()));
            builder.put("tab_index", String.valueOf(tabIndex));
            builder.put("topic_id", String.valueOf(tabId));
            if (position != null) {
                builder.put("position", String.valueOf(position.intValue()));
            }
            if (pvCount != null) {
                builder.put("pv_count", String.valueOf(pvCount.intValue()));
            }
            if (tweetCount != null) {
                builder.put("tweet_count", String.valueOf(tweetCount.intValue()));
            }
            if (rank != null) {
                builder.put("rank", String.valueOf(rank.intValue()));
            }
            logEvent(instance, builder);
        }

        /**
         * Feature twin of tapCarouselArticle with article_type feature.
         */
        public static void tapCarouselFeature(@NotNull Feature item, @Nullable Integer position, @NotNull String screenName, int tabIndex, int tabId, @Nullable Vender vender, @Nullable String specificType, @Nullable Integer pvCount, @Nullable Integer tweetCount, @Nullable Integer rank) {
            EventBuilder builder = new EventBuilder("tap_home");
            builder.put("screen", screenName);
            builder.put("article_id", String.valueOf(item.getId()));
            builder.put("tap_target", "carousel");
            builder.put("article_type", "feature");
            String specific = "none";
            if (specificType != null && specificType.length() > 0) {
                specific = specificType;
            }

            builder.put("specific_type", specific);
            builder.put("vender_id", vender != null ? String.valueOf(vender.getId()) : "");
            String venderName = "";
            if (vender != null) {
                String name = vender.getName();
                if (name != null) {
                    venderName = name;
                }
            }

            builder.put("vender_name", venderName);
            builder.put("category_id", String.valueOf(item.getCategoryId()));
            builder.put("tab_index", String.valueOf(tabIndex));
            builder.put("topic_id", String.valueOf(tabId));
            if (position != null) {
                builder.put("position", String.valueOf(position.intValue()));
            }

            if (pvCount != null) {
                builder.put("pv_count", String.valueOf(pvCount.intValue()));
            }

            if (tweetCount != null) {
                builder.put("tweet_count", String.valueOf(tweetCount.intValue()));
            }

            if (rank != null) {
                builder.put("rank", String.valueOf(rank.intValue()));
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logs the edit-tab button on the home screen.
         */
        public static void tapEditTabButton() {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_home");
            builder.put("screen", "home");
            builder.put("tap_target", "edit_tab_button");
            logEvent(logger, builder);
        }

        /**
         * The screen comes from the screen_name_topics_keyword resource. tab_index holds the
         * topicId argument, while topic_id is the article's own topic.
         */
        public static void tapTopicsKeywordArticle(@NotNull Article article, int articlePosition, int topicId, @Nullable Vender vender, @Nullable String articleType, @NotNull String topicTitle, int topicPosition) {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_home");
            builder.put("screen", AppResources.INSTANCE.getString(R.string.screen_name_topics_keyword));
            builder.put("tab_index", String.valueOf(topicId));
            builder.put("tap_target", "article");
            builder.put("article_id", String.valueOf(article.getId()));
            builder.put("position", String.valueOf(articlePosition));
            builder.put("article_type", "article");
            String specific = "none";
            if (articleType != null && articleType.length() > 0) {
                specific = articleType;
            }

            builder.put("specific_type", specific);
            builder.put("topic_id", String.valueOf(article.getTopicCategoryId()));
            builder.put("category_id", String.valueOf(article.getCategoryId()));
            builder.put("vender_id", vender != null ? String.valueOf(vender.getId()) : "");
            String venderName = "";
            if (vender != null) {
                String name = vender.getName();
                if (name != null) {
                    venderName = name;
                }
            }

            builder.put("vender_name", venderName);
            builder.put("theme", topicTitle);
            builder.put("theme_position", String.valueOf(topicPosition));
            logEvent(logger, builder);
        }

        /**
         * Same keys as tapTopicsKeywordArticle, read from the feature; article_type is sent as
         * article here too.
         */
        public static void tapTopicsKeywordFeature(@NotNull Feature feature, int articlePosition, int topicId, @Nullable Vender vender, @Nullable String articleType, @NotNull String topicTitle, int topicPosition) {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_home");
            builder.put("screen", AppResources.INSTANCE.getString(R.string.screen_name_topics_keyword));
            builder.put("tab_index", String.valueOf(topicId));
            builder.put("tap_target", "article");
            builder.put("article_id", String.valueOf(feature.getId()));
            builder.put("position", String.valueOf(articlePosition));
            builder.put("article_type", "article");
            String specific = "none";
            if (articleType != null && articleType.length() > 0) {
                specific = articleType;
            }

            builder.put("specific_type", specific);
            builder.put("topic_id", String.valueOf(feature.getTopicCategoryId()));
            builder.put("category_id", String.valueOf(feature.getCategoryId()));
            builder.put("vender_id", vender != null ? String.valueOf(vender.getId()) : "");
            String venderName = "";
            if (vender != null) {
                String name = vender.getName();
                if (name != null) {
                    venderName = name;
                }
            }

            builder.put("vender_name", venderName);
            builder.put("theme", topicTitle);
            builder.put("theme_position", String.valueOf(topicPosition));
            logEvent(logger, builder);
        }

        /**
         * position is sent as section. Every key beyond the screen and tap target is optional.
         */
        public static void tapFollowBlog(@Nullable Integer position, @Nullable Integer blogId, @Nullable String title) {
            EventBuilder builder = new EventBuilder("tap_home");
            builder.put("screen", "follow");
            builder.put("tap_target", "follow_bloger_button");
            if (position != null) {
                builder.put("section", String.valueOf(position.intValue()));
            }

            if (blogId != null) {
                builder.put("blog_id", String.valueOf(blogId.intValue()));
            }

            if (title != null) {
                builder.put("blog_title", title);
            }

            logEvent(instance, builder);
        }

        /**
         * An Integer's toString is never null, so only a null position gives an empty position
         * value.
         */
        public static void tapSearchBlog(@Nullable Integer blogId, @Nullable String blogTitle, @Nullable Integer position) {
            EventBuilder builder = new EventBuilder("tap_search");
            builder.put("screen", "search_result_blog_list");
            builder.put("tap_target", "blog");
            String positionText;
            if (position == null || (positionText = position.toString()) == null) {
                positionText = "";
            }
            builder.put("position", positionText);
            if (blogId != null) {
                builder.put("blog_id", blogId.toString());
            }

            if (blogTitle != null) {
                builder.put("blog_title", blogTitle);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * isUnfollowTap true logs unfollow_bloger_button and false logs follow_bloger_button.
         */
        public static void tapSearchBlogFollow(int blogId, @NotNull String blogTitle, boolean isUnfollowTap) {
            EventBuilder builder = new EventBuilder("tap_search");
            builder.put("screen", "search_result_blog_list");
            builder.put("tap_target", isUnfollowTap ? "unfollow_bloger_button" : "follow_bloger_button");
            builder.put("blog_id", String.valueOf(blogId));
            builder.put("blog_title", blogTitle);
            logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Same as tapSearchBlog but under the search screen.
         */
        public static void tapSearchBlogFromSearch(@Nullable Integer blogId, @Nullable String blogTitle, @Nullable Integer position) {
            EventBuilder builder = new EventBuilder("tap_search");
            builder.put("screen", "search");
            builder.put("tap_target", "blog");
            String positionText;
            if (position == null || (positionText = position.toString()) == null) {
                positionText = "";
            }
            builder.put("position", positionText);
            if (blogId != null) {
                builder.put("blog_id", blogId.toString());
            }

            if (blogTitle != null) {
                builder.put("blog_title", blogTitle);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * A null story gives empty story_id and story_type.
         */
        public static void tapStoryCover(@Nullable Story story) {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_story");
            builder.put("screen", "story_cover");
            builder.put("tap_target", "story_cover");
            String storyType = "";
            String storyId;
            if (story == null || (storyId = String.valueOf(story.getId())) == null) {
                storyId = "";
            }
            builder.put("story_id", storyId);
            if (story != null) {
                String type = story.getType();
                if (type != null) {
                    storyType = type;
                }
            }
            builder.put("story_type", storyType);
            logEvent(logger, builder);
        }

        /**
         * currentIndex 0 gives story_tutorial1 and any other value gives story_tutorial2.
         */
        public static void tapStoryTutorial(@Nullable Story story, int currentIndex) {
            String screenName = currentIndex == 0 ? "story_tutorial1" : "story_tutorial2";
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_story");
            builder.put("screen", screenName);
            builder.put("tap_target", "story_tutorial");
            String storyType = "";
            String storyId;
            if (story == null || (storyId = String.valueOf(story.getId())) == null) {
                storyId = "";
            }
            builder.put("story_id", storyId);
            if (story != null) {
                String type = story.getType();
                if (type != null) {
                    storyType = type;
                }
            }
            builder.put("story_type", storyType);
            logEvent(logger, builder);
        }

        /**
         * Article-screen twin of tapHomeButton; article_type comes from key_article.
         */
        public static void tapArticleHomeButton(int articleId) {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_article");
            builder.put("screen", "article");
            builder.put("tap_target", "home_button");
            builder.put("article_id", String.valueOf(articleId));
            builder.put("article_type", AppResources.INSTANCE.getString(R.string.key_article));
            logEvent(logger, builder);
        }

        /**
         * Feature twin of tapHomeArticle, with the same ab_testing value.
         */
        public static void tapHomeFeature(@NotNull Feature item, int articlePosition, @NotNull String screenName, int tabIndex, int tabId, @Nullable Vender vender, @Nullable String specificType) {
            EventBuilder builder = new EventBuilder("tap_home");
            builder.put("screen", screenName);
            builder.put("article_id", String.valueOf(item.getId()));
            builder.put("tap_target", "article");
            builder.put("position", String.valueOf(articlePosition));
            builder.put("article_type", "feature");
            String specific = "none";
            if (specificType != null && specificType.length() > 0) {
                specific = specificType;
            }

            builder.put("specific_type", specific);
            builder.put("vender_id", vender != null ? String.valueOf(vender.getId()) : "");
            String venderName = "";
            if (vender != null) {
                String name = vender.getName();
                if (name != null) {
                    venderName = name;
                }
            }

            builder.put("vender_name", venderName);
            builder.put("tab_index", String.valueOf(tabIndex));
            builder.put("topic_id", String.valueOf(tabId));
            builder.put("ab_testing", LogUtils.INSTANCE.getAbTestPatternJson());
            logEvent(instance, builder);
        }

        /**
         * Logs the search button with the keyword that was typed.
         */
        public static void tapSearchKeyword(@NotNull String keyword) {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_search");
            builder.put("screen", "search");
            builder.put("keyword", keyword);
            builder.put("tap_target", "search_button");
            logEvent(logger, builder);
        }

        /**
         * Logs the tapped category's name and position on the search screen.
         */
        public static void tapSearchCategory(@NotNull String categoryId, @NotNull String categoryName, int position) {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_search");
            builder.put("screen", "search");
            builder.put("category_name", categoryName);
            builder.put("tap_target", "category");
            builder.put("position", String.valueOf(position));
            logEvent(logger, builder);
        }

        /**
         * Logs a tap on a search result with its id, position, type and keyword.
         */
        public static void tapSearchResult(int articleId, int position, @NotNull String articleType, @NotNull String keyword) {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_search");
            builder.put("screen", "search_result");
            builder.put("article_id", String.valueOf(articleId));
            builder.put("tap_target", "article");
            builder.put("position", String.valueOf(position));
            builder.put("article_type", articleType);
            builder.put("keyword", keyword);
            logEvent(logger, builder);
        }

        /**
         * position is always sent; the blog keys are optional.
         */
        public static void tapMatomeBlog(@Nullable Integer blogId, @Nullable String blogTitle, @Nullable String blogUrl, @Nullable String blogArticleTitle, int position) {
            EventBuilder builder = new EventBuilder("tap_home");
            builder.put("screen", "matome");
            builder.put("tap_target", "blog");
            builder.put("position", String.valueOf(position));
            if (blogId != null) {
                builder.put("blog_id", String.valueOf(blogId.intValue()));
            }

            if (blogTitle != null) {
                builder.put("blog_title", blogTitle);
            }

            if (blogUrl != null) {
                builder.put("blog_article_url", blogUrl);
            }

            if (blogArticleTitle != null) {
                builder.put("blog_article_title", blogArticleTitle);
            }

            logEvent(instance, builder);
        }

        /**
         * Unfollow button on the blog article list, with optional blog keys.
         */
        public static void tapUnfollowBlog(@Nullable Integer blogId, @Nullable String blogTitle) {
            EventBuilder builder = new EventBuilder("tap_blog");
            builder.put("screen", "blog_article_list");
            builder.put("tap_target", "unfollow_bloger_button");
            if (blogId != null) {
                builder.put("blog_id", String.valueOf(blogId.intValue()));
            }

            if (blogTitle != null) {
                builder.put("blog_title", blogTitle);
            }

            logEvent(instance, builder);
        }

        /**
         * A non-empty browserUrl logs a browser go_back with blogUrl as url. Otherwise a blog
         * go_back is logged with no url.
         */
        public static void tapBlogGoBack(@Nullable String blogUrl, @Nullable String browserUrl) {
            EventBuilder builder;
            if (browserUrl != null && browserUrl.length() != 0) {
                builder = new EventBuilder("tap_other");
                builder.put("screen", "web_browser");
                builder.put("tap_target", "go_back");
                String url;
                if (blogUrl != null) {
                    url = blogUrl;
                } else {
                    url = "";
                }

                builder.put("url", url);
            } else {
                builder = new EventBuilder("tap_blog");
                builder.put("screen", "blog");
                builder.put("tap_target", "go_back");
            }

            logEvent(instance, builder);
        }

        /**
         * Same branch rule as tapBlogGoBack, with go_forward.
         */
        public static void tapBlogGoForward(@Nullable String blogUrl, @Nullable String browserUrl) {
            EventBuilder builder;
            if (browserUrl != null && browserUrl.length() != 0) {
                builder = new EventBuilder("tap_other");
                builder.put("screen", "web_browser");
                builder.put("tap_target", "go_forward");
                String url;
                if (blogUrl != null) {
                    url = blogUrl;
                } else {
                    url = "";
                }

                builder.put("url", url);
            } else {
                builder = new EventBuilder("tap_blog");
                builder.put("screen", "blog");
                builder.put("tap_target", "go_forward");
            }

            logEvent(instance, builder);
        }

        /**
         * Same branch rule, with reload.
         */
        public static void tapBlogReload(@Nullable String blogUrl, @Nullable String browserUrl) {
            EventBuilder builder;
            if (browserUrl != null && browserUrl.length() != 0) {
                builder = new EventBuilder("tap_other");
                builder.put("screen", "web_browser");
                builder.put("tap_target", "reload");
                String url;
                if (blogUrl != null) {
                    url = blogUrl;
                } else {
                    url = "";
                }

                builder.put("url", url);
            } else {
                builder = new EventBuilder("tap_blog");
                builder.put("screen", "blog");
                builder.put("tap_target", "reload");
            }

            logEvent(instance, builder);
        }

        /**
         * Logs the search_location target on the weather setting screen.
         */
        public static void tapWeatherSearchLocation() {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_weather");
            builder.put("screen", "weather_setting");
            builder.put("tap_target", "search_location");
            logEvent(logger, builder);
        }

        /**
         * keyword is always sent, and city_name only when location is not null.
         */
        public static void tapWeatherSearch(@NotNull String keyword, @Nullable String location) {
            EventBuilder builder = new EventBuilder("tap_weather");
            builder.put("screen", "search_location");
            builder.put("tap_target", "search_button");
            builder.put("keyword", keyword);
            if (location != null) {
                builder.put("city_name", location);
            }

            logEvent(instance, builder);
        }

        /**
         * The screen comes from the screen_name_main resource. article_id and campaign_url are
         * optional.
         */
        public static void tapCampaign(int campaignId, @Nullable Integer articleId, @Nullable String campaignUrl) {
            EventBuilder builder = new EventBuilder("tap_home");
            builder.put("screen", AppResources.INSTANCE.getString(R.string.screen_name_main));
            builder.put("tap_target", "campaign");
            builder.put("campaign_id", String.valueOf(campaignId));
            if (articleId != null) {
                builder.put("article_id", String.valueOf(articleId.intValue()));
            }

            if (campaignUrl != null) {
                builder.put("campaign_url", campaignUrl);
            }

            logEvent(instance, builder);
        }

        /**
         * article must not be null, since its id is read. A null titlePrefix or title is sent as
         * an empty string.
         */
        public static void trackNoticeTap(Article article, String titlePrefix, String title, Vender vender) {
            EventBuilder event = new EventBuilder("tap_home");
    
            event.put("screen", "main");
            event.put("tap_target", "notice");
            event.put("report_type", titlePrefix != null ? titlePrefix : "");
            event.put("title", title != null ? title : "");
            event.put("article_id", String.valueOf(article.getId()));
            event.put("vender_id", vender != null && vender.getId() != null ? vender.getId().toString() : "");
            event.put("vender_name", vender != null && vender.getName() != null ? vender.getName() : "");
            event.put("category_id", String.valueOf(article.getCategoryId()));
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        /**
         * name is sent as given under screen.
         */
        public static void trackHomeTabScrollToTop(final String name) {
            final EventBuilder event = new EventBuilder("tap_menu");
            
            event.put("screen", name);
            event.put("tap_target", "home_tab_scroll_to_top");
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        /**
         * The screen comes from screen_name_keyword, and article_type is article. keyword is added
         * only when not null.
         */
        public static void trackFeatureKeywordTap(Feature feature, int position, Vender vender, String pickupTypeName, String keyword, Integer topicCategoryId) {
            EventBuilder event = new EventBuilder("tap_home");
    
            event.put("screen", AppResources.INSTANCE.getString(R.string.screen_name_keyword));
            event.put("article_id", String.valueOf(feature.getId()));
            event.put("tap_target", "article");
            event.put("position", String.valueOf(position));
            event.put("article_type", "article");
            event.put("specific_type",
                    (pickupTypeName == null || pickupTypeName.length() <= 0) ? "none" : pickupTypeName);
            event.put("vender_id", vender != null ? String.valueOf(vender.getId()) : "");
            event.put("vender_name", vender != null && vender.getName() != null ? vender.getName() : "");
            event.put("category_id", String.valueOf(feature.getCategoryId()));
    
            if (keyword != null) {
                event.put("keyword", keyword);
            }
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        /**
         * Article twin of trackFeatureKeywordTap.
         */
        public static void trackKeywordArticleTap(Article article, int position, Vender vender, String pickupTypeName, String keyword, Integer topicCategoryId) {
            EventBuilder event = new EventBuilder("tap_home");
    
            event.put("screen", AppResources.INSTANCE.getString(R.string.screen_name_keyword));
            event.put("article_id", String.valueOf(article.getId()));
            event.put("tap_target", "article");
            event.put("position", String.valueOf(position));
            event.put("article_type", "article");
            event.put("specific_type",
                    (pickupTypeName == null || pickupTypeName.length() <= 0) ? "none" : pickupTypeName);
            event.put("vender_id", vender != null ? String.valueOf(vender.getId()) : "");
            event.put("vender_name", vender != null && vender.getName() != null ? vender.getName() : "");
            event.put("category_id", String.valueOf(article.getCategoryId()));
    
            if (keyword != null) {
                event.put("keyword", keyword);
            }
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        /**
         * Logs the tapped suggestion under keyword, with its position.
         */
        public static void trackSuggestionKeywordTap(String keyword, int position) {
            EventBuilder event = new EventBuilder("tap_search");
    
            event.put("screen", "search");
            event.put("keyword", keyword);
            event.put("tap_target", "suggestion_keyword");
            event.put("position", String.valueOf(position));
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        /**
         * Uses the trend_keyword key rather than keyword.
         */
        public static void trackTrendKeywordTap(String keyword, int position) {
            EventBuilder event = new EventBuilder("tap_search");
    
            event.put("screen", "search");
            event.put("trend_keyword", keyword);
            event.put("tap_target", "trend_keyword");
            event.put("position", String.valueOf(position));
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        /**
         * Event name and screen follow screenType; section is added only when not null.
         */
        public static void trackUnfollowKeyword(Keyword keyword, ScreenType screenType, Integer section) {
            EventBuilder event = new EventBuilder(tapEventName(screenType));
    
            event.put("screen", screenName(screenType));
            event.put("tap_target", "unfollow_keyword_button");
            event.put("keyword", keyword.getKeyword());
            event.put("keyword_id", String.valueOf(keyword.getKeywordId()));
    
            if (section != null) {
                event.put("section", String.valueOf(section));
            }
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        /**
         * isSetWeather is sent as true or false. pinpoint_code and location_name are optional.
         */
        public static void trackWeatherTap(boolean isSetWeather, Integer pinpointCode, String locationName) {
            EventBuilder event = new EventBuilder("tap_home");
            
            event.put("screen", "main");
            event.put("tap_target", "weather");
            event.put("is_set_weather", isSetWeather ? "true" : "false");
            
            if (pinpointCode != null) {
                event.put("pinpoint_code", String.valueOf(pinpointCode));
            }
    
            if (locationName != null) {
                event.put("location_name", locationName);
            }
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        /**
         * null values are sent as empty strings, so all three story keys are always present.
         */
        public static void trackStoryIconTap(Integer storyId, String storyType, String storyName) {
            EventBuilder event = new EventBuilder("tap_home");
            
            event.put("screen", "main");
            event.put("tap_target", "story_icon");
            event.put("story_id", storyId != null ? storyId.toString() : "");
            event.put("story_type", storyType != null ? storyType : "");
            event.put("story_name", storyName != null ? storyName : "");
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        /**
         * A null position is sent as an empty string; the blog keys are optional.
         */
        public static void trackBlogTap(Integer blogId, String blogTitle, Integer position) {
            EventBuilder event = new EventBuilder("tap_search");
    
            event.put("screen", "search_result");
            event.put("tap_target", "blog");
            event.put("position", position != null ? position.toString() : "");
            
            if (blogId != null) {
                event.put("blog_id", blogId.toString());
            }
    
            if (blogTitle != null) {
                event.put("blog_title", blogTitle);
            }
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        /**
         * Logs the read-more-blog link on search results.
         */
        public static void trackReadMoreBlog() {
            EventBuilder event = new EventBuilder("tap_search");
    
            event.put("screen", "search_result");
            event.put("tap_target", "read_more_blog");
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        /**
         * isFollow true logs unfollow_bloger_button and false logs follow_bloger_button.
         */
        public static void trackBlogFollowToggle(int blogId, String blogTitle, boolean isFollow) {
            EventBuilder event = new EventBuilder("tap_search");
    
            event.put("screen", "search_result");
            event.put("tap_target", isFollow ? "unfollow_bloger_button" : "follow_bloger_button");
            event.put("blog_id", String.valueOf(blogId));
            event.put("blog_title", blogTitle);
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        /**
         * The vender keys are empty strings without a vender.
         */
        public static void trackWeatherArticleTap(int pinpointCode, String locationName, Article article, Vender vender) {
            EventBuilder event = new EventBuilder("tap_weather");
    
            event.put("screen", "weather_detail");
            event.put("pinpoint_code", String.valueOf(pinpointCode));
            event.put("location_name", locationName);
            event.put("article_id", String.valueOf(article.getId()));
            event.put("tap_target", "article");
            event.put("article_type", "article");
            event.put("vender_id", vender != null ? String.valueOf(vender.getId()) : "");
            event.put("vender_name", vender != null && vender.getName() != null ? vender.getName() : "");
            event.put("category_id", String.valueOf(article.getCategoryId()));
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        /**
         * Logs the contact entry of the setting screen.
         */
        public static void trackContactTap() {
            EventBuilder event = new EventBuilder("tap_library");
            
            event.put("screen", "setting");
            event.put("tap_target", "contact");
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        /**
         * Logs the license entry of the setting screen.
         */
        public static void trackLicenseTap() {
            EventBuilder event = new EventBuilder("tap_library");
            
            event.put("screen", "setting");
            event.put("tap_target", "license");
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        /**
         * Logs the weather setting entry of the setting screen.
         */
        public static void trackWeatherSettingTap() {
            EventBuilder event = new EventBuilder("tap_library");
    
            event.put("screen", "setting");
            event.put("tap_target", "weather_setting");
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        /**
         * Logs the content ad policy entry of the setting screen.
         */
        public static void trackContentAdPolicyTap() {
            EventBuilder event = new EventBuilder("tap_library");
            
            event.put("screen", "setting");
            event.put("tap_target", "content_ad_policy");
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        /**
         * Logs the current location target on the weather setting screen.
         */
        public static void trackCurrentLocationTap() {
            EventBuilder event = new EventBuilder("tap_weather");
            
            event.put("screen", "weather_setting");
            event.put("tap_target", "current_location");
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        /**
         * Logs the chosen city name on the city list.
         */
        public static void trackCityTap(String cityName) {
            EventBuilder event = new EventBuilder("tap_weather");
    
            event.put("screen", "city_list");
            event.put("tap_target", "city");
            event.put("city_name", cityName);
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        /**
         * The dislike answer of the satisfaction dialog.
         */
        public static void trackDislikeTap() {
            EventBuilder event = new EventBuilder("tap_dialog");
    
            event.put("screen", "satisfaction_level_question");
            event.put("tap_target", "dislike");
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }

        public static void trackNotificationSetting(boolean notify, String title) {
            // The event is tap_library either way; notify only picks the tap target.
            EventBuilder event = new EventBuilder(notify ? "tap_library" : "tap_library");

            event.put("screen", "notification_setting");
            event.put("tap_target", notify ? "receive_notification" : "unreceive_notification");
            event.put("notice_type", title);

            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        /**
         * Both category values are sent as given, together with the article's id, type and
         * position.
         */
        public static void trackCategoryArticleTap(final int articleId, final String categoryId, final String categoryName, final int position, final String articleType) {
            final EventBuilder event = new EventBuilder("tap_search");
            
            event.put("screen", "category");
            event.put("article_id", String.valueOf(articleId));
            event.put("position", String.valueOf(position));
            event.put("article_type", articleType);
            event.put("category_id", categoryId);
            event.put("category_name", categoryName);
            event.put("tap_target", "article");
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    }

    /**
     * Impression events: each one sends imp with a screen value and its own details.
     */
    public static final class ImpressionEvents {
        public static final ImpressionEvents INSTANCE = new ImpressionEvents();
        
        private ImpressionEvents() {
            super();
        }
        
        /**
         * Sends one imp event for each distinct channel and article pair in the map. A null map
         * sends nothing.
         */
        public static void trackHomeImpressions(@Nullable ConcurrentMap<Integer, ArticleImpression> map) {
            ArrayList<ArticleImpression> list = new ArrayList<>();

            if (map != null) {
                // Keep a single impression per channel and article: the one with the highest position
                for (Map.Entry<Integer, ArticleImpression> entry : map.entrySet()) {
                    ArticleImpression v = entry.getValue();
                    ArticleImpression existing = null;

                    // Linear search of the kept list for an entry with the same channel and
                    // article.
                    for (ArticleImpression item : list) {
                        if (Intrinsics.areEqual(item.getChannelId(), v.getChannelId()) && Intrinsics.areEqual(item.getArticleId(), v.getArticleId())) {
                            existing = item;
                            break;
                        }
                    }

                    if (existing != null) {
                        // Ties keep the impression already in the list.
                        if (existing.getPosition() >= v.getPosition()) {
                            continue;
                        }

                        // The replaced entry is removed and the new one appended. For example,
                        // positions 2 then 5 for the same pair leave only 5.
                        list.remove(existing);
                    }

                    list.add(v);
                }

                for (ArticleImpression it : list) {
                    EventBuilder event;
                    int tabIndex;
                    // An article id equal to home marks a home tab impression, sent with
                    // tab_index. Any other value is sent as the screen, with only position.
                    if (Intrinsics.areEqual(it.getArticleId(), "home")) {
                        tabIndex = BaseHomeFragment.companion.findSortPosition(it.getChannelId(), it.getReferrer(), it.getSourceId());
                        
                        // The index from findSortPosition is moved down by one, and a zero or negative
                        // result becomes 0. For example, 3 gives 2, while 1, 0 and -1 all give 0.
                        if (tabIndex > 0) {
                            --tabIndex;
                        } else {
                            tabIndex = 0;
                        }
        
                        event = new EventBuilder("imp");
                        event.put("screen", it.getChannelId() != null ? it.getChannelId() : "");
                        event.put("position", String.valueOf(it.getPosition()));
                        event.put("tab_index", String.valueOf(tabIndex));
        
                        // The referrer is sent as keyword when present.
                        if (it.getReferrer() != null) {
                            event.put("keyword", it.getReferrer());
                        }
        
                        AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
                    } else {
                        event = new EventBuilder("imp");
                        event.put("screen", it.getArticleId() != null ? it.getArticleId() : "");
                        event.put("position", String.valueOf(it.getPosition()));
                        AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
                    }
                }
            }
        }
        
        /**
         * title is an empty string when null; specific_type is none when null or empty.
         */
        public static void trackArticleImpression(Article param, String pickupTypeName, Vender vender) {
            EventBuilder event = new EventBuilder("imp");

            event.put("screen", "article");
            event.put("title", param.getTitle() != null ? param.getTitle() : "");
            event.put("article_id", String.valueOf(param.getId()));
            event.put("article_type", "article");
            event.put("specific_type",
                    (pickupTypeName == null || pickupTypeName.length() <= 0) ? "none" : pickupTypeName);
            event.put("topic_id", String.valueOf(param.getTopicCategoryId()));
            // Falls back to the article's own vender when none is given
            event.put("vender_id", vender != null && vender.getId() != null ? vender.getId().toString() : param.getVender() != null && param.getVender().getId() != null ? param.getVender().getId().toString() : "");
            event.put("vender_name", vender != null && vender.getName() != null ? vender.getName() : param.getVender() != null && param.getVender().getName() != null ? param.getVender().getName() : "");
            event.put("category_id", String.valueOf(param.getCategoryId()));
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        /**
         * Unlike trackArticleImpression, there is no fallback to a vender inside the feature.
         */
        public static void trackFeatureImpression(Feature param, String pickupTypeName, Vender vender) {
            EventBuilder event = new EventBuilder("imp");
    
            event.put("screen", "feature");
            event.put("title", param.getTitle() != null ? param.getTitle() : "");
            event.put("article_id", String.valueOf(param.getId()));
            event.put("article_type", "feature");
            event.put("specific_type",
                    (pickupTypeName == null || pickupTypeName.length() <= 0) ? "none" : pickupTypeName);
            event.put("topic_id", String.valueOf(param.getTopicCategoryId()));
            event.put("vender_id", vender != null && vender.getId() != null ? vender.getId().toString() : "");
            event.put("vender_name", vender != null && vender.getName() != null ? vender.getName() : "");
            event.put("category_id", String.valueOf(param.getCategoryId()));
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    }

    /**
     * Sends a single event with no parameters.
     */
    public static final class TransitionEvents {
        public static final TransitionEvents INSTANCE = new TransitionEvents();
        
        private TransitionEvents() {
            super();
        }
        
        public static void trackTransitionToHome() {
            final EventBuilder event = new EventBuilder("transition_article_to_home");
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    }

    public static final class SortLabelEvents {
        public static final SortLabelEvents INSTANCE;
        /**
         * The last list logged by updateLabels. It starts empty and is replaced only after a
         * changed list has been logged.
         */
        private static List<SortLabel> labels;
    
        // Logs every tab only when the label titles changed since the last call
        public static void updateLabels(@NotNull List<SortLabel> items) {
            // A size change alone marks an update, for example three old labels and four new ones.
            boolean update = items.size() != labels.size();
            
            int i = 0;

            // getOrNull gives null past the end of the old list, so a longer new list always
            // counts as changed.
            for (SortLabel label : items) {
                SortLabel oldLabel = CollectionsKt.getOrNull(labels, i++);

                if (oldLabel == null || !Intrinsics.areEqual(label.getTitle(), oldLabel.getTitle())) {
                    update = true;
                }
            }
            
            // Same size and titles in order: nothing is sent. An empty first call also returns
            // here, because both sizes are 0.
            if (!update) {
                return;
            }
            
            int index = 0;
            
            // One edit event per label, with tab_index counting from 0 in list order.
            for (SortLabel label : items) {
                final EventBuilder event = new EventBuilder("edit");
                
                event.put("tab_name", BaseHomeFragment.companion.getScreenNameFor(label.getTopicsId(), label.getTitle(), label.getKeywordId()));
                event.put("tab_index", String.valueOf(index++));
                
                // A keywordId of 0 adds no keyword key; any other id adds the title as keyword.
                if (label.getKeywordId() != 0) {
                    event.put("keyword", label.getTitle());
                }
                
                AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
            }
            
            // Stored after logging; the next call compares only titles against this list.
            labels = items;
        }
        
        private SortLabelEvents() {
            super();
        }
        
        static {
            // INSTANCE is final, so it is set here once when the class loads.
            INSTANCE = new SortLabelEvents();
            labels = CollectionsKt.emptyList();
        }
    }

    /**
     * Has only a private constructor; its methods are static.
     */
    public static final class SessionStatusTracker {
        private SessionStatusTracker() {
        }

        /**
         *  アプリ起動
         *
         */
        public static void logSessionStatus(
            @NotNull String userId,
            @NotNull Date launchDate,
            @Nullable LocationData locationData,
            boolean isTurnOnAppPush,
            boolean isEditTabs,
            @NotNull List<NotificationSetting> notificationSettings,
            @Nullable Integer followBlogCount
        ) {
            // The pattern comes from the date_time_format_day resource with Locale.JAPAN, while
            // the time zone is the device default.
            SimpleDateFormat sdf = new SimpleDateFormat(
                AppResources.getString(R.string.date_time_format_day),
                Locale.JAPAN
            );
            String launchDateStr = sdf.format(launchDate);

            EventBuilder event = new EventBuilder(EVENT_NAME_SESSION_STATUS);

            event.put(BUNDLE_KEY_LAUNCH_DATE, launchDateStr);
            // Milliseconds since the epoch, as text.
            event.put(BUNDLE_KEY_TIMESTAMP, String.valueOf(launchDate.getTime()));
            event.put(BUNDLE_KEY_USER_ID, userId);
            event.put(BUNDLE_KEY_PLATFORM, "Android");
            String prefecture = locationData != null ? locationData.getPrefecture() : null;
            // A null locationData or prefecture gives not_set_weather and is_set_weather false.
            event.put(BUNDLE_KEY_WEATHER_STATE, prefecture != null ? prefecture : "not_set_weather");
            event.put(BUNDLE_KEY_IS_SET_WEATHER, String.valueOf(prefecture != null));
            event.put(BUNDLE_KEY_IS_TURN_ON_APP_PUSH, String.valueOf(isTurnOnAppPush));
            event.put(BUNDLE_KEY_IS_EDIT_TABS, String.valueOf(isEditTabs));
            // Each topic flag is looked up separately by isRegistered.
            event.put(BUNDLE_KEY_IS_REGISTER_MORNING, isRegistered(notificationSettings, R.string.key_push_topic_morning));
            event.put(BUNDLE_KEY_IS_REGISTER_NOON, isRegistered(notificationSettings, R.string.key_push_topic_noon));
            event.put(BUNDLE_KEY_IS_REGISTER_NIGHT, isRegistered(notificationSettings, R.string.key_push_topic_night));
            event.put(BUNDLE_KEY_IS_HOT_TOPIC, isRegistered(notificationSettings, R.string.key_push_hot_topic));
            event.put(BUNDLE_KEY_IS_REGISTER_REPORT, isRegistered(notificationSettings, R.string.key_push_topic_flash));
            event.put(BUNDLE_KEY_IS_REGISTER_DISASTER, isRegistered(notificationSettings, R.string.key_push_topic_disaster));
            event.put(BUNDLE_KEY_IS_REGISTER_INFORMATION, isRegistered(notificationSettings, R.string.key_push_topic_infomation));
            event.put(BUNDLE_KEY_IS_REGISTER_RECOMMEND, isRegistered(notificationSettings, R.string.key_push_topic_recommended));
            if (followBlogCount != null) {
                event.put(BUNDLE_KEY_FOLLOW_BLOG_COUNT, followBlogCount.toString());
            }


            dispatchEvent(instance, event);
        }

        /**
         * The first setting whose topic equals the resource text decides the result as
         * String.valueOf(getValue()); no match gives false.
         */
        private static String isRegistered(List<NotificationSetting> settings, int topicId) {
            String topic = AppResources.getString(topicId);
            for (NotificationSetting setting : settings) {
                if (Intrinsics.areEqual(setting.getTopic(), topic)) {
                    return String.valueOf(setting.getValue());
                }
            }
            return "false";
        }
    }
}
