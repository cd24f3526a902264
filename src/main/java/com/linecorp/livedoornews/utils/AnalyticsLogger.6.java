package com.linecorp.livedoornews.utils;

import android.os.Bundle;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.Feature;
import com.linecorp.livedoornews.data.Story;
import com.linecorp.livedoornews.data.Vender;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Process-wide holder used as the first argument to every logEvent call below.
 */
public final class AnalyticsLogger {
    @NotNull
    public static final AnalyticsLogger instance = new AnalyticsLogger();

    // Collects the name and string parameters of one analytics event.
    private static final class EventBuilder {
        @NotNull private final String eventName;
        @NotNull private final Bundle bundle;
        
        public EventBuilder(@NotNull String name) {
            this.eventName = name;
            this.bundle = new Bundle();
        }

        /**
         * Returns the builder itself so that calls can be chained.
         */
        @NotNull public final EventBuilder put(@NotNull String key, @NotNull String value) {
            bundle.putString(key, value);
            return this;
        }
        
        @NotNull public final String getName() {
            return eventName;
        }
        
        @NotNull public final Bundle getBundle() {
            return bundle;
        }
    }
    
    /**
     * One method per tap action. Each method builds a single event and passes it to logEvent.
     * Event names and parameter keys are written out as literals in each method.
     */
    public static final class EventTracker {
        @NotNull
        public static final EventTracker INSTANCE = new EventTracker();

