package com.linecorp.livedoornews.utils;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.Feature;
import com.linecorp.livedoornews.data.Keyword;
import com.linecorp.livedoornews.data.Vender;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the shared instance that every tracker passes to logEvent. Every event parameter is sent
 * as a string.
 */
public final class AnalyticsLogger {

    private static FirebaseAnalytics firebaseAnalytics;

    @NotNull
    public static final AnalyticsLogger instance = new AnalyticsLogger();

    /**
     * Collects one event's name and its parameters in a Bundle. put returns the builder for
     * chaining. A second put with the same key replaces the earlier value, which trackTapEvent
     * relies on.
     */
    private static final class EventBuilder {
        @NotNull
        private final String eventName;
        @NotNull
        private final Bundle bundle;

        public EventBuilder(@NotNull String name) {
            this.eventName = name;
            this.bundle = new Bundle();
        }

        @NotNull
        public final EventBuilder put(@NotNull String key, @NotNull String value) {
            this.bundle.putString(key, value);
            return this;
        }

        @NotNull
        public final String getName() {
            return this.eventName;
        }

        @NotNull
        public final Bundle getBundle() {
            return this.bundle;
        }
    }

    /**
     * One method per tapped element. A null argument is handled per key: sometimes the key is left
     * out, sometimes it is sent as "", and sometimes as "none". The same missing value can
     * therefore look different from one method to the next.
     */
    public static final class EventTracker {

        @NotNull
        public static final EventTracker INSTANCE = new EventTracker();

        public enum ScreenType {
            HOME,
            ARTICLE,
            KEYWORD_ARTICLE,
            SEARCH,
            SEARCH_RESULT
        }

        /**
         * The event name and the screen both come from type. vender_id and vender_name are always
         * present, sent as "" when vender or its field is null. section, tab_index, keyword and
         * keyword_id appear only when the argument is non-null.
         */
        public final void trackArticleTap(@NotNull Article item, @Nullable Integer section, int position,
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

            if (section != null) builder.put("section", String.valueOf(section));
            if (tabIndex != null) builder.put("tab_index", String.valueOf(tabIndex));
            if (keyword != null) builder.put("keyword", keyword);
            if (keywordId != null) builder.put("keyword_id", String.valueOf(keywordId));

            logEvent(instance, builder);
        }

        /**
         * Uses a fixed event name and screen instead of deriving them from a ScreenType.
         */
        public final void trackReadLaterArticle(int articleId, int position, @NotNull String articleType) {
            EventBuilder builder = new EventBuilder("tap_library")
                    .put("screen", "read_later")
                    .put("article_id", String.valueOf(articleId))
                    .put("tap_target", "article")
                    .put("position", String.valueOf(position))
                    .put("article_type", articleType);

            logEvent(instance, builder);
        }

