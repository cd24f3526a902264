package com.linecorp.livedoornews.utils;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.ArticlesNew;
import com.linecorp.livedoornews.data.Feature;
import com.linecorp.livedoornews.data.Keyword;
import com.linecorp.livedoornews.data.Story;
import com.linecorp.livedoornews.data.Vender;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Firebaseのラッパークラス
 */
public final class AnalyticsLogger {
    /**
     * Single shared instance, which ScreenEvents and EventTracker pass to every logEvent call.
     */
    @NotNull public static final AnalyticsLogger instance = new AnalyticsLogger();
    private static FirebaseAnalytics analytics;

    /**
     * Holds one event name and the bundle that collects its string parameters. Both are fixed at
     * construction.
     */
    private static final class EventBuilder {
        @NotNull private final String eventName;
        @NotNull private final Bundle bundle;

        public EventBuilder(@NotNull String name) {
            eventName = name;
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

        /**
         * Returns this so calls can be chained. Putting the same key twice keeps only the last
         * value, as Bundle does.
         */
        @NotNull
        public final EventBuilder put(@NotNull String key, @NotNull String value) {
            bundle.putString(key, value);
            return this;
        }
    }

    /**
     * Stateless holder for screen-view events. Each method builds a fresh bundle per call, so
     * nothing carries over between events.
     */
    public static final class ScreenEvents {
        @NotNull
        public static final ScreenEvents instance = new ScreenEvents();

        private ScreenEvents() {
        }

        // Bits 2 and 4 of the mask replace tapIndex and keyword with null
        public static void trackHomeDefault(ScreenEvents events, String tab, Integer tapIndex, String keyword, int mask, Object unused) {
            events.trackHome(tab, (mask & 2) != 0 ? null : tapIndex, (mask & 4) != 0 ? null : keyword);
        }

        // Bits 2 and 4 of the mask replace tapIndex and keyword with null
        public static void trackPreviewDefault(ScreenEvents events, String tab, Integer tapIndex, String keyword, int mask, Object unused) {
            events.trackPreview(tab, (mask & 2) != 0 ? null : tapIndex, (mask & 4) != 0 ? null : keyword);
        }

        /**
         * view_push_list is shared by several notification lists, and only the screen value
         * separates them.
         */
        public final void trackRegularlyNotification() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_push_list");
            builder.put("screen", "regularly_notification");
            logEvent(instance, builder);
        }

        public final void trackKeywordNotification() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_push_list");
            builder.put("screen", "keyword_notification");
            logEvent(instance, builder);
        }