        /**
         * Logs a share tap on the article screen. Article, specificType and intentVender may all
         * be null. vender_id and vender_name fall back to empty strings when no vender supplies
         * them.
         */
        public final void tapArticleShare(@Nullable Article article, @Nullable String specificType, @Nullable Vender intentVender) {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_article");
            builder.put("screen", "article");
            builder.put("tap_target", "share");
            // With no article this stores the text "null", not an empty string. The same happens
            // for category_id and topic_id below.
            builder.put("article_id", String.valueOf(article != null ? Integer.valueOf(article.getId()) : null));
            builder.put("article_type", "article");
            String specific = "none";
            // Null or empty specificType is logged as "none", so specific_type is always present.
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
            // The name lookup mirrors the id lookup but tests getName() instead of getId(). The
            // two keys can therefore come from different venders.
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
         * from ScrollTracker is attached under ab_testing.
         */
        public final void tapHomeArticle(@NotNull Article item, int position, @NotNull String screenName, int tabIndex, int tabId, @Nullable Vender vender, @Nullable String specificType) {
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
            // An absent vender gives an empty string. A vender whose id is null gives the text
            // "null", because String.valueOf on a null object returns "null".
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
            // topic_id is filled from the tab id, not from the article's topic category as in
            // tapArticleShare.
            builder.put("topic_id", String.valueOf(tabId));
            builder.put("ab_testing", ScrollTracker.INSTANCE.getAbTestPatternJson());
            logEvent(logger, builder);
        }

        /**
         * Carousel variant of a home article tap. Here position is optional, and category_id is
         * included. pv_count, tweet_count and rank are added only when given.
         */
        public final void tapCarouselArticle(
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
            // The optional keys below are left out entirely when their value is null; they are not
            // written as empty strings.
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
         * Same keys as tapCarouselArticle, but article_type is "feature" and the ids come from the
         * Feature.
         */
        public final void tapCarouselFeature(@NotNull Feature item, @Nullable Integer position, @NotNull String screenName, int tabIndex, int tabId, @Nullable Vender vender, @Nullable String specificType, @Nullable Integer pvCount, @Nullable Integer tweetCount, @Nullable Integer rank) {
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
         * Carries only screen and tap_target, with no article data.
         */
        public final void tapEditTabButton() {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_home");
            builder.put("screen", "home");
            builder.put("tap_target", "edit_tab_button");
            logEvent(logger, builder);
        }

        /**
         * Logs a tap on an article inside a keyword topic. The topic title goes under theme and
         * the topic's own position under theme_position. The screen name is read from a string
         * resource.
         */
        public final void tapTopicsKeywordArticle(@NotNull Article article, int articlePosition, int topicId, @Nullable Vender vender, @Nullable String articleType, @NotNull String topicTitle, int topicPosition) {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_home");
            builder.put("screen", AppResources.INSTANCE.getString(R.string.screen_name_topics_keyword));
            // The topic id is logged under tab_index. topic_id below takes the article's own topic
            // category.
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
         * Feature counterpart of tapTopicsKeywordArticle. The ids come from the Feature, and
         * article_type is still "article".
         */
        public final void tapTopicsKeywordFeature(@NotNull Feature feature, int articlePosition, int topicId, @Nullable Vender vender, @Nullable String articleType, @NotNull String topicTitle, int topicPosition) {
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
         * The position argument is logged under the key section. Each optional key is left out
         * when its value is null.
         */
        public final void tapFollowBlog(@Nullable Integer position, @Nullable Integer blogId, @Nullable String title) {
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
         * Blog tap from the blog search results list.
         */
        public final void tapSearchBlog(@Nullable Integer blogId, @Nullable String blogTitle, @Nullable Integer position) {
            EventBuilder builder = new EventBuilder("tap_search");
            builder.put("screen", "search_result_blog_list");
            builder.put("tap_target", "blog");
            String positionText;
            // Integer.toString never returns null, so an empty string appears only when position
            // is null. The key is always present, unlike blog_id and blog_title.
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
         * The flag chooses between the unfollow and follow targets. Both ids are required here, so
         * both keys are always present.
         */
        public final void tapSearchBlogFollow(int blogId, @NotNull String blogTitle, boolean isUnfollowTap) {
            EventBuilder builder = new EventBuilder("tap_search");
            builder.put("screen", "search_result_blog_list");
            builder.put("tap_target", isUnfollowTap ? "unfollow_bloger_button" : "follow_bloger_button");
            builder.put("blog_id", String.valueOf(blogId));
            builder.put("blog_title", blogTitle);
            logEvent(AnalyticsLogger.instance, builder);
        }

        /**
         * Same keys as tapSearchBlog, but the screen is search.
         */
        public final void tapSearchBlogFromSearch(@Nullable Integer blogId, @Nullable String blogTitle, @Nullable Integer position) {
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
         * story_type falls back to an empty string when the story or its type is null.
         */
        public final void tapStoryCover(@Nullable Story story) {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            EventBuilder builder = new EventBuilder("tap_story");
            builder.put("screen", "story_cover");
            builder.put("tap_target", "story_cover");
            String storyType = "";
            String storyId;
            // String.valueOf never returns null, so story_id is empty only when story itself is
            // null.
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

        public final void tapStoryTutorial(@Nullable Story story, int currentIndex) {
            // Index 0 maps to the first tutorial screen. Every other value, including negative
            // ones, maps to the second.
            String screenName = currentIndex == 0 ? "story_tutorial1" : "story_tutorial2";
            AnalyticsLogger logger = instance;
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
         * article_type is read from a string resource rather than written as a literal.
         */
        public final void tapArticleHomeButton(int articleId) {
            AnalyticsLogger logger = instance;
            EventBuilder builder = new EventBuilder("tap_article");
            builder.put("screen", "article");
            builder.put("tap_target", "home_button");
            builder.put("article_id", String.valueOf(articleId));
            builder.put("article_type", AppResources.INSTANCE.getString(R.string.key_article));
            logEvent(logger, builder);
        }

        /**
         * Feature counterpart of tapHomeArticle, including the ab_testing value.
         */
        public final void tapHomeFeature(@NotNull Feature item, int articlePosition, @NotNull String screenName, int tabIndex, int tabId, @Nullable Vender vender, @Nullable String specificType) {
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
            builder.put("ab_testing", ScrollTracker.INSTANCE.getAbTestPatternJson());
            logEvent(instance, builder);
        }

        public final void tapSearchKeyword(@NotNull String keyword) {
            AnalyticsLogger logger = instance;
            EventBuilder builder = new EventBuilder("tap_search");
            builder.put("screen", "search");
            builder.put("keyword", keyword);
            builder.put("tap_target", "search_button");
            logEvent(logger, builder);
        }

        /**
         * Only categoryName and position are logged.
         */
        public final void tapSearchCategory(@NotNull String categoryId, @NotNull String categoryName, int position) {
            AnalyticsLogger logger = instance;
            EventBuilder builder = new EventBuilder("tap_search");
            builder.put("screen", "search");
            builder.put("category_name", categoryName);
            builder.put("tap_target", "category");
            builder.put("position", String.valueOf(position));
            logEvent(logger, builder);
        }

        /**
         * articleType and keyword are passed through unchanged.
         */
        public final void tapSearchResult(int articleId, int position, @NotNull String articleType, @NotNull String keyword) {
            AnalyticsLogger logger = instance;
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
         * position is always logged. The four blog fields are each left out when null.
         */
        public final void tapMatomeBlog(@Nullable Integer blogId, @Nullable String blogTitle, @Nullable String blogUrl, @Nullable String blogArticleTitle, int position) {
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
         * Sent as a tap_blog event from the blog article list. blog_id and blog_title are left out
         * when null.
         */
        public final void tapUnfollowBlog(@Nullable Integer blogId, @Nullable String blogTitle) {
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

        public final void tapBlogGoBack(@Nullable String blogUrl, @Nullable String browserUrl) {
            EventBuilder builder;
            // A non-empty browserUrl switches to a tap_other event on the web_browser screen. Null
            // or empty sends a tap_blog event with no url key. The logged url is blogUrl, not
            // browserUrl.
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

        public final void tapBlogGoForward(@Nullable String blogUrl, @Nullable String browserUrl) {
            EventBuilder builder;
            // Same split as tapBlogGoBack: a non-empty browserUrl gives tap_other with url,
            // otherwise tap_blog without it.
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

        public final void tapBlogReload(@Nullable String blogUrl, @Nullable String browserUrl) {
            EventBuilder builder;
            // Same split as tapBlogGoBack, with tap_target reload.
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

        public final void tapWeatherSearchLocation() {
            AnalyticsLogger logger = instance;
            EventBuilder builder = new EventBuilder("tap_weather");
            builder.put("screen", "weather_setting");
            builder.put("tap_target", "search_location");
            logEvent(logger, builder);
        }

        /**
         * city_name is added only when a location is given.
         */
        public final void tapWeatherSearch(@NotNull String keyword, @Nullable String location) {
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
         * The screen name comes from a string resource. article_id and campaign_url are added only
         * when present.
         */
        public final void tapCampaign(int campaignId, @Nullable Integer articleId, @Nullable String campaignUrl) {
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
    }
}
