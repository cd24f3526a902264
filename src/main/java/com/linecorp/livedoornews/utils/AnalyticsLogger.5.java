package com.linecorp.livedoornews.utils;

import android.os.Bundle;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.ArticlesNew;
import com.linecorp.livedoornews.data.Feature;
import com.linecorp.livedoornews.data.Keyword;
import com.linecorp.livedoornews.data.Story;
import com.linecorp.livedoornews.data.Vender;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds analytics events by name and parameter set; use the shared instance.
 */
public final class AnalyticsLogger {

    @NotNull
    public static final AnalyticsLogger instance = new AnalyticsLogger();

    // Collects the parameters of one analytics event under its name.
    private static final class EventBuilder {
        @NotNull
        private final Bundle bundle;
        @NotNull
        private final String eventName;

        public EventBuilder(@NotNull String name) {
            this.eventName = name;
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

        /**
         * Returns this so calls can be chained; all puts go into the one bundle that getBundle
         * returns.
         */
        @NotNull
        public final EventBuilder put(@NotNull String key, @NotNull String value) {
            this.bundle.putString(key, value);
            return this;
        }
    }

    /**
     * One method per tracked tap; each fixes the event name, screen and tap_target and adds the
     * parameters for that tap.
     */
    public static final class EventTracker {

        @NotNull
        public static final EventTracker instance = new EventTracker();

        /**
         * Selects the event name and screen value in logKeywordButton.
         */
        public static enum ScreenType {
            HOME,
            ARTICLE,
            KEYWORD_ARTICLE,
            SEARCH,
            SEARCH_RESULT
        }