        /**
         * Matches trackArticleTap key for key except that article_type is "feature", so changes to
         * one usually belong in the other.
         */
        public final void trackFeatureArticleTap(@NotNull Feature item, @Nullable Integer section, int position,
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
         * Sends no article or position keys. section is the only optional parameter.
         */
        public final void trackFollowKeyword(@NotNull Keyword param, @NotNull ScreenType type, @Nullable Integer section) {
            EventBuilder builder = new EventBuilder(tapEventName(type))
                    .put("screen", screenName(type))
                    .put("tap_target", "follow_keyword_button")
                    .put("keyword", param.getKeyword())
                    .put("keyword_id", String.valueOf(param.getKeywordId()));

            if (section != null) builder.put("section", String.valueOf(section));

            logEvent(instance, builder);
        }

        /**
         * Logs at most one event. article takes precedence over feature: when both are passed,
         * only the article is recorded, and when neither is passed, nothing is logged. The keys
         * set before the branches apply to either case.
         */
        public final void trackTapEvent(@NotNull String event, boolean isAdd, @NotNull String tab,
                @Nullable Integer tabIndex, int position, @Nullable String specificType,
                @Nullable Article article, @Nullable Feature feature, @Nullable Vender vender,
                @Nullable String keyword, @Nullable Integer customTab) {
            // specific_type is always present, because a null or empty specificType becomes
            // "none".
            EventBuilder builder = new EventBuilder(event)
                    .put("screen", tab)
                    .put("tap_target", isAdd ? "add_read_later" : "delete_read_later")
                    .put("position", String.valueOf(position))
                    .put("specific_type", specificType == null || specificType.length() <= 0 ? "none" : specificType);

            if (tabIndex != null) builder.put("tab_index", tabIndex.toString());
            if (vender != null) {
                // A vender whose id is null is sent here as the text "null", not as "" as in
                // trackArticleTap.
                builder.put("vender_id", String.valueOf(vender.getId()));
                builder.put("vender_name", vender.getName() != null ? vender.getName() : "");
            }

            if (article != null) {
                // Fall back to the article's own vender when none was passed
                if (vender == null) {
                    // When the article has no vender either, both vender keys are still sent, as
                    // empty strings.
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
                // Returning here stops a non-null feature from producing a second event.
                return;
            }

            // This path has no vender fallback. Vender keys come only from the vender argument and
            // are absent without it.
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
         * blog_id is always sent, and a null blogId appears as "null". The three text fields are
         * sent only when non-null.
         */
        public final void trackBlogArticle(@Nullable Integer blogId, @Nullable String blogTitle,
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
         * Same keys as trackFollowBlogIcon; only the screen differs ("follow_list" instead of
         * "follow").
         */
        public final void trackFollowListBlogIcon(@Nullable Integer blogId, @Nullable String blogTitle,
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
         * A null position is sent as "" rather than omitted, so the position key is always
         * present. blog_id and blog_title are left out when null.
         */
        public final void trackFollowBlogButton(@Nullable Integer blogId, @Nullable String blogTitle,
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
         * Same null rules as trackFollowBlogButton, with keyword fields in place of blog fields.
         */
        public final void trackFollowKeywordButton(@Nullable Integer keywordId, @Nullable String keyword,
                @Nullable Integer position) {
            EventBuilder builder = new EventBuilder("tap_follow")
                    .put("screen", "follow_default")
                    .put("tap_target", "keyword_button")
                    .put("position", position != null ? position.toString() : "");

            if (keywordId != null) builder.put("keyword_id", String.valueOf(keywordId));
            if (keyword != null) builder.put("keyword", keyword);

            logEvent(instance, builder);
        }

        public final void trackReadLater() {
            logEvent(instance, new EventBuilder("tap_library")
                    .put("screen", "library")
                    .put("tap_target", "read_later"));
        }

        public final void trackAddTabClick() {
            logEvent(instance, new EventBuilder("tap_library")
                    .put("screen", "edit_tab")
                    .put("tap_target", "add_tab"));
        }

        /**
         * Shares the event name and tap_target with trackEditTabKeyword. Only the presence of a
         * keyword key tells the two apart.
         */
        public final void trackAddTabButton(@NotNull String tab) {
            logEvent(instance, new EventBuilder("tap_library")
                    .put("screen", "edit_tab")
                    .put("tap_target", "add_tab_button")
                    .put("tab", tab));
        }

        /**
         * Sends the same tap_target as trackAddTabButton, plus keyword.
         */
        public final void trackEditTabKeyword(int customTab, @NotNull String keyword, @NotNull String tab) {
            logEvent(instance, new EventBuilder("tap_library")
                    .put("screen", "edit_tab")
                    .put("tap_target", "add_tab_button")
                    .put("tab", tab)
                    .put("keyword", keyword));
        }

        public final void trackArticleListKeywordIcon(@Nullable Integer keywordId, @Nullable String keyword,
                @Nullable Integer position) {
            EventBuilder builder = new EventBuilder("tap_follow")
                    .put("screen", "follow")
                    .put("tap_target", "article_list_keyword_icon")
                    .put("position", String.valueOf(position));

            if (keywordId != null) builder.put("keyword_id", String.valueOf(keywordId));
            if (keyword != null) builder.put("keyword", keyword);
        }

        /**
         * Same keys as trackFollowListKeywordIcon; only the screen differs ("follow" instead of
         * "follow_list").
         */
        public final void trackFollowKeywordIcon(@Nullable Integer keywordId, @Nullable String keyword,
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
         * Every identifying value is optional, and each key is omitted when its argument is null.
         * Only screen, tap_target and position are always sent.
         */
        public final void trackFollowArticle(@Nullable Integer articleId, @Nullable String blogArticleTitle,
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

        public final void trackFollowBlogIcon(@Nullable Integer blogId, @Nullable String blogTitle,
                int position) {
            EventBuilder builder = new EventBuilder("tap_follow")
                    .put("screen", "follow")
                    .put("tap_target", "blog_icon")
                    .put("position", String.valueOf(position));

            if (blogId != null) builder.put("blog_id", String.valueOf(blogId));
            if (blogTitle != null) builder.put("blog_title", blogTitle);

            logEvent(instance, builder);
        }

        public final void trackBlogFollowButton(@Nullable Integer blogId, @Nullable String blogTitle) {
            EventBuilder builder = new EventBuilder("tap_blog")
                    .put("screen", "blog_article_list")
                    .put("tap_target", "follow_bloger_button");

            if (blogId != null) builder.put("blog_id", String.valueOf(blogId));
            if (blogTitle != null) builder.put("blog_title", blogTitle);

            logEvent(instance, builder);
        }

        /**
         * isPush selects the event name: "tap_push_list" when true, otherwise "tap_home".
         * tab_index is always sent because it is an int here. A vender with a null id is sent as
         * "null", and a missing vender as "".
         */
        public final void trackRegularNoticeArticle(boolean isPush, @NotNull Article item, int position,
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
         * Same keys and null rules as trackRegularNoticeArticle; only article_type differs
         * ("feature").
         */
        public final void trackRegularNoticeFeature(boolean isPush, @NotNull Feature item, int position,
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
         * Uses the same event name choice as the regular-notice methods. The screen is
         * "keyword_notification", and the non-null keyword is always included.
         */
        public final void trackKeywordNoticeArticle(boolean isPush, @NotNull Article item, int position,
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
         * Same keys and null rules as trackKeywordNoticeArticle; only article_type differs
         * ("feature").
         */
        public final void trackKeywordNoticeFeature(boolean isPush, @NotNull Feature item, int position,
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
         * Keyword fields are left out when null. Only position is always sent besides screen and
         * tap_target.
         */
        public final void trackFollowListKeywordIcon(@Nullable Integer keywordId, @Nullable String keyword,
                int position) {
            EventBuilder builder = new EventBuilder("tap_follow")
                    .put("screen", "follow_list")
                    .put("tap_target", "keyword_icon")
                    .put("position", String.valueOf(position));

            if (keywordId != null) builder.put("keyword_id", String.valueOf(keywordId));
            if (keyword != null) builder.put("keyword", keyword);

            logEvent(instance, builder);
        }
    }
}
