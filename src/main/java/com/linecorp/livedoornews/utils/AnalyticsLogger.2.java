package com.linecorp.livedoornews.utils;
import android.os.Bundle;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.ArticlesNew;
import com.linecorp.livedoornews.data.Feature;
import com.linecorp.livedoornews.data.Keyword;
import com.linecorp.livedoornews.data.Story;
import com.linecorp.livedoornews.data.Vender;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single shared instance is exposed; every tracker method passes it to logEvent along with the
 * builder.
 */
public final class AnalyticsLogger {

    @NotNull
    public static final AnalyticsLogger instance = new AnalyticsLogger();

    /**
     * Collects one event's name and its string parameters. put returns the builder so calls can
     * chain. A repeated key keeps only its last value, since Bundle replaces it.
     */
    private static final class EventBuilder {

        @NotNull
        private final String eventName;

        @NotNull
        private final Bundle bundle;

        public EventBuilder(@NotNull String name) {
            this.eventName = name;
            // Each builder owns a fresh Bundle, so parameters from one event never carry over into
            // another.
            this.bundle = new Bundle();
        }

        @NotNull
        public final Bundle getBundle() {
            return this.bundle;
        }

        @NotNull
        public final String getName() {
            return this.eventName;
        }

        @NotNull
        public final AnalyticsLogger.EventBuilder put(@NotNull String key, @NotNull String value) {
            this.bundle.putString(key, value);
            return this;
        }
    }

    /**
     * Builds and sends one analytics event per user action. Every parameter value is stored as a
     * String, with numbers converted through String.valueOf.
     */
    public static final class EventTracker {

        @NotNull
        public static final AnalyticsLogger.EventTracker instance = new AnalyticsLogger.EventTracker();

        public enum ScreenType {
            HOME, ARTICLE, KEYWORD_ARTICLE, SEARCH, SEARCH_RESULT
        }

        public enum Direction {
            LEFT, RIGHT, UP, DOWN
        }

        // Default-argument helpers: each set bit in the mask replaces that argument with null.
        public static void logHomeTapDefaults(EventTracker eventTracker, boolean isAddFavorite, String screenName, int tabIndex, int position, String specificType, Article article, Feature feature, Vender vender, String keyword, Integer categoryId, int i, Object obj) {
            // Bits follow argument positions counted from isAddFavorite as 0. Bit 32 (1<<5) clears
            // article, 64 clears feature, 128 vender, 256 keyword and 512 categoryId. A mask of 96
            // drops article and feature. The first five arguments have no bit and always pass
            // through.
            eventTracker.logHomeTap(isAddFavorite, screenName, tabIndex, position, specificType, (i & 32) != 0 ? null : article, (i & 64) != 0 ? null : feature, (i & 128) != 0 ? null : vender, (i & 256) != 0 ? null : keyword, (i & 512) != 0 ? null : categoryId);
        }

        public static void logLibraryTapDefaults(EventTracker eventTracker, boolean isAddFavorite, String screenName, Integer tabIndex, int position, String specificType, Article article, Feature feature, Vender vender, String keyword, Integer categoryId, int i, Object obj) {
            eventTracker.logLibraryTap(isAddFavorite, screenName, tabIndex, position, specificType, (i & 32) != 0 ? null : article, (i & 64) != 0 ? null : feature, (i & 128) != 0 ? null : vender, (i & 256) != 0 ? null : keyword, (i & 512) != 0 ? null : categoryId);
        }

        public static void logAddFavoriteDefaults(EventTracker eventTracker, Article article, String screenName, Vender vender, int i, Object obj) {
            // Bit 4 is vender, the third argument counting article as 0. Other bits have no effect
            // on the call.
            eventTracker.logAddFavorite(article, screenName, (i & 4) != 0 ? null : vender);
        }

        public static void logSearchTapDefaults(EventTracker eventTracker, boolean isAddFavorite, String screenName, Integer tabIndex, int position, String specificType, Article article, Feature feature, Vender vender, String keyword, Integer categoryId, int i, Object obj) {
            eventTracker.logSearchTap(isAddFavorite, screenName, tabIndex, position, specificType, (i & 32) != 0 ? null : article, (i & 64) != 0 ? null : feature, (i & 128) != 0 ? null : vender, (i & 256) != 0 ? null : keyword, (i & 512) != 0 ? null : categoryId);
        }

        public static void logDeleteFavoriteDefaults(EventTracker eventTracker, Article article, String screenName, Vender vender, int i, Object obj) {
            eventTracker.logDeleteFavorite(article, screenName, (i & 4) != 0 ? null : vender);
        }

