package com.linecorp.livedoornews.utils;

import android.os.Bundle;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.Feature;
import com.linecorp.livedoornews.data.Vender;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds a single shared instance, which every tracker method passes to logEvent together with the
 * event it built.
 */
public final class AnalyticsLogger {

    @NotNull
    public static final AnalyticsLogger instance = new AnalyticsLogger();

    /**
     * Collects one event: a fixed name plus string parameters stored in a Bundle. Every value is
     * put as a String, so numbers are converted before they are added.
     */
    private static final class EventBuilder {
        @NotNull
        private final String eventName;
        @NotNull
        private final Bundle bundle;

        public EventBuilder(@NotNull String name) {
            eventName = name;
            bundle = new Bundle();
        }

        /**
         * Returns this so that calls can be chained. A second put with the same key replaces the
         * earlier value.
         */
        @NotNull
        public final EventBuilder put(@NotNull String key, @NotNull String value) {
            bundle.putString(key, value);
            return this;
        }

        @NotNull
        public final Bundle getBundle() {
            return bundle;
        }

        @NotNull
        public final String getName() {
            return eventName;
        }
    }

    /**
     * Shared tracker with one method per user action. Each method builds a single event, usually
     * with "screen" and "tap_target" keys, then hands it to logEvent.
     */
    public static final class EventTracker {

        @NotNull
        public static final EventTracker INSTANCE = new EventTracker();

        public final void tapPrefecture(@NotNull String name) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_weather");
            builder.put("screen", "prefecture_list");
            builder.put("tap_target", "prefecture");
            builder.put("prefecture_name", name);
            AnalyticsLogger.logEvent(instance, builder);
        }