        public final void trackReadLater() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "read_later");
            logEvent(instance, builder);
        }

        public final void trackSearch() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_search");
            builder.put("screen", "search");
            logEvent(instance, builder);
        }

        /**
         * Two screens share view_search, and this one is told apart by screen "category" plus the
         * id and name keys.
         */
        public final void trackSearchCategory(@NotNull String id, @NotNull String name) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_search");
            builder.put("screen", "category");
            builder.put("category_id", id);
            builder.put("category_name", name);
            logEvent(instance, builder);
        }

        public final void trackWeatherSearchLocation() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_weather");
            builder.put("screen", "search_location");
            logEvent(instance, builder);
        }

        /**
         * Uses the same screen value as trackSearch. Only the extra search_result key
         * distinguishes a result view.
         */
        public final void trackSearchKeyword(@NotNull String keyword) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_search");
            builder.put("screen", "search");
            builder.put("search_result", keyword);
            logEvent(instance, builder);
        }

        public final void trackLibrarySetting() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "setting");
            logEvent(instance, builder);
        }

        /**
         * Article id and category name are looked up separately. The id falls back to the feature
         * only when there is no article. The category name falls back to the feature whenever the
         * article's category name is null, even if an article exists. Every key is always sent,
         * with an empty string for anything missing.
         */
        public final void trackStoryArticle(@Nullable Story story, @Nullable ArticlesNew articlesNew, @Nullable Integer articleIndex, @Nullable Integer summaryIndex) {

            Integer articleId = null;
            String articleCategoryName = null;

            Article article = articlesNew != null ? articlesNew.getArticle() : null;
            if (article != null) {
                articleId = article.getId();
            } else {
                Feature feature = articlesNew != null ? articlesNew.getFeature() : null;
                if (feature != null) {
                    articleId = feature.getId();
                }
            }

            // A fresh lookup of the article, because the category fallback follows its own rule,
            // independent of which source supplied the id.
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
            // A null story sends story_id "" rather than omitting the key. For example, story id
            // 42 sends "42".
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
            String valueOf2 = articleId != null ? articleId.toString() : null;

            if (valueOf2 == null) {
                valueOf2 = "";
            }
            builder.put("article_id", valueOf2);
            // Reusing valueOf is harmless because story_id already holds its own string in the
            // bundle.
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
            String str = articleCategoryName;
            if (articleCategoryName == null) {
                str = "";
            }
            builder.put("category_name", str);
            logEvent(instance, builder);
        }

        public final void trackStoryCover(@Nullable Story story) {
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
         * Only i == 0 logs story_tutorial1; any other value, including negatives, logs
         * story_tutorial2.
         */
        public final void trackStoryTutorial(@Nullable Story story, int i) {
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

        public final void trackSwipeArticle() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_swipe_article");
            builder.put("screen", "swipe_article");
            logEvent(instance, builder);
        }

        /**
         * Shares screen "tab_list" with trackTopicsList, and the list key tells the two apart.
         */
        public final void trackSubCategoryList() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "tab_list");
            builder.put("list", "sub_category");
            logEvent(instance, builder);
        }

        public final void trackTopicsList() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "tab_list");
            builder.put("list", "topics");
            logEvent(instance, builder);
        }

        /**
         * For earthquake screens, only i == 1 selects the second page, and any other value selects
         * the first. Otherwise 1, 2 and 3 map to tutorial_2, tutorial_3 and tutorial_4. Every
         * other value, including 0, negatives and anything above 3, falls back to tutorial_1.
         */
        public final void trackTutorial(int i, boolean earthquake) {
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

        public final void trackWeatherDetail() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_weather");
            builder.put("screen", "weather_detail");
            logEvent(instance, builder);
        }

        public final void trackWeatherSetting() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_weather");
            builder.put("screen", "weather_setting");
            logEvent(instance, builder);
        }

        public final void trackWebBrowser(@NotNull String url, @Nullable String campaignId) {
            EventBuilder builder = new EventBuilder("view_other");
            builder.put("screen", "web_browser");
            builder.put("target_url", url);

            // campaign_url repeats target_url, and both campaign keys are present only when a
            // campaign id is given.
            if (campaignId != null) {
                builder.put("campaign_id", campaignId);
                builder.put("campaign_url", url);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackBlogerArticleList(@Nullable Integer blogId, @Nullable String blogTitle) {
            EventBuilder builder = new EventBuilder("view_bloger_article_list");
            builder.put("screen", "bloger_article_list");

            // Each key is added only when its value is non-null, so the event may carry just the
            // screen.
            if (blogId != null) {
                builder.put("blog_id", String.valueOf(blogId));
            }

            if (blogTitle != null) {
                builder.put("blog_title", blogTitle);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackBlog(@Nullable Integer blogId, @Nullable String blogTitle, @Nullable String articleTitle, @Nullable String articleUrl) {
            EventBuilder builder = new EventBuilder("view_blog");
            builder.put("screen", "blog");

            // Optional keys are added independently. Any subset of the four may be absent.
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
         * The vender argument takes priority over the article's own vender. Unlike trackFeature,
         * vender_id and vender_name are always sent, as empty strings when neither source has a
         * vender.
         */
        public final void trackArticle(@NotNull Article article, @Nullable Vender vender, @Nullable String campaignId) {
            EventBuilder builder = new EventBuilder("view_article");
            builder.put("screen", "article");
            builder.put("article_id", String.valueOf(article.getId()));
            builder.put("category_id", String.valueOf(article.getCategoryId()));
            builder.put("topic_id", String.valueOf(article.getTopicCategoryId()));

            String title = article.getTitle();
            if (title != null) {
                // Titles are cut to their first 50 UTF-16 chars. For example, an 80-char title is
                // sent as chars 0 through 49, while a title of 50 or fewer chars is sent
                // unchanged. A null title leaves the key out.
                if (title.length() > 50) {
                    title = title.substring(0, 50);
                }
                builder.put("title", title);
            }

            String name;
            if (vender != null) {
                builder.put("vender_id", String.valueOf(vender.getId()));
                String it = vender.getName();
                name = it != null ? it : "";
            } else {
                // These defaults stay empty when the article has no vender, so the keys are still
                // present.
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
            builder.put("vender_name", name);

            if (campaignId != null) {
                builder.put("campaign_id", campaignId);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackCityList() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_weather");
            builder.put("screen", "city_list");
            logEvent(instance, builder);
        }

        /**
         * Dialog screens share view_dialog and differ only in screen.
         */
        public final void trackFeedbackRequest() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_dialog");
            builder.put("screen", "feedback_request");
            logEvent(instance, builder);
        }

        public final void trackReviewRequest() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_dialog");
            builder.put("screen", "review_request");
            logEvent(instance, builder);
        }

        public final void trackSatisfactionQuestion() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_dialog");
            builder.put("screen", "satisfaction_level_question");
            logEvent(instance, builder);
        }

        /**
         * view_notification groups the disaster, information and notification screens.
         */
        public final void trackDisaster() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_notification");
            builder.put("screen", "disaster");
            logEvent(instance, builder);
        }

        public final void trackEditTab() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "edit_tab");
            logEvent(instance, builder);
        }

        public final void trackFavorite() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "favorite");
            logEvent(instance, builder);
        }

        /**
         * Vender keys are added only when a vender is passed. The feature's own vender is never
         * consulted, so without the argument both keys are absent.
         */
        public final void trackFeature(@NotNull Feature feature, @Nullable Vender vender, @Nullable String campaignId) {
            EventBuilder builder = new EventBuilder("view_article");
            builder.put("screen", "feature");
            builder.put("article_id", String.valueOf(feature.getId()));
            builder.put("category_id", String.valueOf(feature.getCategoryId()));
            builder.put("topic_id", String.valueOf(feature.getTopicCategoryId()));

            String title = feature.getTitle();
            if (title != null) {
                // Same 50-char cut as for articles.
                if (title.length() > 50) {
                    title = title.substring(0, 50);
                }
                builder.put("title", title);
            }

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

        public final void trackFollowList() {
            EventBuilder builder = new EventBuilder("view_follow");
            builder.put("screen", "follow_list");
            logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackFollow() {
            EventBuilder builder = new EventBuilder("view_follow");
            builder.put("screen", "follow");
            logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackReportFurtherInfo(@NotNull Article item) {
            EventBuilder builder = new EventBuilder("view_report");
            builder.put("screen", "report_furtherinfo");
            builder.put("article_id", String.valueOf(item.getId()));

            String title = item.getTitle();
            if (title != null) {
                // Same 50-char cut as the article and feature screens.
                if (title.length() > 50) {
                    title = title.substring(0, 50);
                }
                builder.put("title", title);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackHistory() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "history");
            logEvent(instance, builder);
        }

        /**
         * The screen value is the tab name itself rather than a fixed label. The ab_testing value
         * is read fresh on each call.
         */
        public final void trackHome(@NotNull String tab, @Nullable Integer tapIndex, @Nullable String keyword) {
            EventBuilder builder = new EventBuilder("view_home");
            builder.put("screen", tab);
            String abTestPatternJson = ScrollTracker.instance.getAbTestPatternJson();
            builder.put("ab_testing", abTestPatternJson);

            if (keyword != null) {
                builder.put("keyword", keyword);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackInformation() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_notification");
            builder.put("screen", "information");
            logEvent(instance, builder);
        }

        public final void trackLibrary() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "library");
            logEvent(instance, builder);
        }

        public final void trackFollowDefault() {
            EventBuilder builder = new EventBuilder("view_follow");
            builder.put("screen", "follow_default");
            logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackNotification() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_notification");
            builder.put("screen", "notification");
            logEvent(instance, builder);
        }

        public final void trackNotificationSetting() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "notification_setting");
            logEvent(instance, builder);
        }

        public final void trackPrefectureList() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_weather");
            builder.put("screen", "prefecture_list");
            logEvent(instance, builder);
        }

        /**
         * Logged under view_library with a fixed screen of "preview", while the tab goes into its
         * own key, unlike trackHome.
         */
        public final void trackPreview(@NotNull String tab, @Nullable Integer tapIndex, @Nullable String keyword) {
            EventBuilder builder = new EventBuilder("view_library");
            builder.put("screen", "preview");
            builder.put("tab", tab);

            if (keyword != null) {
                builder.put("keyword", keyword);
            }

            logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackRegularlyNotificationBlog() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("view_push_list");
            builder.put("screen", "regularly_notification_blog");
            logEvent(instance, builder);
        }
    }

    /**
     * Holds default-argument entry points for the tracker's logging methods, and each one forwards
     * to the method of the same base name.
     */
    public static final class EventTracker {
        @NotNull public static final EventTracker instance = new EventTracker();

        private EventTracker() {
        }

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
            tracker.logTabItem(tab, i, j, label, (mask & 0x10) != 0 ? null : article,
                    (mask & 0x20) != 0 ? null : feature, (mask & 0x40) != 0 ? null : vender);
        }

        /**
         * Bit k of the mask stands for the k-th argument after the tracker, counting from 1 as bit
         * 0. Only bits for nullable arguments have an effect, and bits for required arguments are
         * ignored. For example, mask 0x60 here passes null for feature and vender and keeps
         * article.
         */
        public static void logTabItemEventDefault(EventTracker tracker, boolean flag, String tab, int i, int j, String label,
                Article article, Feature feature, Vender vender, String extraLabel, Integer extraIndex, int mask,
                Object unused) {
            tracker.logTabItemEvent(flag, tab, i, j, label, (mask & 0x20) != 0 ? null : article,
                    (mask & 0x40) != 0 ? null : feature, (mask & 0x80) != 0 ? null : vender,
                    (mask & 0x100) != 0 ? null : extraLabel, (mask & 0x200) != 0 ? null : extraIndex);
        }

        /**
         * Article is bit 1, tab 2, i 4, label 8 and index 0x10. Mask 0x18 nulls both label and
         * index.
         */
        public static void logArticleInTabDefault(EventTracker tracker, Article article, String tab, int i, String label,
                Integer index, int mask, Object unused) {
            tracker.logArticleInTab(article, tab, i, (mask & 8) != 0 ? null : label, (mask & 0x10) != 0 ? null : index);
        }

        public static void logPositionedItemEventDefault(EventTracker tracker, boolean flag, String tab, Integer index, int i,
                String label, Article article, Feature feature, Vender vender, String extraLabel, Integer extraIndex,
                int mask, Object unused) {
            tracker.logPositionedItemEvent(flag, tab, index, i, label, (mask & 0x20) != 0 ? null : article,
                    (mask & 0x40) != 0 ? null : feature, (mask & 0x80) != 0 ? null : vender,
                    (mask & 0x100) != 0 ? null : extraLabel, (mask & 0x200) != 0 ? null : extraIndex);
        }

        public static void logFeatureInTabDefault(EventTracker tracker, Feature feature, String tab, int i, String label,
                Integer index, int mask, Object unused) {
            tracker.logFeatureInTab(feature, tab, i, (mask & 8) != 0 ? null : label, (mask & 0x10) != 0 ? null : index);
        }

        public static void logPositionedItemActionDefault(EventTracker tracker, boolean flag, String tab, Integer index, int i,
                String label, Article article, Feature feature, Vender vender, String extraLabel, Integer extraIndex,
                int mask, Object unused) {
            tracker.logPositionedItemAction(flag, tab, index, i, label, (mask & 0x20) != 0 ? null : article,
                    (mask & 0x40) != 0 ? null : feature, (mask & 0x80) != 0 ? null : vender,
                    (mask & 0x100) != 0 ? null : extraLabel, (mask & 0x200) != 0 ? null : extraIndex);
        }

        public static void logTabEventDefault(EventTracker tracker, String tab, String label, Integer index, int mask,
                Object unused) {
            tracker.logTabEvent(tab, (mask & 2) != 0 ? null : label, (mask & 4) != 0 ? null : index);
        }

        public static void logTabActionDefault(EventTracker tracker, String tab, String label, Integer index, int mask,
                Object unused) {
            tracker.logTabAction(tab, (mask & 2) != 0 ? null : label, (mask & 4) != 0 ? null : index);
        }

        /**
         * The same bit rule covers thirteen arguments. Name (1) and date (2) are always passed
         * through, text1 is 0x4 and text8 is 0x1000. For example, mask 0x1FFC passes null for
         * every optional argument.
         */
        public static void logDatedEventDefault(EventTracker tracker, String name, Date date, String text1, String text2,
                String text3, Integer number1, Integer number2, String text4, String text5, Integer number3,
                String text6, String text7, String text8, int mask, Object unused) {
            tracker.logDatedEvent(name, date, (mask & 4) != 0 ? null : text1, (mask & 8) != 0 ? null : text2,
                    (mask & 0x10) != 0 ? null : text3, (mask & 0x20) != 0 ? null : number1,
                    (mask & 0x40) != 0 ? null : number2, (mask & 0x80) != 0 ? null : text4,
                    (mask & 0x100) != 0 ? null : text5, (mask & 0x200) != 0 ? null : number3,
                    (mask & 0x400) != 0 ? null : text6, (mask & 0x800) != 0 ? null : text7,
                    (mask & 0x1000) != 0 ? null : text8);
        }

        /**
         * Keyword is bit 1 and type 2, so only bit 4 has an effect here, and it nulls index.
         */
        public static void logKeywordDefault(EventTracker tracker, Keyword keyword, ScreenType type, Integer index, int mask,
                Object unused) {
            tracker.logKeyword(keyword, type, (mask & 4) != 0 ? null : index);
        }
    }
}