        private final String swipeActionName(Direction direction) {
            // A null direction yields an empty swipe_action rather than an exception. Both swipe
            // helpers accept null even where callers declare direction @NotNull.
            if (direction == null) {
                return "";
            }
            switch (direction) {
                // LEFT is logged as "next" and RIGHT as "previous", so swipe_action and swipe_axis
                // never carry the same word for a horizontal swipe.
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

        private final String swipeAxisName(Direction direction) {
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

        private final String tapEventName(ScreenType screenType) {
            String eventName;
            // Switching on a null ScreenType throws NullPointerException. HOME and any value not
            // listed fall through to "tap_home".
            switch (screenType) {
                case ARTICLE:
                    eventName = "tap_article";
                    break;
                case KEYWORD_ARTICLE:
                    eventName = "tap_keyword";
                    break;
                // SEARCH and SEARCH_RESULT share one event name. screenNameOf still tells them
                // apart in the screen parameter.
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

        private final String screenNameOf(ScreenType screenType) {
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
                // HOME, and any value without its own case, is reported as the "follow" screen.
                default:
                    pageName = "follow";
                    break;
            }
            return pageName;
        }

        public final void trackDeleteHistory(int articleId,
                                             @NotNull String articleType,
                                             int topicId,
                                             int tabIndex,
                                             @Nullable String specificType) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "history");
            builder.put("tap_target", "delete_history");
            builder.put("article_id", String.valueOf(articleId));
            builder.put("article_type", articleType);
            // Null and empty specificType are both reported as "none", so specific_type is never
            // empty.
            String typeString = specificType == null || specificType.length() == 0 ? "none" : specificType;
            builder.put("specific_type", typeString);
            builder.put("topic_id", String.valueOf(topicId));
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);

        }

        public final void trackMoreTabTap() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "edit_tab");
            builder.put("tap_target", "more_tab_button");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackMenuTap(@NotNull String screen, @NotNull String target) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_menu");
            builder.put("tap_target", target);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackDeleteKeywordTab(int i, @NotNull String keyword, @NotNull String tab) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "edit_tab");
            builder.put("tap_target", "delete_tab_button");
            builder.put("tab", tab);
            builder.put("keyword", keyword);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackTutorialNext(int page, boolean isEarthquake) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_tutorial");
            String screen;

