package com.linecorp.livedoornews.utils;

import android.os.Bundle;

import app.home.BaseHomeFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.common.view.impression.ArticleImpression;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.Feature;
import com.linecorp.livedoornews.data.Keyword;
import com.linecorp.livedoornews.data.SortLabel;
import com.linecorp.livedoornews.data.Vender;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AnalyticsLogger {
    /**
     * Each tracker below hands this instance to dispatchEvent together with the event it built.
     */
    public static final AnalyticsLogger instance = new AnalyticsLogger();
    
    private static FirebaseAnalytics analytics;
    
    /**
     * Collects the string parameters for one event. put overwrites an earlier value under the same
     * key, as Bundle does, and returns the builder so calls can be chained.
     */
    private static final class EventBuilder {
        private final String name;
        private final Bundle bundle;
    
        public EventBuilder(String name) {
            this.name = name;
            this.bundle = new Bundle();
        }
        
        public String getName() {
            return this.name;
        }
    
        public Bundle getBundle() {
            return this.bundle;
        }
    
        public EventBuilder put(String key, String value) {
            this.bundle.putString(key, value);
            return this;
        }
    }
    
    public static final class EventTracker {
        public static final EventTracker instance = new EventTracker();
    
        public enum ScreenType {
            HOME,
            ARTICLE,
            KEYWORD_ARTICLE,
            SEARCH,
            SEARCH_RESULT
        }
    
        public enum Direction {
            LEFT,
            RIGHT,
            UP,
            DOWN
        }
    
        /**
         * article must be non-null because its id and category id are read. A null prefix or title
         * and a missing vender or vender field are sent as empty strings rather than left out.
         */
        public final void trackNoticeTap(Article article, String titlePrefix, String title, Vender vender) {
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
        
        public final void trackHomeTabScrollToTop(final String name) {
            final EventBuilder event = new EventBuilder("tap_menu");
            
            event.put("screen", name);
            event.put("tap_target", "home_tab_scroll_to_top");
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        public final void trackFeatureKeywordTap(Feature feature, int position, Vender vender, String pickupTypeName, String keyword, Integer topicCategoryId) {
            EventBuilder event = new EventBuilder("tap_home");
    
            event.put("screen", AppResources.INSTANCE.getString(R.string.screen_name_keyword));
            event.put("article_id", String.valueOf(feature.getId()));
            event.put("tap_target", "article");
            event.put("position", String.valueOf(position));
            event.put("article_type", "article");
            // A null or empty pickup type is reported as "none".
            event.put("specific_type",
                    (pickupTypeName == null || pickupTypeName.length() <= 0) ? "none" : pickupTypeName);
            event.put("vender_id", vender != null ? String.valueOf(vender.getId()) : "");
            event.put("vender_name", vender != null && vender.getName() != null ? vender.getName() : "");
            event.put("category_id", String.valueOf(feature.getCategoryId()));
    
            // When no keyword is given, the keyword key is left out rather than sent empty.
            if (keyword != null) {
                event.put("keyword", keyword);
            }
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        public final void trackKeywordArticleTap(Article article, int position, Vender vender, String pickupTypeName, String keyword, Integer topicCategoryId) {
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
    
        public final void trackSuggestionKeywordTap(String keyword, int position) {
            EventBuilder event = new EventBuilder("tap_search");
    
            event.put("screen", "search");
            event.put("keyword", keyword);
            event.put("tap_target", "suggestion_keyword");
            event.put("position", String.valueOf(position));
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        public final void trackTrendKeywordTap(String keyword, int position) {
            EventBuilder event = new EventBuilder("tap_search");
    
            event.put("screen", "search");
            event.put("trend_keyword", keyword);
            event.put("tap_target", "trend_keyword");
            event.put("position", String.valueOf(position));
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        public final void trackUnfollowKeyword(Keyword keyword, ScreenType screenType, Integer section) {
            EventBuilder event = new EventBuilder(tapEventName(screenType));
    
            event.put("screen", screenName(screenType));
            event.put("tap_target", "unfollow_keyword_button");
            event.put("keyword", keyword.getKeyword());
            event.put("keyword_id", String.valueOf(keyword.getKeywordId()));
    
            // section is sent only when one is given.
            if (section != null) {
                event.put("section", String.valueOf(section));
            }
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        public final void trackWeatherTap(boolean isSetWeather, Integer pinpointCode, String locationName) {
            EventBuilder event = new EventBuilder("tap_home");
            
            event.put("screen", "main");
            event.put("tap_target", "weather");
            // The boolean goes in as the string "true" or "false" because the builder only holds
            // strings.
            event.put("is_set_weather", isSetWeather ? "true" : "false");
            
            // Unlike the notice and story events, optional values here are left out of the event
            // when null instead of being sent as empty strings.
            if (pinpointCode != null) {
                event.put("pinpoint_code", String.valueOf(pinpointCode));
            }
    
            if (locationName != null) {
                event.put("location_name", locationName);
            }
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        public final void trackStoryIconTap(Integer storyId, String storyType, String storyName) {
            EventBuilder event = new EventBuilder("tap_home");
            
            event.put("screen", "main");
            event.put("tap_target", "story_icon");
            event.put("story_id", storyId != null ? storyId.toString() : "");
            event.put("story_type", storyType != null ? storyType : "");
            event.put("story_name", storyName != null ? storyName : "");
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        public final void trackBlogTap(Integer blogId, String blogTitle, Integer position) {
            EventBuilder event = new EventBuilder("tap_search");
    
            event.put("screen", "search_result");
            event.put("tap_target", "blog");
            // A null position is sent as an empty string, while a null blog id or title is left
            // out entirely.
            event.put("position", position != null ? position.toString() : "");
            
            if (blogId != null) {
                event.put("blog_id", blogId.toString());
            }
    
            if (blogTitle != null) {
                event.put("blog_title", blogTitle);
            }
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        public final void trackReadMoreBlog() {
            EventBuilder event = new EventBuilder("tap_search");
    
            event.put("screen", "search_result");
            event.put("tap_target", "read_more_blog");
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        public final void trackBlogFollowToggle(int blogId, String blogTitle, boolean isFollow) {
            EventBuilder event = new EventBuilder("tap_search");
    
            event.put("screen", "search_result");
            // A true isFollow is logged as an unfollow tap, and false as a follow tap.
            event.put("tap_target", isFollow ? "unfollow_bloger_button" : "follow_bloger_button");
            event.put("blog_id", String.valueOf(blogId));
            event.put("blog_title", blogTitle);
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        public final void trackWeatherArticleTap(int pinpointCode, String locationName, Article article, Vender vender) {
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
    
        public final void trackContactTap() {
            EventBuilder event = new EventBuilder("tap_library");
            
            event.put("screen", "setting");
            event.put("tap_target", "contact");
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        public final void trackLicenseTap() {
            EventBuilder event = new EventBuilder("tap_library");
            
            event.put("screen", "setting");
            event.put("tap_target", "license");
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        public final void trackWeatherSettingTap() {
            EventBuilder event = new EventBuilder("tap_library");
    
            event.put("screen", "setting");
            event.put("tap_target", "weather_setting");
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        public final void trackContentAdPolicyTap() {
            EventBuilder event = new EventBuilder("tap_library");
            
            event.put("screen", "setting");
            event.put("tap_target", "content_ad_policy");
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        public final void trackCurrentLocationTap() {
            EventBuilder event = new EventBuilder("tap_weather");
            
            event.put("screen", "weather_setting");
            event.put("tap_target", "current_location");
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    
        public final void trackCityTap(String cityName) {
            EventBuilder event = new EventBuilder("tap_weather");
    
            event.put("screen", "city_list");
            event.put("tap_target", "city");
            event.put("city_name", cityName);
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        public final void trackDislikeTap() {
            EventBuilder event = new EventBuilder("tap_dialog");
    
            event.put("screen", "satisfaction_level_question");
            event.put("tap_target", "dislike");
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }

        public final void trackNotificationSetting(boolean notify, String title) {
            EventBuilder event = new EventBuilder(notify ? "tap_library" : "tap_library");

            event.put("screen", "notification_setting");
            event.put("tap_target", notify ? "receive_notification" : "unreceive_notification");
            event.put("notice_type", title);

            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
        
        public final void trackCategoryArticleTap(final int articleId, final String categoryId, final String categoryName, final int position, final String articleType) {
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
    
    public static final class ImpressionEvents {
        public static final ImpressionEvents INSTANCE = new ImpressionEvents();
        
        private ImpressionEvents() {
            super();
        }
        
        public final void trackHomeImpressions(@Nullable ConcurrentMap<Integer, ArticleImpression> map) {
            ArrayList<ArticleImpression> list = new ArrayList<>();

            // A null map logs nothing.
            if (map != null) {
                // Keep a single impression per channel and article: the one with the highest position
                for (Map.Entry<Integer, ArticleImpression> entry : map.entrySet()) {
                    ArticleImpression v = entry.getValue();
                    ArticleImpression existing = null;

                    for (ArticleImpression item : list) {
                        // Intrinsics.areEqual is null-safe, so two impressions with null channel
                        // ids, or null article ids, count as the same slot.
                        if (Intrinsics.areEqual(item.getChannelId(), v.getChannelId()) && Intrinsics.areEqual(item.getArticleId(), v.getArticleId())) {
                            existing = item;
                            break;
                        }
                    }

                    if (existing != null) {
                        // When positions are equal, the impression seen first is kept.
                        if (existing.getPosition() >= v.getPosition()) {
                            continue;
                        }

                        // The replaced impression is removed and the new one appended. The list
                        // order therefore follows when each slot was last replaced, not the map
                        // order.
                        list.remove(existing);
                    }

                    list.add(v);
                }

                for (ArticleImpression it : list) {
                    EventBuilder event;
                    int tabIndex;
                    // An article id of "home" marks a home tab impression, which is logged under
                    // its channel id with a tab index. Any other article id is itself used as the
                    // screen name, and no tab index is sent.
                    if (Intrinsics.areEqual(it.getArticleId(), "home")) {
                        tabIndex = BaseHomeFragment.getTabIndex(it.getChannelId(), it.getReferrer(), it.getSourceId());
                        
                        // The index from getTabIndex is moved down by one, and a zero or negative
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
        
        public final void trackArticleImpression(Article param, String pickupTypeName, Vender vender) {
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
        
        public final void trackFeatureImpression(Feature param, String pickupTypeName, Vender vender) {
            EventBuilder event = new EventBuilder("imp");
    
            event.put("screen", "feature");
            event.put("title", param.getTitle() != null ? param.getTitle() : "");
            event.put("article_id", String.valueOf(param.getId()));
            event.put("article_type", "feature");
            event.put("specific_type",
                    (pickupTypeName == null || pickupTypeName.length() <= 0) ? "none" : pickupTypeName);
            event.put("topic_id", String.valueOf(param.getTopicCategoryId()));
            // There is no fallback to the feature's own vender here, unlike
            // trackArticleImpression, so a missing vender is sent as empty strings.
            event.put("vender_id", vender != null && vender.getId() != null ? vender.getId().toString() : "");
            event.put("vender_name", vender != null && vender.getName() != null ? vender.getName() : "");
            event.put("category_id", String.valueOf(param.getCategoryId()));
    
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    }
    
    public static final class TransitionEvents {
        public static final TransitionEvents INSTANCE = new TransitionEvents();
        
        private TransitionEvents() {
            super();
        }
        
        public final void trackTransitionToHome() {
            final EventBuilder event = new EventBuilder("transition_article_to_home");
            
            AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
        }
    }
    
    public static final class SortLabelEvents {
        public static final SortLabelEvents INSTANCE;
        private static List<SortLabel> labels;
    
        // Logs every tab only when the label titles changed since the last call
        public final void updateLabels(@NotNull List<SortLabel> items) {
            // Checking sizes first catches labels removed from the end, which the loop below
            // cannot see because it only walks the new list. For example, old titles [A, B, C] and
            // new titles [A, B] match pairwise, so only this check marks the change.
            boolean update = items.size() != labels.size();
            
            int i = 0;

            for (SortLabel label : items) {
                // Past the end of the previous list getOrNull yields null, so any appended label
                // counts as a change. For example, old [A] and new [A, B] differ at index 1.
                SortLabel oldLabel = CollectionsKt.getOrNull(labels, i++);

                // Only titles are compared. A label whose topics id or keyword id changes while
                // its title stays the same does not cause the tabs to be logged again.
                if (oldLabel == null || !Intrinsics.areEqual(label.getTitle(), oldLabel.getTitle())) {
                    update = true;
                }
            }
            
            if (!update) {
                return;
            }
            
            int index = 0;
            
            for (SortLabel label : items) {
                final EventBuilder event = new EventBuilder("edit");
                
                event.put("tab_name", BaseHomeFragment.getTabName(label.getTopicsId(), label.getTitle(), label.getKeywordId()));
                // tab_index counts from zero in the order of items.
                event.put("tab_index", String.valueOf(index++));
                
                // Only labels with a non-zero keyword id carry the keyword key, and its value is
                // the label title.
                if (label.getKeywordId() != 0) {
                    event.put("keyword", label.getTitle());
                }
                
                AnalyticsLogger.dispatchEvent(AnalyticsLogger.instance, event);
            }
            
            // This stores the caller's list object itself, so the next call compares against that
            // same list in whatever state it is then.
            labels = items;
        }
        
        private SortLabelEvents() {
            super();
        }
        
        static {
            INSTANCE = new SortLabelEvents();
            // This must start as an empty list rather than null, because updateLabels reads its
            // size on the first call. Since it starts empty, the first call with any non-empty
            // list always logs every tab, and a call with an empty list logs nothing.
            labels = CollectionsKt.emptyList();
        }
    }
}