        public final void tapEditTab(@NotNull String tab) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "edit_tab");
            builder.put("tap_target", "category_tab");
            builder.put("tab", tab);
            AnalyticsLogger.logEvent(instance, builder);
        }

        /**
         * Shares its body with tapLibrary and tapSearch. The three methods differ only in the
         * event name they pass along.
         */
        public final void tapHome(boolean param, @NotNull String tab, int sourceId, int listIndex, @Nullable String keyword,
                                  @Nullable Article article, @Nullable Feature feature, @Nullable Vender vender,
                                  @Nullable String noticeId, @Nullable Integer campaignId) {
            trackFavoriteToggle("tap_home", param, tab, sourceId, listIndex, keyword,
                    article, feature, vender, noticeId, campaignId);
        }

        /**
         * "position" and "article_type" are always sent, while "keyword" is added only when one is
         * given. The article type comes from a string resource, so its value depends on the app's
         * resources.
         */
        public final void previewArticle(@NotNull Article param, @NotNull String tab, int listIndex,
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
         * position is not written to the event. The keyword is always sent together with the tab.
         */
        public final void tapEditTabKeyword(int position, @NotNull String keyword, @NotNull String tab) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "edit_tab");
            builder.put("tap_target", "category_tab");
            builder.put("tab", tab);
            builder.put("keyword", keyword);
            AnalyticsLogger.logEvent(instance, builder);
        }

        /**
         * The feature variant of the preview tap: sourceId is sent under the "keyword" key, and
         * "article_type" uses the feature resource.
         */
        public final void previewFeature(@NotNull Feature param, @NotNull String tab, int position, @Nullable String sourceId,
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

        public final void tapSubCategoryTab(@NotNull String tab) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "tab_list");
            builder.put("list", "sub_category");
            builder.put("tap_target", "category_tab");
            builder.put("tab", tab);
            AnalyticsLogger.logEvent(instance, builder);
        }

        /**
         * Same delegation as tapHome, under the "tap_library" event name.
         */
        public final void tapLibrary(boolean param, @NotNull String tab, @Nullable Integer screenId, int listIndex,
                                     @Nullable String keyword, @Nullable Article article, @Nullable Feature feature,
                                     @Nullable Vender vender, @Nullable String noticeId, @Nullable Integer campaignId) {
            trackFavoriteToggle("tap_library", param, tab, screenId, listIndex, keyword,
                    article, feature, vender, noticeId, campaignId);
        }

        public final void tapTopicsTab(@NotNull String tab) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "tab_list");
            builder.put("list", "topics");
            builder.put("tap_target", "category_tab");
            builder.put("tab", tab);
            AnalyticsLogger.logEvent(instance, builder);
        }

        /**
         * "position" is always sent. Each blog key is added only when its value is non-null, so
         * consumers must accept events that lack any of them.
         */
        public final void tapBlogArticleList(@Nullable Integer blogId, @Nullable String blogTitle,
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
         * Same delegation as tapHome, under the "tap_search" event name.
         */
        public final void tapSearch(boolean param, @NotNull String tab, @Nullable Integer screenId, int index,
                                    @Nullable String keyword, @Nullable Article article, @Nullable Feature feature,
                                    @Nullable Vender vender, @Nullable String noticeId, @Nullable Integer campaignId) {
            trackFavoriteToggle("tap_search", param, tab, screenId, index, keyword,
                    article, feature, vender, noticeId, campaignId);
        }

        /**
         * sourceId is not written to the event. Only "tab" and an optional "keyword" are sent, and
         * the delete button variant below follows the same pattern.
         */
        public final void tapAddTabButton(@NotNull String tab, @Nullable String keyword, @Nullable Integer sourceId) {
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
         * Each blog key is added only when its value is non-null.
         */
        public final void tapBlogFollow(@Nullable Integer blogId, @Nullable String blogTitle, @Nullable String blogArticleUrl,
                                        @Nullable String blogArticleTitle, @Nullable Integer position) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_follow");
            builder.put("screen", "follow");
            builder.put("tap_target", "blog");
            // String.valueOf on a null Integer gives "null", so "position" is always present, even
            // when no position is passed.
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

        public final void tapArticleListKeywordIcon(@Nullable Integer blogId, @Nullable String blogTitle, @Nullable Integer position) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_follow");
            builder.put("screen", "follow");
            builder.put("tap_target", "article_list_keyword_icon");
            // As in the follow tap, a null position is sent as the text "null" rather than being
            // omitted.
            builder.put("position", String.valueOf(position));
            if (blogId != null) {
                builder.put("blog_id", String.valueOf(blogId));
            }
            if (blogTitle != null) {
                builder.put("blog_title", blogTitle);
            }
        }

        /**
         * Shares its key set with removeFavorite, tapBackFeature and shareFeature; only
         * "tap_target" differs among them. "specific_type" is never absent and falls back to
         * "none".
         */
        public final void addFavorite(@NotNull Feature param, @Nullable String specificType, @Nullable Vender vender) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_article");
            builder.put("screen", "feature");
            builder.put("tap_target", "add_favorite");
            builder.put("article_id", String.valueOf(param.getId()));
            builder.put("article_type", AppResources.INSTANCE.getString(R.string.key_feature));
            // The flag is true when the type is null or empty, and that case sends "none". For
            // example, "" and null both give "none", while "video" is sent as "video".
            boolean specificTypeExist = specificType == null || specificType.length() <= 0;
            builder.put("specific_type", specificTypeExist ? "none" : specificType);
            builder.put("category_id", String.valueOf(param.getCategoryId()));
            builder.put("topic_id", String.valueOf(param.getTopicCategoryId()));
            if (vender != null) {
                builder.put("vender_id", String.valueOf(vender.getId()));
                String vendorName = vender.getName();
                // A null vendor name is sent as "", so "vender_name" always appears whenever a
                // vender is given.
                if (vendorName == null) {
                    vendorName = "";
                }
                builder.put("vender_name", vendorName);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void tapDeleteTabButton(@NotNull String tab, @Nullable String keyword,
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

        public final void tapFollowListToggle(@Nullable Integer feature, @Nullable String sourceId,
                                              @Nullable Integer category, boolean trackId) {
            AnalyticsLogger.EventBuilder builder;
            // Both branches send the same keys and differ only in "tap_target". True sends the
            // unfollow target, and false sends the follow-keyword target.
            if (trackId) {
                builder = new AnalyticsLogger.EventBuilder("tap_follow");
                builder.put("screen", "follow_list");
                builder.put("tap_target", "unfollow_bloger_button");
                // A null category is sent under "position" as the text "null".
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
                builder.put("tap_target", "follow_keyword_button");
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
         * Same keys as addFavorite, with "back" as the tap target.
         */
        public final void tapBackFeature(@NotNull Feature param, @Nullable String specificType, @Nullable Vender vender) {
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
         * The blog id and title are each sent only when non-null. tapUnfollowDefault below sends
         * the same keys with an unfollow target.
         */
        public final void tapFollowDefault(@Nullable Integer feature, @Nullable String sourceId) {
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
         * Same keys as addFavorite, with "delete_favorite" as the tap target.
         */
        public final void removeFavorite(@NotNull Feature param, @Nullable String specificType, @Nullable Vender vender) {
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

        public final void tapPrivacyPolicy() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_library");
            builder.put("screen", "setting");
            builder.put("tap_target", "privacy_policy");
            AnalyticsLogger.logEvent(instance, builder);
        }

        public final void tapUnfollowDefault(@Nullable Integer feature, @Nullable String sourceId) {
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
         * Uses the feature article type even though only an id is passed in.
         */
        public final void tapHomeButton(int articleId) {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_article");
            builder.put("screen", "feature");
            builder.put("tap_target", "home_button");
            builder.put("article_id", String.valueOf(articleId));
            builder.put("article_type", AppResources.INSTANCE.getString(R.string.key_feature));
            AnalyticsLogger.logEvent(instance, builder);
        }

        /**
         * Only "notice_type" is always sent. Each other key appears only when its argument is
         * non-null.
         */
        public final void sendPushNotification(@NotNull String lineHeight, @Nullable Date message, @Nullable String text,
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
                    // With the 50-character cap, an 80-character title is sent as its first 50
                    // characters, while a title of exactly 50 or fewer is sent unchanged.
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
                // The campaign id is sent as its decimal text, for example 12 gives "12".
                builder.put("campaign_id", String.valueOf(feature.intValue()));
            }
            if (sourceId != null) {
                builder.put("campaign_url", sourceId);
            }
            if (message != null) {
                // Keeping the formatting inside the try block means a failure only drops
                // "send_time"; the rest of the event is still logged below.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-mm:ss");
                    String st = sdf.format(message);
                    builder.put("send_time", st);
                } catch (Exception e) {
                    // a date that cannot be formatted is left out
                }
            }
            // The blog fields reuse the same key names as the blog list and follow events.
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

        public final void tapBlogOrWebBack(@Nullable Integer position, @Nullable String term, @Nullable String title,
                                           @Nullable String articleUrl, @Nullable String url) {
            // A missing or empty url logs a "tap_blog" back tap with the blog keys. Any other url
            // logs a "tap_other" back tap on the web browser screen instead.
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
                // In the browser branch a null title becomes "", so the "url" key is present on
                // every browser back event.
                if (title == null) {
                    title = "";
                }
                builder.put("url", title);
                logEvent(instance, builder);
            }
        }

        /**
         * Unlike the other feature events, every argument here may be null.
         */
        public final void shareFeature(@Nullable Feature feature, @Nullable String sourceId, @Nullable Vender category) {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_article");
            builder.put("screen", "feature");
            builder.put("tap_target", "share");
            // When feature is null, the conditional yields a null Integer, so "article_id",
            // "category_id" and "topic_id" are each sent as the text "null" rather than being left
            // out.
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

        public final void shareBlogOrWeb(@Nullable Integer position, @Nullable String term, @Nullable String title,
                                         @Nullable String articleUrl, @Nullable String url) {
            // The branches are split by the same test as the back-tap method, written the other
            // way round. A non-empty url gives a "tap_other" share, and a null or empty url gives
            // a "tap_blog" share.
            if (url != null && url.length() != 0) {
                // Web browser
                EventBuilder webBuilder = new EventBuilder("tap_other");
                webBuilder.put("screen", "web_browser");
                webBuilder.put("tap_target", "share");
                // Defaulting to "" keeps the "url" key present even when title is null.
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

        public final void tapFeedbackRequest() {
            AnalyticsLogger instance = AnalyticsLogger.instance;
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_dialog");
            builder.put("screen", "feedback_request");
            builder.put("tap_target", "feedback");
            AnalyticsLogger.logEvent(instance, builder);
        }

        /**
         * Every key beyond "screen" and "tap_target" is optional. An event with all arguments null
         * carries only those two keys.
         */
        public final void tapPushNotification(@Nullable String title, @Nullable String condition, @Nullable Date times) {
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
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-mm:ss");
                    String st = sdf.format(times);
                    builder.put("send_time", st);
                } catch (Exception e) {
                    // a date that cannot be formatted is left out
                }
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Logged under the "tap_home" event name, with the section number under "section".
         */
        public final void tapUnfollowBloger(@Nullable Integer category, @Nullable Integer string, @Nullable String category1) {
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

        public final void tapFollowAll() {
            AnalyticsLogger.EventBuilder builder = new AnalyticsLogger.EventBuilder("tap_follow");
            builder.put("screen", "follow");
            builder.put("tap_target", "all");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * This event has no "tap_target" key. "position" is always present, and notice_type is
         * taken from blogIndex.
         */
        public final void tapPushListBlog(@Nullable Integer id, @Nullable String title, @Nullable String articleUrl,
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
    }
}