            // The earthquake flag overrides page entirely; page is not consulted in that case.
            if (isEarthquake) {
                screen = "tutorial_earthquake_1";
            } else {
                // Page n from 1 to 3 maps to tutorial_{n+1}, so page 2 gives "tutorial_3". A page
                // of 0, a negative page or anything above 3 falls back to "tutorial_1".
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

        public final void trackSatisfactionLike() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_dialog");
            builder.put("screen", "satisfaction_level_question");
            builder.put("tap_target", "like");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackDeleteWeatherLocation() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_weather");
            builder.put("screen", "weather_setting");
            builder.put("tap_target", "delete_location");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackFeedbackNotNow() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_dialog");
            builder.put("screen", "feedback_request");
            builder.put("tap_target", "not_now");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackLibrarySettingTap() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "library");
            builder.put("tap_target", "setting");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackDeleteTab(@NotNull String tab) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "edit_tab");
            builder.put("tap_target", "delete_tab_button");
            builder.put("tab", tab);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackNotInterested(@NotNull String screenName,
                                             int tabIndex,
                                             int position,
                                             @Nullable String specificType,
                                             @Nullable Article article,
                                             @Nullable Feature feature,
                                             @Nullable Vender vender) {
            // Nothing is logged unless article or feature is non-null. When both are given, the
            // article takes precedence and the feature is ignored.
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_home");
            builder.put("screen", screenName);
            builder.put("tab_index", String.valueOf(tabIndex));
            builder.put("tap_target", "not_intrested");
            builder.put("position", String.valueOf(position));

            // Null and empty specificType both become "none".
            String specific = "none";
            if (specificType != null && specificType.length() != 0) {
                specific = specificType;
            }
            builder.put("specific_type", specific);

            if (vender != null) {
                builder.put("vender_id", String.valueOf(vender.getId()));

                // A vender without a name still writes vender_name, as an empty string.
                String vendName = "";
                if (vender.getName() != null) {
                    vendName = vender.getName();
                }
                builder.put("vender_name", vendName);
            }

            if (article != null) {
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
                // When an article is given, this put replaces any vender_id written from the
                // vender argument above, because a Bundle keeps only the last value per key. The
                // logged vendor id is then the article's own, or an empty string when the article
                // has no vendor.
                builder.put("vender_id", vendorId);

                String vendorName = "";
                if (article.getVender() != null && article.getVender().getName() != null) {
                    vendorName = article.getVender().getName();
                }
                // Likewise the article's vendor name wins over the vender argument's name. It is
                // empty when the article has no vendor or the vendor has no name.
                builder.put("vender_name", vendorName);

                builder.put("category_id", String.valueOf(article.getCategoryId()));
                builder.put("article_type", "article");
                builder.put("topic_id", String.valueOf(article.getTopicCategoryId()));

                AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);

            } else if (feature != null) {
                builder.put("article_id", String.valueOf(feature.getId()));
                builder.put("category_id", String.valueOf(feature.getCategoryId()));
                builder.put("article_type", "feature");
                builder.put("topic_id", String.valueOf(feature.getTopicCategoryId()));
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
            }
        }

        public final void trackEditTabButtonTap() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "setting");
            builder.put("tap_target", "edit_tab_button");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackEditTab() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "edit_tab");
            builder.put("tap_target", "edit_tab");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackSwipeArticle(int articleId, int articleIndex) {
            // For article swipes the screen parameter repeats the event name.
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("swipe_article");
            builder.put("screen", "swipe_article");
            builder.put("article_id", String.valueOf(articleId));
            builder.put("article_index", String.valueOf(articleIndex));
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackTutorialStart(int page, boolean isEarthquake) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_tutorial");
            String screen;

            // Same page mapping as trackTutorialNext, but the earthquake screen reported here is
            // the second one.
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

        public final void trackReviewNotNow() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_dialog");
            builder.put("screen", "review_request");
            builder.put("tap_target", "not_now");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackStoryTutorialSwipe(@Nullable Story story, int page) {

            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("swipe_story");
            String screenName;
            // Only page 0 is the first tutorial screen. Every other page, negatives included,
            // counts as the second.
            if (page == 0) {
                screenName = "story_tutorial1";
            } else {
                screenName = "story_tutorial2";
            }
            builder.put("screen", screenName);
            // Tutorial swipes always report a left axis and a next action, whatever the page.
            builder.put("swipe_target", "story_tutorial");
            builder.put("swipe_axis", "left");
            builder.put("swipe_action", "next");
            // A missing story still writes story_id and story_type as empty strings, so the keys
            // are always present.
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

        public final void trackFavoriteTap() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "library");
            builder.put("tap_target", "favorite");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackNotificationTap(int noticeId, @NotNull String noticeType, int position) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_notification");
            builder.put("screen", "notification");
            builder.put("notice_id", String.valueOf(noticeId));
            builder.put("notice_type", noticeType);
            builder.put("position", String.valueOf(position));
            builder.put("tap_target", "notice");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackStoryArticleSwipe(@Nullable Story story, @Nullable ArticlesNew feature, @NotNull AnalyticsLogger.EventTracker.Direction direction) {
            // Without an ArticlesNew nothing is logged, even when story and direction are set.
            if (feature != null) {
                Integer articleId = null;
                Article article = feature.getArticle();
                // The article's id wins over the feature's. If both are null, article_id is logged
                // as an empty string rather than left out.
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
                // instance is this class's shared tracker, so these calls behave exactly as
                // calling the helpers directly.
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

        public final void trackFavoriteArticleTap(int articleId, int position, @NotNull String articleType) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "favorite");
            builder.put("article_id", String.valueOf(articleId));
            builder.put("tap_target", "article");
            builder.put("position", String.valueOf(position));
            builder.put("article_type", articleType);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackNotificationSettingTap() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "setting");
            builder.put("tap_target", "notification_setting");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void trackStoryCoverSwipe(@Nullable Story story, @NotNull AnalyticsLogger.EventTracker.Direction direction) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("swipe_story");
            builder.put("screen", "story_cover");
            builder.put("swipe_target", "story_cover");
            builder.put("swipe_axis", swipeAxisName(direction));
            builder.put("swipe_action", swipeActionName(direction));
            // A null story gives an empty story_id, and a story with a null type gives an empty
            // story_type.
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

        public final void trackFavoriteToggle(@NotNull String eventName,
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
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder(eventName);

            builder.put("screen", screenName);
            String tapTarget;
            // One event name covers both actions; only tap_target distinguishes adding from
            // deleting.
            if (isAddFavorite) {
                tapTarget = "add_favorite";
            } else {
                tapTarget = "delete_favorite";
            }
            builder.put("tap_target", tapTarget);

            // Null and empty specificType both become "none".
            String typeString = specificType == null || specificType.length() == 0 ? "none" : specificType;
            builder.put("specific_type", typeString);
            builder.put("position", String.valueOf(position));
            // tab_index is left out, not written as "null", when tabIndex is null. Position, being
            // an int, is always written.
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
                // Here a non-null vender argument keeps its values. The article's vendor fills
                // vender_id and vender_name only when vender is null.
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
                // The keyword key appears only when a keyword is given.
                if (keyword != null) {
                    builder.put("keyword", keyword);
                }
            } else {
                // With neither an article nor a feature, the method returns before logging, so no
                // event is sent at all.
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

        public static void trackUnfollowKeywordDefaults(EventTracker eventTracker, Keyword keyword, ScreenType screenType, Integer position, int i, Object obj) {
            // Bit 4 is position, the third argument counting keyword as 0. A mask of 0 passes the
            // caller's position unchanged.
            if ((i & 4) != 0) {
                position = null;
            }
            eventTracker.trackUnfollowKeyword(keyword, screenType, position);
        }

        public static void tapCarouselArticleDefaults(EventTracker eventTracker, Article article, Integer topicId, String screenName, int tabIndex, int index, Vender vender, String keyword, Integer categoryId, Integer subnbId, Integer feedIndex, int i, Object obj) {
            // Counting article as 0, bit 32 clears vender (argument 5), and the bits continue up
            // to 512 for feedIndex (argument 9). Article, topicId, screenName, tabIndex and index
            // always pass through.
            eventTracker.tapCarouselArticle(article, topicId, screenName, tabIndex, index, (i & 32) != 0 ? null : vender, (i & 64) != 0 ? null : keyword, (i & 128) != 0 ? null : categoryId, (i & 256) != 0 ? null : subnbId, (i & 512) != 0 ? null : feedIndex);
        }

        public static void tapHomeArticleDefaults(EventTracker eventTracker, Article article, int tabIndex, String screenName, int index, int feedIndex, Vender vender, String keyword, int i, Object obj) {
            String keywordValue;
            keywordValue = (i & 64) != 0 ? null : keyword;
            // Only bit 64 (keyword, argument 6 counting article as 0) is applied. Vender is passed
            // through unchanged whatever the mask.
            eventTracker.tapHomeArticle(article, tabIndex, screenName, index, feedIndex, vender, keywordValue);
        }

        public static void tapArticleShareDefaults(EventTracker eventTracker, Article article, String screenName, Vender vender, int i, Object obj) {
            // Bit 4 clears vender, the third argument counting article as 0.
            eventTracker.tapArticleShare(article, screenName, (i & 4) != 0 ? null : vender);
        }

        public static void tapCarouselFeatureDefaults(EventTracker eventTracker, Feature feature, Integer topicId, String screenName, int tabIndex, int index, Vender vender, String keyword, Integer categoryId, Integer subnbId, Integer feedIndex, int i, Object obj) {
            // Same bit layout as the carousel-article helper, with feature in the first position.
            eventTracker.tapCarouselFeature(feature, topicId, screenName, tabIndex, index, (i & 32) != 0 ? null : vender, (i & 64) != 0 ? null : keyword, (i & 128) != 0 ? null : categoryId, (i & 256) != 0 ? null : subnbId, (i & 512) != 0 ? null : feedIndex);
        }

        public static void tapCampaignDefaults(EventTracker eventTracker, int campaignId, Integer position, String topicId, int i, Object obj) {
            // Bit 2 clears position (argument 1) and bit 4 clears topicId (argument 2). CampaignId
            // has no bit and is always passed.
            if ((i & 2) != 0) {
                position = (Integer) null;
            }
            if ((i & 4) != 0) {
                topicId = (String) null;
            }
            eventTracker.tapCampaign(campaignId, position, topicId);
        }

        public static void tapHomeFeatureDefaults(EventTracker eventTracker, Feature feature, int tabIndex, String screenName, int index, int feedIndex, Vender vender, String keyword, int i, Object obj) {
            String keywordValue;
            keywordValue = (i & 64) != 0 ? null : keyword;
            // Only bit 64 (keyword) is applied here as well. Vender passes through as given.
            eventTracker.tapHomeFeature(feature, tabIndex, screenName, index, feedIndex, vender, keywordValue);
        }
    }
}