        public final void logArticleTap(@NotNull Article param, int position, @Nullable String category_type) {
            EventBuilder builder = new EventBuilder("tap_article");
            builder.put("screen", "article");
            builder.put("tap_target", "article");
            builder.put("article_id", String.valueOf(param.getId()));
            builder.put("article_type", "article");
            // Both null and "" are recorded as "none", so the parameter is never empty.
            if (category_type == null || category_type.length() <= 0) {
                builder.put("specific_type", "none");
            } else {
                builder.put("specific_type", category_type);
            }
            builder.put("position", String.valueOf(position));
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void logArticleBack(@NotNull Article param, @Nullable String category_type) {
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
            // vender_id is empty when the article has no vender or the vender has no id.
            if ((vender != null ? vender.getId() : null) != null) {
                Vender vender1 = param.getVender();
                venderIdText = String.valueOf(vender1 != null ? vender1.getId() : null);
            } else {
                venderIdText = "";
            }
            builder.put("vender_id", venderIdText);
            // Stays empty unless the article's vender has a non-null name.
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

        public final void logAddFavorite(@NotNull Article param, @Nullable String category_type, @Nullable Vender vender) {
            EventBuilder builder = new EventBuilder("tap_article");
            builder.put("screen", "article");
            builder.put("tap_target", "add_favorite");
            builder.put("article_id", String.valueOf(param.getId()));
            // article_type comes from a string resource here, while the other article events use
            // the literal "article".
            builder.put("article_type", AppResources.INSTANCE.getString(R.string.key_article));
            if (category_type == null || category_type.length() <= 0) {
                builder.put("specific_type", "none");
            } else {
                builder.put("specific_type", category_type);
            }
            // The passed vender wins; otherwise the article's own vender is used.
            Integer id = vender != null ? vender.getId() : null;
            String venderIdText;
            if (id != null) {
                // vender is non-null here because id came from it.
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
            // The name is resolved independently of the id, so a passed vender with an id but no
            // name yields its id together with the article vender's name.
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

        public final void logDeleteFavorite(@NotNull Article param, @Nullable String category_type, @Nullable Vender vender) {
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
                // vender is non-null here because id came from it.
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
            // The name is resolved independently of the id, so a passed vender with an id but no
            // name yields its id together with the article vender's name.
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

        public final void logKeywordButton(@NotNull Keyword param, @NotNull ScreenType type) {
            // Both the event name and the screen value are derived from the same type.
            EventBuilder builder = new EventBuilder(tapEventName(type));
            builder.put("screen", screenName(type));
            builder.put("tap_target", "keyword_button");
            builder.put("keyword", param.getKeyword());
            builder.put("keyword_id", String.valueOf(param.getKeywordId()));
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void logStoryArticleTap(@Nullable Story story, @Nullable ArticlesNew param) {
            Article article = param != null ? param.getArticle() : null;
            String re;
            // The article id takes priority; the feature id is used only when there is no article,
            // and an empty string when neither exists or param is null.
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
            // A null story is sent as empty story fields, not omitted.
            builder.put("story_id", story != null ? String.valueOf(story.getId()) : "");
            String storyType = story != null ? story.getType() : null;
            builder.put("story_type", storyType != null ? storyType : "");
            builder.put("article_id", re != null ? re : "");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void logReadLater(@Nullable Story story, @Nullable Integer summary_index, @Nullable ArticlesNew param, @Nullable Vender vender, boolean added) {
            // Nothing is logged when param is null; every other null input becomes an empty string
            // instead.
            if (param != null) {
                // The flag is inverted: added == true logs delete_read_later, and false logs
                // add_read_later.
                String tap_target = added ? "delete_read_later" : "add_read_later";
                Article article = param.getArticle();
                String articleId;
                if (article != null) {
                    articleId = String.valueOf(article.getId());
                } else {
                    Feature feature = param.getFeature();
                    articleId = feature != null ? String.valueOf(feature.getId()) : null;
                }
                // A null article always gives "feature", even when the feature is null as well.
                String article_type = param.getArticle() != null ? "article" : "feature";
                Integer categoryId = null;
                Article article1 = param.getArticle();
                Integer articleCategoryId;
                // The article's category is used only when it is non-null; an article without a
                // category falls back to the feature's category, and otherwise the category is
                // left empty.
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
                eb.put("article_index", String.valueOf(param.getIndex()));
                eb.put("article_type", article_type);
                // Unlike the favorite events, only the passed vender is used here; nothing falls
                // back to the article's vender.
                Integer venderId = vender != null ? vender.getId() : null;
                eb.put("vender_id", venderId != null ? venderId.toString() : "");
                String venderName = vender != null ? vender.getName() : null;
                eb.put("vender_name", venderName != null ? venderName : "");
                eb.put("category_id", categoryId != null ? String.valueOf(categoryId) : "");
                eb.put("summary_index", summary_index != null ? String.valueOf(summary_index) : "");
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, eb);
            }
        }

        public final void logStoryClose(boolean cover) {
            EventBuilder builder = new EventBuilder("tap_story");
            // cover selects the screen the close button was tapped on; the event name is the same
            // either way.
            builder.put("screen", cover ? "story_cover" : "story_article");
            builder.put("tap_target", "close_button");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void logFeatureTap(@NotNull Feature param, int position, @Nullable String category_type) {
            EventBuilder builder = new EventBuilder("tap_article");
            builder.put("screen", "article");
            builder.put("tap_target", "article");
            // The feature id is stored under the article_id key, and article_type tells the two
            // kinds apart.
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

        public final void logHomeTap(boolean article, @NotNull String tab, int article_index, int summary_index, @Nullable String specific_type, @Nullable Article param, @Nullable Feature feature, @Nullable Vender vender, @Nullable String title_disclosed, @Nullable Integer category_id) {
            // The three tap methods pass the same arguments and differ only in the event name.
            trackTapEvent("tap_home", article, tab, article_index, summary_index, specific_type, param, feature, vender, title_disclosed, category_id);
        }

        public final void logLibraryTap(boolean article, @NotNull String tab, @Nullable Integer index, int summary_index, @Nullable String specific_type, @Nullable Article param, @Nullable Feature feature, @Nullable Vender vender, @Nullable String title_disclosed, @Nullable Integer category_id) {
            // Same as logHomeTap except for the event name; here the index may be null.
            trackTapEvent("tap_library", article, tab, index, summary_index, specific_type, param, feature, vender, title_disclosed, category_id);
        }

        public final void logSearchTap(boolean article, @NotNull String tab, @Nullable Integer article_index, int summary_index, @Nullable String specific_type, @Nullable Article title, @Nullable Feature feature, @Nullable Vender vender, @Nullable String keyword, @Nullable Integer category_id) {
            // keyword fills the parameter slot that the home and library taps use for
            // title_disclosed.
            trackTapEvent("tap_search", article, tab, article_index, summary_index, specific_type, title, feature, vender, keyword, category_id);
        }

        public final void logReportArticle(@NotNull Article item, @Nullable Integer position, @Nullable String type, @Nullable String keyword, @Nullable Vender vender) {
            EventBuilder builder = new EventBuilder("tap_report");
            builder.put("screen", "report_furtherinfo");
            builder.put("tap_target", "article");
            builder.put("position", position != null ? position.toString() : "");
            builder.put("specific_type", type != null && type.length() > 0 ? type : "none");
            builder.put("article_id", String.valueOf(item.getId()));
            builder.put("vender_id", (vender != null ? vender.getId() : null) != null ? String.valueOf(vender != null ? vender.getId() : null) : "");
            builder.put("vender_name", (vender != null ? vender.getName() : null) != null ? vender != null ? vender.getName() : null : "");
            builder.put("category_id", String.valueOf(item.getCategoryId()));
            // The keyword key is left out entirely when null, while missing vender fields are
            // still sent as empty strings.
            if (keyword != null) {
                builder.put("keyword", keyword);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void logReportFeature(@NotNull Feature item, @Nullable Integer position, @Nullable String type, @Nullable String keyword, @Nullable Vender vender) {
            EventBuilder builder = new EventBuilder("tap_report");
            builder.put("screen", "report_furtherinfo");
            builder.put("tap_target", "article");
            builder.put("position", position != null ? position.toString() : "");
            builder.put("specific_type", type != null && type.length() > 0 ? type : "none");
            builder.put("article_id", String.valueOf(item.getId()));
            builder.put("vender_id", (vender != null ? vender.getId() : null) != null ? String.valueOf(vender != null ? vender.getId() : null) : "");
            builder.put("vender_name", (vender != null ? vender.getName() : null) != null ? vender != null ? vender.getName() : null : "");
            builder.put("category_id", String.valueOf(item.getCategoryId()));
            // The keyword key is left out entirely when null, while missing vender fields are
            // still sent as empty strings.
            if (keyword != null) {
                builder.put("keyword", keyword);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void logFollowListKeyword(@Nullable Integer keyword_id, @Nullable String keyword, @Nullable Integer position, boolean delete) {
            EventBuilder builder;
            // The branches differ only in tap_target; both log tap_follow on follow_list.
            if (delete) {
                builder = new EventBuilder("tap_follow");
                builder.put("screen", "follow_list");
                builder.put("tap_target", "unfollow_keyword_button");
                // String.valueOf on a null Integer gives the text "null", not an empty string.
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
                // String.valueOf on a null Integer gives the text "null", not an empty string.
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

        public final void logFollowDefaultKeyword(@Nullable Integer keyword_id, @Nullable String keyword) {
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

        public final void logUnfollowDefaultKeyword(@Nullable Integer keyword_id, @Nullable String keyword) {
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

        public final void logBlogFollow(@Nullable Integer blog_id, @NotNull String blogTitle, boolean following) {
            EventBuilder builder = new EventBuilder("tap_search");
            builder.put("screen", "search");
            // following == true logs the unfollow target, so the flag describes the state before
            // the tap. The event is filed under tap_search on the search screen.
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

        public final void logNoticeTap(@NotNull String noticeId, @NotNull String noticeType, int position) {
            EventBuilder builder = new EventBuilder("tap_notification");
            builder.put("screen", "notification");
            builder.put("tap_target", "notice");
            builder.put("notice_id", noticeId);
            builder.put("notice_type", noticeType);
            builder.put("position", String.valueOf(position));
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void logNoticeFilterTap(@NotNull String noticeType) {
            EventBuilder builder = new EventBuilder("tap_notification");
            builder.put("screen", "notification");
            builder.put("tap_target", "notice_filter");
            builder.put("notice_filter_type", noticeType);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void logHistoryTap() {
            EventBuilder builder = new EventBuilder("tap_library");
            builder.put("screen", "library");
            builder.put("tap_target", "history");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void logAgreementTap() {
            EventBuilder builder = new EventBuilder("tap_library");
            builder.put("screen", "setting");
            builder.put("tap_target", "agreement");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void logReviewDialog() {
            EventBuilder builder = new EventBuilder("tap_dialog");
            builder.put("screen", "review_request");
            builder.put("tap_target", "review");
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        public final void logWeatherArea(@NotNull String name) {
            EventBuilder builder = new EventBuilder("tap_weather");
            builder.put("screen", "weather_setting");
            builder.put("tap_target", "area");
            builder.put("area_name", name);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * The id is a plain int, so it is always present, unlike the nullable ids elsewhere.
         */
        public final void logHistoryArticle(int articleId, int position, @NotNull String articleType) {
            EventBuilder builder = new EventBuilder("tap_library");
            builder.put("screen", "history");
            builder.put("article_id", String.valueOf(articleId));
            builder.put("tap_target", "article");
            builder.put("position", String.valueOf(position));
            builder.put("article_type", articleType);
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, builder);
        }
    }

}
