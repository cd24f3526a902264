// Stand-in for the news API server, which can't be had here: the endpoints of the stand-in
// server. Each reads the query names the app sends (user_id, offset_number, topics_category_id,
// ...: the values of the app's R.string.api_param_* resources) and answers in the JSON shapes of
// the app's data classes. Per-user state (users, blog follows, history, subscribed topics) is kept
// in memory.
package server;

import static server.Json.list;
import static server.Json.obj;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import server.NewsData.Article;
import server.NewsData.BlogArticle;
import server.NewsData.Keyword;
import server.NewsData.Notice;
import server.NewsData.Point;
import server.NewsData.Vendor;

final class NewsApi {
    /** The format of the summary's current_datetime: the app's R.string.api_param_current_datetime_format. */
    static final DateTimeFormatter CURRENT_DATETIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /** The prefix of the push topic of a followed blog, as in the app's R.string.key_push_topic_blog. */
    static final String BLOG_TOPIC_PREFIX = System.getProperty("news.server.blogTopicPrefix", "blog_");
    /** Query names of the related-keywords search word (the app's R.string.search_word), first wins. */
    static final String[] SEARCH_WORD_NAMES = {"word", "search_word", "keyword", "keywords"};

    static final int PAGE = 10;

    private final NewsData data;
    private final String base;
    private final Map<String, Function<NewsServer.Request, Object>> routes = new LinkedHashMap<>();

    // ---------------------------------------------------------------- per-user state

    static final class History {
        final boolean blog;
        final int articleId;
        final Instant read;

        History(boolean blog, int articleId, Instant read) {
            this.blog = blog;
            this.articleId = articleId;
            this.read = read;
        }
    }

    static final class User {
        final String id;
        final Set<Integer> blogs = Collections.synchronizedSet(new LinkedHashSet<>());
        final List<History> history = Collections.synchronizedList(new ArrayList<>());
        volatile String iidToken;

        User(String id) {
            this.id = id;
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final AtomicInteger nextUserId = new AtomicInteger(100001);

    NewsApi(NewsData data, String base) {
        this.data = data;
        this.base = base;
        routes();
    }

    Object handle(String method, String path, NewsServer.Request request) {
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (method.equals("POST")) {
            if (path.equals("/recommends")) {
                return recommends(request);
            }
            throw new ApiException(405, "only GET is served at " + path);
        }
        if (!method.equals("GET") && !method.equals("HEAD")) {
            throw new ApiException(405, "method not allowed: " + method);
        }
        Function<NewsServer.Request, Object> route = routes.get(path);
        if (route != null) {
            return route.apply(request);
        }
        String[] parts = path.split("/");
        if (parts.length == 3) {
            switch (parts[1]) {
                case "articles": return articleDetail(request, id(parts[2], "article id"));
                case "feature": return featureDetail(id(parts[2], "feature id"), true);
                // asked for any id of a link (".../detail/{id}"): a plain article gets a non-empty
                // answer with no feature, which FeatureDetail does not parse
                case "features": return featureDetail(id(parts[2], "feature id"), false);
                default: break;
            }
        }
        throw ApiException.notFound("no such endpoint: " + path);
    }

    private void routes() {
        routes.put("/users/init", r -> usersInit());
        routes.put("/articles", this::articles);
        routes.put("/contents", this::contents);
        routes.put("/venders", r -> venders());
        routes.put("/venders/blacklists", r -> blacklists());
        routes.put("/vender", this::vender);
        routes.put("/keyword/validtab", r -> validTabs());
        routes.put("/headlines", r -> topicList(r, "headlines"));
        routes.put("/headlinearchives", r -> topicList(r, "headlinearchives"));
        routes.put("/topics", r -> topicList(r, "topics"));
        routes.put("/topicsarchives", r -> topicList(r, "topicsarchives"));
        routes.put("/stocks", r -> stocks());
        routes.put("/summary", this::summary);
        routes.put("/campaign", r -> campaigns());
        routes.put("/pv_ranking", r -> ranking(r, false));
        routes.put("/socialreactions_ranking", r -> ranking(r, true));
        routes.put("/socialreactions", this::socialReactions);
        routes.put("/stories", r -> stories());
        routes.put("/notification/latest", r -> latestNotification());
        routes.put("/notification", this::digests);
        routes.put("/notifications/all", this::notificationsAll);
        routes.put("/notifications", r -> notifications());
        routes.put("/subscription/status", this::subscriptionStatus);
        routes.put("/blog/applicable/get", this::blogArticles);
        routes.put("/blog/recommend", this::recommendBlogs);
        routes.put("/blog/matomeportal/summary", r -> blogSummary());
        routes.put("/blog/search", this::blogSearch);
        routes.put("/blog/bloger/ranking/get", this::blogRanking);
        routes.put("/user/blog/follow/register", r -> blogFollow(r, true));
        routes.put("/user/blog/follow/delete", r -> blogFollow(r, false));
        routes.put("/user/follow/blog/title", this::followedBlogTitles);
        routes.put("/keywords_follow", r -> keywordsToFollow());
        routes.put("/keyword_follow/articles", r -> followContents(r, false));
        routes.put("/user/blog/follow/list", r -> followContents(r, true));
        routes.put("/user/follow/articles", this::followArticles);
        routes.put("/exists_keywords", this::existsKeywords);
        routes.put("/user/follow", this::followedItems);
        routes.put("/related/keywords", this::relatedKeywords);
        routes.put("/keyword/articles", this::keywordArticles);
        routes.put("/keyword/designation", r -> keywordDesignation(r, "keyword_id", false));
        routes.put("/keyword/special", r -> keywordDesignation(r, "tab_id", true));
        routes.put("/topicskeyword", r -> topicsKeyword());
        routes.put("/old/specials", this::oldSpecials);
        routes.put("/user/action/history/register", this::historyRegister);
        routes.put("/user/action/history/delete", this::historyDelete);
        routes.put("/user/action/history/list", this::historyList);
        routes.put("/search/recommends", r -> searchRecommends());
        routes.put("/search/suggestions", this::searchSuggestions);
        routes.put("/channels", r -> channels());
        routes.put("/weather", this::weather);
        routes.put("/weather/detail", this::weatherDetail);
        routes.put("/weather/new_article", r -> weatherArticle());
        routes.put("/weather/area/index", r -> areaIndex());
    }

    // ---------------------------------------------------------------- parameters

    private static int id(String text, String what) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw ApiException.badRequest("not a number: " + what + " = " + text);
        }
    }

    private static String param(NewsServer.Request r, String name) {
        String value = r.query.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    private static String required(NewsServer.Request r, String name) {
        String value = param(r, name);
        if (value == null) {
            throw ApiException.badRequest("missing parameter: " + name);
        }
        return value;
    }

    private static Integer intParam(NewsServer.Request r, String name) {
        String value = param(r, name);
        return value == null ? null : id(value, name);
    }

    private static int intParam(NewsServer.Request r, String name, int fallback) {
        Integer value = intParam(r, name);
        return value == null ? fallback : value;
    }

    private static int offset(NewsServer.Request r, String name) {
        int offset = intParam(r, name, 0);
        if (offset < 0) {
            throw ApiException.badRequest("negative " + name);
        }
        return offset;
    }

    private static List<Integer> idList(NewsServer.Request r, String name) {
        List<Integer> ids = new ArrayList<>();
        String value = param(r, name);
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    ids.add(id(part, name));
                }
            }
        }
        return ids;
    }

    /** The user of user_id: must be one that /users/init made. */
    private User user(NewsServer.Request r) {
        String id = required(r, "user_id");
        User user = users.get(id);
        if (user == null) {
            throw ApiException.notFound("unknown user: " + id);
        }
        return user;
    }

    /** The user of user_id when it is a known one, else null (for answers that only show state). */
    private User userOrNull(NewsServer.Request r) {
        String id = param(r, "user_id");
        return id == null ? null : users.get(id);
    }

    /** One page of a list, with the offset of the next page or null at the end. */
    static final class Page<T> {
        final List<T> items;
        final Integer next;

        Page(List<T> all, int offset, int limit) {
            int from = Math.min(offset, all.size());
            int to = Math.min(all.size(), from + Math.max(0, limit));
            items = new ArrayList<>(all.subList(from, to));
            next = to < all.size() ? to : null;
        }

        String nextText() {
            return next == null ? null : String.valueOf(next);
        }
    }

    private Article article(int id) {
        Article article = data.articleById.get(id);
        if (article == null) {
            throw ApiException.notFound("unknown article: " + id);
        }
        return article;
    }

    private NewsData.Blog blog(int id) {
        NewsData.Blog blog = data.blogs.get(id);
        if (blog == null) {
            throw ApiException.notFound("unknown blog: " + id);
        }
        return blog;
    }

    private Keyword keyword(int id) {
        Keyword keyword = data.keywords.get(id);
        if (keyword == null) {
            throw ApiException.notFound("unknown keyword: " + id);
        }
        return keyword;
    }

    private Vendor vendor(int id) {
        Vendor vendor = data.vendors.get(id);
        if (vendor == null) {
            throw ApiException.notFound("unknown vender: " + id);
        }
        return vendor;
    }

    private Point point(NewsServer.Request r) {
        int code = id(required(r, "pinpoint_code"), "pinpoint_code");
        Point point = data.points.get(code);
        if (point == null) {
            throw ApiException.notFound("unknown pinpoint_code: " + code);
        }
        return point;
    }

    // ---------------------------------------------------------------- URLs and JSON pieces

    String image(String kind, Object name) {
        return base + "/images/" + kind + "/" + name + ".png";
    }

    String contentUrl(Article a) {
        return base + "/content/article/" + a.id + ".html";
    }

    String shareUrl(Article a) {
        return base + "/detail/" + a.id;
    }

    String blogContentUrl(BlogArticle a) {
        return base + "/content/blog/" + a.id + ".html";
    }

    private Map<String, Object> vendorJson(Vendor v) {
        return obj("id", v.id, "name", v.name, "image", image("vendor", v.id), "code", v.code);
    }

    private Map<String, Object> channelJson(Vendor v) {
        return obj("id", v.id, "name", v.name, "icon_url", image("vendor", v.id), "image_url", image("channel", v.id));
    }

    private String categoryName(Article a) {
        NewsData.Category c = data.categories.get(a.categoryId);
        return c == null ? "" : c.name;
    }

    /** Article / ArticleUnder. */
    private Map<String, Object> articleJson(Article a) {
        Vendor v = data.vendors.get(a.vendorId);
        return obj("id", a.id, "title", a.title, "public_datetime", NewsData.datetime(a.published),
                "thumbnail_url", image("thumb", a.id),
                "image", obj("url", image("article", a.id), "caption", a.title, "width", 640, "height", 360),
                "content_url", contentUrl(a), "share_url", shareUrl(a),
                "category_id", a.categoryId, "topics_category_id", data.topicOf(a),
                "channel", channelJson(v), "channel_thumbnail_url", image("vendor", v.id),
                "category_name", categoryName(a));
    }

    /** Feature. */
    private Map<String, Object> featureJson(Article f) {
        return obj("article_id", f.id,
                "series", obj("id", f.series.id, "name", f.series.name, "image", image("series", f.series.id)),
                "title", f.title, "bundle", f.series.name, "public_datetime", NewsData.datetime(f.published),
                "thumbnail_url", image("feature", f.id), "content_url", contentUrl(f), "share_url", shareUrl(f),
                "category_id", f.categoryId, "topics_category_id", data.topicOf(f),
                "category_name", categoryName(f));
    }

    private List<Object> summaries(String body) {
        List<Object> out = new ArrayList<>();
        for (String sentence : body.replace("\n", " ").split("(?<=\\.) ")) {
            if (out.size() < 3 && !sentence.isBlank()) {
                out.add(sentence.trim());
            }
        }
        return out;
    }

    /**
     * One list item, in the shape shared by ArticlesNew, ArticlesUnder, Articles, ArticlesFollow,
     * SocialRanking and SocialReaction: article or feature, vender, flags and texts.
     */
    private Map<String, Object> item(Article a, int index) {
        Vendor v = data.vendors.get(a.vendorId);
        String shortTitle = a.title.length() > 24 ? a.title.substring(0, 23) + "…" : a.title;
        return obj("index", index,
                "article", a.isFeature() ? null : articleJson(a),
                "feature", a.isFeature() ? featureJson(a) : null,
                // the vender of a feature carries the code "special", which tells the app to open a feature
                // (Sports Hub's features carry the code "feature" instead, for which the app fetches /feature first)
                "vender", a.isFeature() ? obj("id", v.id, "name", v.name, "image", image("vendor", v.id), "code", v.id == 3 ? "feature" : "special") : vendorJson(v),
                "status_flg", true,
                "short_title", shortTitle,
                "rewrite_title_long", a.title,
                "registered_topic_time", NewsData.datetime(a.published),
                "summaries", summaries(a.body),
                "story_images", list(image("story", a.id)),
                "beginning", a.body.split("\n")[0],
                "pv_count", a.pv,
                "advertisement", false,
                "priority_flg", false,
                "twitter_share", a.shares,
                "new_rank_in_flg", index < 3,
                "rise_rank_flg", index % 2 == 0);
    }

    private List<Object> items(List<Article> articles, int firstIndex) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < articles.size(); i++) {
            out.add(item(articles.get(i), firstIndex + i));
        }
        return out;
    }

    /** A blog post as an Article, for the lists that carry blog posts in article items. */
    private Map<String, Object> blogPostArticleJson(BlogArticle b) {
        return obj("id", b.id, "title", b.title, "public_datetime", NewsData.datetime(b.published),
                "thumbnail_url", image("blogarticle", b.id),
                "image", obj("url", image("blogarticle", b.id), "caption", b.title, "width", 480, "height", 270),
                "content_url", blogContentUrl(b), "share_url", blogContentUrl(b),
                "category_id", 0, "topics_category_id", 0, "channel", null,
                "channel_thumbnail_url", image("blog", b.blogId), "category_name", "");
    }

    private Map<String, Object> blogPostItem(BlogArticle b, int index) {
        NewsData.Blog blog = data.blogs.get(b.blogId);
        return obj("index", index, "article", blogPostArticleJson(b), "feature", null,
                "vender", obj("id", blog.id, "name", blog.title, "image", image("blog", blog.id), "code", "blog"),
                "status_flg", true, "short_title", b.title, "rewrite_title_long", b.title,
                "registered_topic_time", NewsData.datetime(b.published), "summaries", summaries(b.body),
                "story_images", list(), "beginning", b.body.split("\n")[0], "pv_count", 0);
    }

    /** BlogArticles. */
    private Map<String, Object> blogArticleJson(BlogArticle b) {
        return obj("id", b.id, "title", b.title, "public_datetime", NewsData.datetime(b.published),
                "thumbnail_url", image("blogarticle", b.id), "content_url", blogContentUrl(b),
                "update_datetime", NewsData.datetime(b.published));
    }

    private int followFlag(User user, int blogId) {
        return user != null && user.blogs.contains(blogId) ? 1 : 0;
    }

    private Instant blogUpdated(int blogId) {
        List<BlogArticle> posts = data.articlesOfBlog(blogId);
        return posts.isEmpty() ? data.now : posts.get(0).published;
    }

    /** Blog. */
    private Map<String, Object> blogJson(NewsData.Blog blog, User user) {
        return obj("id", blog.id, "title", blog.title, "follow_flag", followFlag(user, blog.id),
                "update_datetime", NewsData.datetime(blogUpdated(blog.id)));
    }

    /** Blogs (ranking) and SearchBlogs (follow_flg). */
    private Map<String, Object> blogsJson(NewsData.Blog blog, User user) {
        int flag = followFlag(user, blog.id);
        return obj("blog_id", blog.id, "blog_title", blog.title, "blog_icon", image("blog", blog.id),
                "follow_flag", flag, "follow_flg", flag);
    }

    private Map<String, Object> keywordJson(Keyword k) {
        return obj("keyword_id", k.id, "keyword", k.name);
    }

    private Map<String, Object> designationJson(Keyword k) {
        return obj("id", k.id, "title", k.name,
                "display_time", NewsData.datetime(data.now.plus(30, ChronoUnit.DAYS)),
                "description", k.tabDescription != null ? k.tabDescription : "News on " + k.name);
    }

    /** Groups a page of articles by publication date: [{date, articles}]. */
    private List<Object> byDate(List<Article> page, int firstIndex) {
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (int i = 0; i < page.size(); i++) {
            Article a = page.get(i);
            // the keyword list reads each day as a full date-time (its start), in the app's date_time_format
            String day = NewsData.datetime(ZonedDateTime.ofInstant(a.published, NewsData.ZONE).truncatedTo(ChronoUnit.DAYS).toInstant());
            groups.computeIfAbsent(day, d -> new ArrayList<>()).add(item(a, firstIndex + i));
        }
        List<Object> out = new ArrayList<>();
        groups.forEach((date, articles) -> out.add(obj("date", date, "articles", articles)));
        return out;
    }

    // ---------------------------------------------------------------- users

    private Object usersInit() {
        String id = String.valueOf(nextUserId.getAndIncrement());
        users.put(id, new User(id));
        // SplashActivity takes the text between the first ':' and the first '}': a bare number.
        return obj("user_id", Integer.parseInt(id));
    }

    // ---------------------------------------------------------------- article lists

    private List<Article> newsAndFeatures(Function<Article, Boolean> filter) {
        List<Article> out = new ArrayList<>();
        for (Article a : data.articles) {
            if (filter.apply(a)) {
                out.add(a);
            }
        }
        return out;
    }

    /** Contents and ArticlesContentNew at once: {articles_count, articles, offset}. */
    private Object articleListAnswer(List<Article> all, int offset, int limit) {
        Page<Article> page = new Page<>(all, offset, limit);
        return obj("articles_count", all.size(), "articles", items(page.items, offset), "offset", page.nextText());
    }

    private Object articles(NewsServer.Request r) {
        int offset = offset(r, "offset_number");
        Integer categoryId = intParam(r, "category_id");
        Integer channelId = intParam(r, "channel_id");
        Integer historyId = intParam(r, "history_article_id");
        if (categoryId != null) {
            if (!data.categories.containsKey(categoryId)) {
                throw ApiException.notFound("unknown category_id: " + categoryId);
            }
            return articleListAnswer(newsAndFeatures(a -> a.categoryId == categoryId), offset, PAGE);
        }
        if (channelId != null) {
            vendor(channelId);
            return articleListAnswer(newsAndFeatures(a -> a.vendorId == channelId), offset, PAGE);
        }
        if (historyId != null) {
            // articles for a reader of history_article_id: same topic first, then the rest
            Article read = article(historyId);
            int topic = data.topicOf(read);
            List<Article> related = newsAndFeatures(a -> a.id != read.id && !a.isFeature() && data.topicOf(a) == topic);
            related.addAll(newsAndFeatures(a -> a.id != read.id && !a.isFeature() && data.topicOf(a) != topic));
            return articleListAnswer(related, offset(r, "recommend_offset"), intParam(r, "recommend_limit", 3));
        }
        return articleListAnswer(newsAndFeatures(a -> !a.isFeature()), offset, PAGE);
    }

    /** Whether every word of the query is in the article's title, text or keywords. */
    private boolean matches(Article a, String[] words) {
        StringBuilder text = new StringBuilder(a.title).append(' ').append(a.body);
        for (int k : a.keywordIds) {
            Keyword keyword = data.keywords.get(k);
            text.append(' ').append(keyword.name).append(' ').append(keyword.kana);
        }
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static String[] words(String query) {
        String trimmed = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        return trimmed.isEmpty() ? new String[0] : trimmed.split("[\\s\u3000]+");
    }

    private Object contents(NewsServer.Request r) {
        String[] words = words(param(r, "keywords"));
        int offset = offset(r, "offset_number");
        List<Article> found = newsAndFeatures(a -> words.length == 0 ? !a.isFeature() : matches(a, words));
        return articleListAnswer(found, offset, PAGE);
    }

    private int topicParam(NewsServer.Request r, String name) {
        int topic = id(required(r, name), name);
        if (!data.topics.containsKey(topic)) {
            throw ApiException.notFound("unknown " + name + ": " + topic);
        }
        return topic;
    }

    /** /headlines, /headlinearchives, /topics, /topicsarchives of one topic (40: all). */
    private Object topicList(NewsServer.Request r, String key) {
        int topic = topicParam(r, "topics_category_id");
        List<Article> all = data.newsOfTopic(topic);
        int headlines = topic == NewsData.TOPIC_ALL ? 5 : 3;
        int topics = topic == NewsData.TOPIC_ALL ? 10 : 5;
        int from;
        int to;
        switch (key) {
            case "headlines": from = 0; to = headlines; break;
            case "headlinearchives": from = headlines; to = 2 * headlines; break;
            case "topics": from = headlines; to = headlines + topics; break;
            default:
                from = headlines + topics;
                to = from + intParam(r, "limit", 20);
                break;
        }
        from = Math.min(from, all.size());
        to = Math.min(Math.max(from, to), all.size());
        return obj(key, items(all.subList(from, to), from), "offset", null);
    }

    private Object stocks() {
        List<Article> all = new ArrayList<>(data.articles);
        all.sort(Comparator.comparingInt((Article a) -> a.pv).reversed());
        return obj("stocks", items(all.subList(0, Math.min(PAGE, all.size())), 0), "offset", null);
    }

    private Object summary(NewsServer.Request r) {
        String text = required(r, "current_datetime");
        Instant until;
        try {
            until = LocalDateTime.parse(text, CURRENT_DATETIME).atZone(NewsData.ZONE).toInstant();
        } catch (DateTimeParseException e) {
            throw ApiException.badRequest("current_datetime is not yyyyMMddHHmmss: " + text);
        }
        List<Article> all = newsAndFeatures(a -> !a.isFeature() && !a.published.isAfter(until));
        int offset = offset(r, "offset_number");
        Page<Article> page = new Page<>(all, offset, PAGE);
        return obj("articles", items(page.items, offset), "offset", page.nextText());
    }

    private Object campaigns() {
        List<Object> out = new ArrayList<>();
        for (NewsData.Campaign c : data.campaigns) {
            out.add(obj("campaign_id", c.id, "title", c.title, "displey_type", c.displayType,
                    "article_id", c.articleId, "campaign_url", base + "/content/campaign/" + c.id + ".html",
                    "image_url", image("campaign", c.id), "end_time", NewsData.datetime(c.end)));
        }
        return obj("campaigns", out);
    }

    private Object ranking(NewsServer.Request r, boolean byShares) {
        List<Article> all = new ArrayList<>(data.articles);
        all.sort(Comparator.comparingInt((Article a) -> byShares ? a.shares : a.pv).reversed());
        int limit = intParam(r, "limit", PAGE);
        return obj("articles", items(all.subList(0, Math.min(Math.max(0, limit), all.size())), 0));
    }

    private Object socialReactions(NewsServer.Request r) {
        String date = param(r, "ranking_date");
        List<Article> all = newsAndFeatures(a -> date == null
                || NewsData.date(a.published).equals(date)
                || NewsData.date(a.published).replace("-", "").equals(date));
        all.sort(Comparator.comparingInt((Article a) -> a.shares).reversed());
        return obj("articles", items(all, 0));
    }

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /** POST /recommends: body {"history":[ids]}; articles of the read ones' topics first. */
    private Object recommends(NewsServer.Request r) {
        int limit = intParam(r, "limit", PAGE);
        int offset = offset(r, "offset");
        Set<Integer> read = new LinkedHashSet<>();
        int start = r.body.indexOf("\"history\"");
        if (start < 0) {
            throw ApiException.badRequest("body must be {\"history\":[...]}");
        }
        int open = r.body.indexOf('[', start);
        int close = r.body.indexOf(']', start);
        if (open >= 0 && close > open) {
            Matcher m = NUMBER.matcher(r.body.substring(open, close));
            while (m.find()) {
                read.add(Integer.parseInt(m.group()));
            }
        }
        Set<Integer> topics = new LinkedHashSet<>();
        for (int id : read) {
            Article a = data.articleById.get(id);
            if (a != null) {
                topics.add(data.topicOf(a));
            }
        }
        List<Article> out = newsAndFeatures(a -> !read.contains(a.id) && topics.contains(data.topicOf(a)));
        out.addAll(newsAndFeatures(a -> !read.contains(a.id) && !topics.contains(data.topicOf(a))));
        Page<Article> page = new Page<>(out, offset, limit <= 0 ? PAGE : limit);
        return obj("recommends", items(page.items, offset), "offset", page.nextText());
    }

    private Object oldSpecials(NewsServer.Request r) {
        Integer vendorId = intParam(r, "vender_id");
        if (vendorId != null && vendorId != 0) {
            vendor(vendorId);
        }
        List<Article> features = newsAndFeatures(a -> a.isFeature()
                && (vendorId == null || vendorId == 0 || a.vendorId == vendorId));
        int offset = offset(r, "offset_number");
        Page<Article> page = new Page<>(features, offset, PAGE);
        // The features tab applies a page only when it comes with an offset, and takes a missing
        // offset as the end: every page that has features names the offset after it.
        String next = page.items.isEmpty() ? null : String.valueOf(offset + page.items.size());
        return obj("articles", items(page.items, offset), "offset", next);
    }

    // ---------------------------------------------------------------- article and feature

    private Object articleDetail(NewsServer.Request r, int id) {
        Article a = article(id);
        int topic = intParam(r, "topic_id", NewsData.TOPIC_ALL);
        if (!data.topics.containsKey(topic)) {
            topic = data.topicOf(a);
        }
        List<Article> sameTopic = data.newsOfTopic(topic);
        sameTopic.removeIf(x -> x.id == a.id);
        Page<Article> headlines = new Page<>(sameTopic, offset(r, "recommend_offset"), intParam(r, "recommend_limit", 5));
        List<Article> sameCategory = newsAndFeatures(x -> x.id != a.id && x.categoryId == a.categoryId);
        List<Article> sameVendor = newsAndFeatures(x -> x.id != a.id && x.vendorId == a.vendorId);
        Map<String, Object> readMore = null;
        List<Object> keywords = new ArrayList<>();
        for (int k : a.keywordIds) {
            Keyword keyword = data.keywords.get(k);
            keywords.add(keywordJson(keyword));
            if (readMore == null) {
                List<Article> more = newsAndFeatures(x -> x.id != a.id && x.hasKeyword(k));
                readMore = obj("thumbnail_url", image("keyword", k), "keyword_id", k, "keyword", keyword.name,
                        "theme_id", null, "theme", null, "articles", items(more.subList(0, Math.min(5, more.size())), 0));
            }
        }
        Vendor v = data.vendors.get(a.vendorId);
        return obj("article", item(a, 0),
                "headlines", items(headlines.items, 0),
                "topics", items(sameCategory.subList(0, Math.min(5, sameCategory.size())), 0),
                "read_more", readMore,
                "further_info", items(sameVendor.subList(0, Math.min(3, sameVendor.size())), 0),
                "external_sites", list(obj("url", base + "/content/vendor/" + v.id + ".html", "title", v.name)),
                "keywords", keywords);
    }

    private Object featureDetail(int id, boolean strict) {
        Article f = article(id);
        if (!f.isFeature()) {
            if (strict) {
                throw ApiException.notFound("not a feature: " + id);
            }
            return obj("feature", null, "items", null, "message", "not a feature: " + id);
        }
        List<Object> seriesItems = new ArrayList<>();
        List<Article> ofSeries = newsAndFeatures(x -> x.isFeature() && x.series.id == f.series.id);
        ofSeries.sort(Comparator.comparing((Article x) -> x.published));
        for (Article x : ofSeries) {
            seriesItems.add(obj("article_id", x.id, "title", x.title, "public_datetime", NewsData.datetime(x.published),
                    "outline_thumbnail_url", image("feature", x.id), "content_url", contentUrl(x),
                    "share_url", shareUrl(x), "status_flg", true));
        }
        return obj("feature", featureJson(f),
                "items", obj("feature_id", f.id, "image_url", image("series", f.series.id),
                        "introduction", f.series.introduction, "items", seriesItems));
    }

    // ---------------------------------------------------------------- vendors, channels

    private Object venders() {
        List<Object> out = new ArrayList<>();
        for (Vendor v : data.vendors.values()) {
            out.add(obj("id", v.id, "name", v.name, "code", v.code, "domain", "localhost", "status_flg", v.active));
        }
        return obj("venders", out);
    }

    private Object blacklists() {
        List<Object> out = new ArrayList<>();
        for (Vendor v : data.vendors.values()) {
            if (!v.active) {
                out.add(String.valueOf(v.id));
            }
        }
        return obj("blacklist_venders", out);
    }

    private Object vender(NewsServer.Request r) {
        Vendor v = vendor(id(required(r, "vender_id"), "vender_id"));
        return obj("vender", obj("id", v.id, "name", v.name, "code", v.code,
                "url", base + "/content/vendor/" + v.id + ".html", "status_flg", v.active));
    }

    private Object channels() {
        List<Object> sets = new ArrayList<>();
        for (Vendor v : data.vendors.values()) {
            List<Article> of = newsAndFeatures(a -> a.vendorId == v.id);
            Page<Article> page = new Page<>(of, 0, 3);
            sets.add(obj("channel", channelJson(v), "articles", items(page.items, 0), "offset", page.nextText()));
        }
        return list(obj("channel_detail", sets));
    }

    // ---------------------------------------------------------------- stories, notifications

    private Object stories() {
        List<Object> out = new ArrayList<>();
        for (NewsData.Story s : data.stories) {
            List<Article> of = new ArrayList<>();
            for (int id : s.articleIds) {
                of.add(data.articleById.get(id));
            }
            out.add(obj("id", s.id, "type", s.type, "icon_image_url", image("story", s.id), "story_name", s.name,
                    "cover_title", s.coverTitle, "public_datetime", NewsData.datetime(s.published),
                    "new_badge_flg", s.published.isAfter(data.now.minus(2, ChronoUnit.HOURS)),
                    "update_summery_datetime", NewsData.datetime(s.published), "articles", items(of, 0)));
        }
        return obj("stories", out);
    }

    /** Notification (the notice shape of /notifications and /notification/latest). */
    private Map<String, Object> noticeJson(Notice n) {
        int articleId = n.articleIds.length > 0 ? n.articleIds[0] : 0;
        String contentUrl = n.campaignId != null ? base + "/content/campaign/" + n.campaignId + ".html"
                : base + "/content/notice/" + n.id + ".html";
        return obj("id", n.id, "message", n.message, "title", n.title, "type", n.type, "article_id", articleId,
                "content_url", contentUrl, "image_url", image("notice", n.id),
                "public_datetime", NewsData.datetime(n.published));
    }

    private Object latestNotification() {
        for (Notice n : data.notices) {
            if (n.type.equals("report") && n.articleIds.length > 0) {
                return obj("notification", noticeJson(n), "articles", item(data.articleById.get(n.articleIds[0]), 0));
            }
        }
        return obj("notification", null, "articles", null);
    }

    private Object notifications() {
        List<Object> out = new ArrayList<>();
        for (Notice n : data.notices) {
            if (n.type.equals("info") || n.type.equals("report") || n.type.equals("disaster")) {
                out.add(noticeJson(n));
            }
        }
        return obj("notifications", out, "offset", null);
    }

    private Object digests(NewsServer.Request r) {
        Integer typeId = intParam(r, "type_id");
        String type = null;
        if (typeId != null) {
            type = data.digestTypes.get(typeId);
            if (type == null) {
                throw ApiException.notFound("unknown type_id: " + typeId);
            }
        }
        List<Notice> digests = new ArrayList<>();
        for (Notice n : data.notices) {
            if (n.type.equals("regular") && (type == null || n.detailType.equals(type))) {
                digests.add(n);
            }
        }
        int offset = offset(r, "offset_number");
        Page<Notice> page = new Page<>(digests, offset, 5);
        List<Object> out = new ArrayList<>();
        for (Notice n : page.items) {
            List<Article> of = new ArrayList<>();
            for (int id : n.articleIds) {
                of.add(data.articleById.get(id));
            }
            out.add(obj("id", n.id, "type", n.detailType, "public_datetime", NewsData.datetime(n.published),
                    "articles", items(of, 0)));
        }
        return obj("notifications", out, "offset", page.next);
    }

    /** NotificationArticles of a news article or feature. */
    private Map<String, Object> notificationArticle(Article a, Notice n) {
        Vendor v = data.vendors.get(a.vendorId);
        Map<String, Object> article = null;
        Map<String, Object> feature = null;
        if (a.isFeature()) {
            feature = obj("article_id", a.id, "theme", a.series.name,
                    "series", obj("id", a.series.id, "name", a.series.name, "image", image("series", a.series.id)),
                    "interviewer", "", "title", a.title, "public_datetime", NewsData.datetime(a.published),
                    "thumbnail_url", image("feature", a.id), "thumbnail_square_url", image("thumb", a.id),
                    "content_url", contentUrl(a), "category_id", a.categoryId,
                    "topics_category_id", data.topicOf(a), "feature_flg", true);
        } else {
            article = obj("id", a.id, "title", a.title, "public_datetime", NewsData.datetime(a.published),
                    "thumbnail_url", image("thumb", a.id), "image", obj("url", image("article", a.id), "caption", a.title),
                    "content_url", contentUrl(a), "category_id", a.categoryId, "topics_category_id", data.topicOf(a));
        }
        return obj("article", article, "feature", feature,
                "vender", obj("id", v.id, "name", v.name, "image", image("vendor", v.id), "code", v.code),
                "blog", null, "status_flg", 1, "browser_transition_flg", 0,
                "campaign_id", n == null ? null : n.campaignId);
    }

    /** NotificationArticles of a blog post. */
    private Map<String, Object> notificationBlogArticle(BlogArticle b) {
        NewsData.Blog blog = data.blogs.get(b.blogId);
        return obj("article", obj("id", b.id, "title", b.title, "public_datetime", NewsData.datetime(b.published),
                        "thumbnail_url", image("blogarticle", b.id),
                        "image", obj("url", image("blogarticle", b.id), "caption", b.title),
                        "content_url", blogContentUrl(b), "category_id", 0, "topics_category_id", 0),
                "feature", null, "vender", null, "blog", obj("id", blog.id, "title", blog.title),
                "status_flg", 1, "browser_transition_flg", 0, "campaign_id", null);
    }

    private Object notificationsAll(NewsServer.Request r) {
        User user = userOrNull(r);
        Set<Integer> blogIds = new LinkedHashSet<>(idList(r, "blog_ids"));
        if (user != null) {
            blogIds.addAll(user.blogs);
        }
        // news: every notice but follow ones
        List<Notice> news = new ArrayList<>(data.notices);
        int newsOffset = offset(r, "news_offset");
        Page<Notice> newsPage = new Page<>(news, newsOffset, PAGE);
        // follow: the posts of the blogs asked for and followed
        List<BlogArticle> posts = new ArrayList<>();
        for (BlogArticle b : data.blogArticles) {
            if (blogIds.contains(b.blogId)) {
                posts.add(b);
            }
        }
        int blogOffset = offset(r, "blog_offset");
        Page<BlogArticle> blogPage = new Page<>(posts, blogOffset, PAGE);

        List<Object[]> dated = new ArrayList<>();
        for (Notice n : newsPage.items) {
            List<Object> articles = new ArrayList<>();
            if (n.campaignId != null && n.articleIds.length == 0) {
                articles.add(obj("article", obj("id", 0, "title", n.title, "public_datetime", NewsData.datetime(n.published),
                                "thumbnail_url", image("campaign", n.campaignId), "image", null,
                                "content_url", base + "/content/campaign/" + n.campaignId + ".html",
                                "category_id", 0, "topics_category_id", 0),
                        "feature", null, "vender", null, "blog", null, "status_flg", 1,
                        "browser_transition_flg", 0, "campaign_id", n.campaignId));
            }
            for (int id : n.articleIds) {
                articles.add(notificationArticle(data.articleById.get(id), n));
            }
            for (int id : n.blogArticleIds) {
                articles.add(notificationBlogArticle(data.blogArticleById.get(id)));
            }
            if (articles.isEmpty()) {
                articles.add(obj("article", obj("id", 0, "title", n.title, "public_datetime", NewsData.datetime(n.published),
                                "thumbnail_url", image("notice", n.id), "image", null,
                                "content_url", base + "/content/notice/" + n.id + ".html",
                                "category_id", 0, "topics_category_id", 0),
                        "feature", null, "vender", null, "blog", null, "status_flg", 1,
                        "browser_transition_flg", 0, "campaign_id", null));
            }
            dated.add(new Object[]{n.published, obj("id", n.id, "type", n.type, "detail_type", n.detailType,
                    "title", n.title, "public_datetime", NewsData.datetime(n.published), "articles", articles)});
        }
        for (BlogArticle b : blogPage.items) {
            NewsData.Blog blog = data.blogs.get(b.blogId);
            dated.add(new Object[]{b.published, obj("id", 900000 + b.id, "type", "follow", "detail_type", "blog",
                    "title", blog.title, "public_datetime", NewsData.datetime(b.published),
                    "articles", list(notificationBlogArticle(b)))});
        }
        dated.sort((x, y) -> ((Instant) y[0]).compareTo((Instant) x[0]));
        List<Object> contents = new ArrayList<>();
        for (Object[] d : dated) {
            contents.add(d[1]);
        }
        return obj("contents", contents, "news_offset", newsPage.next, "blog_offset", blogPage.next);
    }

    private Object subscriptionStatus(NewsServer.Request r) {
        User user = user(r);
        user.iidToken = required(r, "iid_token");
        List<Object> topics = new ArrayList<>();
        synchronized (user.blogs) {
            for (int blogId : user.blogs) {
                topics.add(BLOG_TOPIC_PREFIX + blogId);
            }
        }
        return obj("topics", topics);
    }

    // ---------------------------------------------------------------- blogs

    private Object blogArticles(NewsServer.Request r) {
        User user = userOrNull(r);
        NewsData.Blog blog = blog(id(required(r, "blog_id"), "blog_id"));
        int offset = offset(r, "offset_number");
        Page<BlogArticle> page = new Page<>(data.articlesOfBlog(blog.id), offset, PAGE);
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (BlogArticle b : page.items) {
            groups.computeIfAbsent(NewsData.date(b.published), d -> new ArrayList<>()).add(blogArticleJson(b));
        }
        List<Object> contents = new ArrayList<>();
        groups.forEach((date, posts) -> contents.add(obj("date", date, "articles", posts)));
        // message is only set for a blog that can not be shown: the app shows its error page for any message
        return obj("message", null, "blog", blogJson(blog, user), "contents", contents, "offset", page.nextText());
    }

    private Map<String, Object> recommendArticleJson(BlogArticle b) {
        NewsData.Blog blog = data.blogs.get(b.blogId);
        return obj("blog_id", blog.id, "blog_title", blog.title, "article_id", b.id, "article_title", b.title,
                "thumbnail_url", image("blogarticle", b.id), "article_cover_image_url", image("blogarticle", b.id),
                "content_url", blogContentUrl(b), "update_datetime", NewsData.datetime(b.published));
    }

    /** Picked posts, six an edition (the edition cell shows a header post and five rows), newest edition first. */
    private Object recommendBlogs(NewsServer.Request r) {
        List<Object> editions = new ArrayList<>();
        List<BlogArticle> posts = data.blogArticles;
        String[] names = {"Morning picks", "Noon picks", "Evening picks"};
        for (int i = 0; i + 6 <= posts.size(); i += 6) {
            List<Object> articles = new ArrayList<>();
            for (BlogArticle b : posts.subList(i, i + 6)) {
                articles.add(recommendArticleJson(b));
            }
            editions.add(obj("title", names[(i / 6) % 3], "update_datetime", NewsData.datetime(posts.get(i).published),
                    "articles", articles));
        }
        int offset = offset(r, "offset_number");
        Page<Object> page = new Page<>(editions, offset, 3);
        return obj("contents", page.items, "offset", page.nextText());
    }

    private Object blogSummary() {
        List<Object> out = new ArrayList<>();
        Set<Integer> seen = new LinkedHashSet<>();
        for (BlogArticle b : data.blogArticles) {
            if (seen.add(b.blogId)) {
                NewsData.Blog blog = data.blogs.get(b.blogId);
                out.add(obj("blog", obj("blog_id", blog.id, "blog_title", blog.title),
                        "article", obj("article_id", b.id, "article_title", b.title,
                                "image_url", image("blogarticle", b.id), "content_url", blogContentUrl(b))));
            }
        }
        return obj("contents", out);
    }

    private Object blogSearch(NewsServer.Request r) {
        User user = userOrNull(r);
        String[] words = words(required(r, "keyword"));
        int flag = intParam(r, "search_flg", 0);
        List<NewsData.Blog> found = new ArrayList<>();
        for (NewsData.Blog blog : data.blogs.values()) {
            StringBuilder text = new StringBuilder(blog.title);
            for (BlogArticle b : data.articlesOfBlog(blog.id)) {
                text.append(' ').append(b.title);
            }
            String haystack = text.toString().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= haystack.contains(w);
            }
            if (all) {
                found.add(blog);
            }
        }
        // search_flg 0: the first few, for the search results; 1: the paged list
        int offset = flag == 0 ? 0 : offset(r, "offset_number");
        Page<NewsData.Blog> page = new Page<>(found, offset, flag == 0 ? 3 : PAGE);
        List<Object> blogs = new ArrayList<>();
        for (NewsData.Blog blog : page.items) {
            blogs.add(blogsJson(blog, user));
        }
        return obj("blog_count", found.size(), "blogs", blogs, "offset", flag == 0 ? null : page.next);
    }

    private Object blogRanking(NewsServer.Request r) {
        User user = userOrNull(r);
        List<NewsData.Blog> all = new ArrayList<>(data.blogs.values());
        all.sort(Comparator.comparingInt((NewsData.Blog b) -> b.popularity).reversed());
        List<Object> out = new ArrayList<>();
        for (NewsData.Blog blog : all) {
            out.add(blogsJson(blog, user));
        }
        return obj("blogs", out);
    }

    private Object blogFollow(NewsServer.Request r, boolean register) {
        User user = user(r);
        NewsData.Blog blog = blog(id(required(r, "blog_id"), "blog_id"));
        boolean changed = register ? user.blogs.add(blog.id) : user.blogs.remove(blog.id);
        String message = register ? (changed ? "followed" : "already followed")
                : (changed ? "unfollowed" : "not followed");
        return obj("message", message, "blog_id", blog.id);
    }

    private Object followedBlogTitles(NewsServer.Request r) {
        User user = user(r);
        List<Object> out = new ArrayList<>();
        synchronized (user.blogs) {
            for (int id : user.blogs) {
                out.add(obj("blog_id", String.valueOf(id), "blog_title", data.blogs.get(id).title));
            }
        }
        return obj("blogs", out);
    }

    // ---------------------------------------------------------------- keywords and follows

    private List<Article> articlesOfKeyword(int keywordId) {
        return newsAndFeatures(a -> a.hasKeyword(keywordId));
    }

    private Object keywordsToFollow() {
        List<Keyword> all = new ArrayList<>(data.keywords.values());
        all.sort(Comparator.comparingInt((Keyword k) -> articlesOfKeyword(k.id).size()).reversed()
                .thenComparingInt(k -> k.id));
        List<Object> out = new ArrayList<>();
        for (Keyword k : all) {
            out.add(keywordJson(k));
        }
        return obj("keywords", out);
    }

    private List<Keyword> knownKeywords(List<Integer> ids) {
        List<Keyword> out = new ArrayList<>();
        for (int id : ids) {
            Keyword k = data.keywords.get(id);
            if (k != null) {
                out.add(k);
            }
        }
        return out;
    }

    /** KeywordContents: per followed keyword (and, for withBlogs, per followed blog) its latest articles. */
    private Object followContents(NewsServer.Request r, boolean withBlogs) {
        User user = withBlogs ? user(r) : userOrNull(r);
        int articleLimit = intParam(r, "article_limit", 3);
        List<Object> entries = new ArrayList<>();
        for (Keyword k : knownKeywords(idList(r, "keyword_ids"))) {
            List<Article> of = articlesOfKeyword(k.id);
            entries.add(obj("keyword", keywordJson(k), "blog", null,
                    "articles", items(of.subList(0, Math.min(articleLimit, of.size())), 0)));
        }
        if (withBlogs) {
            List<Integer> followed;
            synchronized (user.blogs) {
                followed = new ArrayList<>(user.blogs);
            }
            for (int blogId : followed) {
                NewsData.Blog blog = data.blogs.get(blogId);
                List<BlogArticle> posts = data.articlesOfBlog(blogId);
                List<Object> articles = new ArrayList<>();
                for (int i = 0; i < Math.min(articleLimit, posts.size()); i++) {
                    articles.add(blogPostItem(posts.get(i), i));
                }
                entries.add(obj("keyword", null, "blog", blogJson(blog, user), "articles", articles));
            }
        }
        int offset = offset(r, "keyword_offset");
        Page<Object> page = new Page<>(entries, offset, PAGE);
        return obj("contents", page.items, "offset", page.next);
    }

    /** KeywordAndBlogArticleContent: one entry per article of the followed keywords and blogs. */
    private Object followArticles(NewsServer.Request r) {
        User user = user(r);
        List<Object[]> keywordEntries = new ArrayList<>();
        for (Keyword k : knownKeywords(idList(r, "keyword_ids"))) {
            for (Article a : articlesOfKeyword(k.id)) {
                Map<String, Object> item = item(a, 0);
                keywordEntries.add(new Object[]{a.published, obj("keyword",
                        obj("keyword_id", k.id, "keyword", k.name, "keyword_icon", image("keyword", k.id)),
                        "blog", null, "articles", item)});
            }
        }
        List<Object[]> blogEntries = new ArrayList<>();
        List<Integer> followed;
        synchronized (user.blogs) {
            followed = new ArrayList<>(user.blogs);
        }
        for (int blogId : followed) {
            NewsData.Blog blog = data.blogs.get(blogId);
            for (BlogArticle b : data.articlesOfBlog(blogId)) {
                blogEntries.add(new Object[]{b.published, obj("keyword", null,
                        "blog", obj("id", blog.id, "title", blog.title, "blog_icon", image("blog", blog.id)),
                        "articles", blogPostItem(b, 0))});
            }
        }
        Comparator<Object[]> newest = (x, y) -> ((Instant) y[0]).compareTo((Instant) x[0]);
        keywordEntries.sort(newest);
        blogEntries.sort(newest);
        Page<Object[]> keywordPage = new Page<>(keywordEntries, offset(r, "keyword_offset"), PAGE);
        Page<Object[]> blogPage = new Page<>(blogEntries, offset(r, "blog_offset"), PAGE);
        List<Object[]> both = new ArrayList<>(keywordPage.items);
        both.addAll(blogPage.items);
        both.sort(newest);
        List<Object> contents = new ArrayList<>();
        for (Object[] e : both) {
            contents.add(e[1]);
        }
        return obj("contents", contents, "keyword_offset", keywordPage.next, "blog_offset", blogPage.next);
    }

    private Object existsKeywords(NewsServer.Request r) {
        List<Object> out = new ArrayList<>();
        for (Keyword k : knownKeywords(idList(r, "keyword_ids"))) {
            out.add(obj("keyword_id", k.id));
        }
        return obj("keyword_ids", out);
    }

    /** KeywordsAndBlogsContent: the followed keywords and blogs with their latest update. */
    private Object followedItems(NewsServer.Request r) {
        User user = user(r);
        Map<String, Object> noKeyword = obj("id", 0, "keyword", "", "keyword_icon", "", "update_datetime", "");
        Map<String, Object> noBlog = obj("id", 0, "title", "", "blog_icon", "", "update_datetime", "");
        List<Object> out = new ArrayList<>();
        for (Keyword k : knownKeywords(idList(r, "keyword_ids"))) {
            List<Article> of = articlesOfKeyword(k.id);
            String updated = of.isEmpty() ? "" : NewsData.datetime(of.get(0).published);
            out.add(obj("keyword", obj("id", k.id, "keyword", k.name, "keyword_icon", image("keyword", k.id),
                    "update_datetime", updated), "blog", noBlog));
        }
        List<Integer> followed;
        synchronized (user.blogs) {
            followed = new ArrayList<>(user.blogs);
        }
        for (int blogId : followed) {
            NewsData.Blog blog = data.blogs.get(blogId);
            out.add(obj("keyword", noKeyword, "blog", obj("id", blog.id, "title", blog.title,
                    "blog_icon", image("blog", blog.id), "update_datetime", NewsData.datetime(blogUpdated(blog.id)))));
        }
        return obj("contents", out);
    }

    private Object relatedKeywords(NewsServer.Request r) {
        String word = null;
        for (String name : SEARCH_WORD_NAMES) {
            word = param(r, name);
            if (word != null) {
                break;
            }
        }
        if (word == null) {
            throw ApiException.badRequest("missing parameter: word");
        }
        String[] words = words(word);
        Set<Keyword> found = new LinkedHashSet<>();
        for (Keyword k : data.keywords.values()) {
            String name = (k.name + " " + k.kana).toLowerCase(Locale.ROOT);
            for (String w : words) {
                if (name.contains(w)) {
                    found.add(k);
                }
            }
        }
        for (Article a : data.articles) {
            if (matches(a, words)) {
                for (int k : a.keywordIds) {
                    found.add(data.keywords.get(k));
                }
            }
        }
        List<Object> out = new ArrayList<>();
        for (Keyword k : found) {
            out.add(keywordJson(k));
        }
        return obj("keywords", out);
    }

    private Object validTabs() {
        List<Object> out = new ArrayList<>();
        for (Keyword k : data.keywords.values()) {
            if (k.tabDescription != null) {
                out.add(designationJson(k));
            }
        }
        return obj("keywords", out);
    }

    private Object keywordArticles(NewsServer.Request r) {
        Keyword k = keyword(id(required(r, "keyword_id"), "keyword_id"));
        int offset = offset(r, "offset_number");
        Page<Article> page = new Page<>(articlesOfKeyword(k.id), offset, PAGE);
        return obj("keyword", keywordJson(k), "contents", byDate(page.items, offset), "offset", page.next);
    }

    private Object keywordDesignation(NewsServer.Request r, String name, boolean tabOnly) {
        Keyword k = keyword(id(required(r, name), name));
        if (tabOnly && k.tabDescription == null) {
            throw ApiException.notFound("not a keyword tab: " + k.id);
        }
        int offset = offset(r, "offset_number");
        Page<Article> page = new Page<>(articlesOfKeyword(k.id), offset, PAGE);
        return obj("keyword", designationJson(k), "contents", byDate(page.items, offset), "offset", page.nextText());
    }

    private Object topicsKeyword() {
        List<Object> themes = new ArrayList<>();
        for (int id : data.themeKeywordIds) {
            Keyword k = data.keywords.get(id);
            List<Article> of = articlesOfKeyword(id);
            themes.add(obj("theme", k.name, "image_url", image("keyword", id),
                    "articles", items(of.subList(0, Math.min(4, of.size())), 0)));
        }
        return obj("themes", themes);
    }

    // ---------------------------------------------------------------- history

    private Object historyRegister(NewsServer.Request r) {
        User user = user(r);
        int articleId = id(required(r, "article_id"), "article_id");
        Integer blogId = intParam(r, "blog_id");
        Integer vendorId = intParam(r, "vender_id");
        boolean blog = blogId != null;
        if (blog) {
            BlogArticle b = data.blogArticleById.get(articleId);
            if (b == null || b.blogId != blogId) {
                throw ApiException.notFound("unknown blog article: " + blogId + "/" + articleId);
            }
        } else {
            Article a = article(articleId);
            if (vendorId != null && vendorId != a.vendorId) {
                throw ApiException.notFound("article " + articleId + " is not of vender " + vendorId);
            }
        }
        synchronized (user.history) {
            user.history.removeIf(h -> h.blog == blog && h.articleId == articleId);
            user.history.add(0, new History(blog, articleId, Instant.now()));
        }
        return obj("message", "registered");
    }

    private Object historyDelete(NewsServer.Request r) {
        User user = user(r);
        int articleId = id(required(r, "article_id"), "article_id");
        boolean blog = param(r, "blog_id") != null;
        boolean removed;
        synchronized (user.history) {
            removed = user.history.removeIf(h -> h.blog == blog && h.articleId == articleId);
        }
        if (!removed) {
            throw ApiException.notFound("not in history: " + articleId);
        }
        return obj("message", "deleted");
    }

    private Object historyList(NewsServer.Request r) {
        User user = user(r);
        List<History> all;
        synchronized (user.history) {
            all = new ArrayList<>(user.history);
        }
        int offset = offset(r, "offset_number");
        Page<History> page = new Page<>(all, offset, 20);
        List<Object> out = new ArrayList<>();
        for (History h : page.items) {
            if (h.blog) {
                BlogArticle b = data.blogArticleById.get(h.articleId);
                NewsData.Blog blog = data.blogs.get(b.blogId);
                out.add(obj("type", "blog", "vender_id", blog.id, "vender_name", blog.title,
                        "vender_image", image("blog", blog.id), "article_type", "article",
                        "article_public_datetime", NewsData.datetime(b.published), "article_id", b.id,
                        "article_title", b.title, "thumbnail_url", image("blogarticle", b.id),
                        "content_url", blogContentUrl(b), "feature_series", null,
                        "article_image", obj("url", image("blogarticle", b.id), "caption", b.title, "width", 480, "height", 270)));
            } else {
                Article a = data.articleById.get(h.articleId);
                Vendor v = data.vendors.get(a.vendorId);
                out.add(obj("type", "news", "vender_id", v.id, "vender_name", v.name,
                        "vender_image", image("vendor", v.id), "article_type", a.isFeature() ? "feature" : "article",
                        "article_public_datetime", NewsData.datetime(a.published), "article_id", a.id,
                        "article_title", a.title, "thumbnail_url", image("thumb", a.id),
                        "content_url", contentUrl(a),
                        "feature_series", a.isFeature()
                                ? obj("id", a.series.id, "name", a.series.name, "image", image("series", a.series.id)) : null,
                        "article_image", obj("url", image("article", a.id), "caption", a.title, "width", 640, "height", 360)));
            }
        }
        return obj("contents", out, "offset", page.next);
    }

    // ---------------------------------------------------------------- search

    private Object searchRecommends() {
        List<Object> trends = new ArrayList<>();
        List<Keyword> all = new ArrayList<>(data.keywords.values());
        all.sort(Comparator.comparingInt((Keyword k) -> articlesOfKeyword(k.id).size()).reversed()
                .thenComparingInt(k -> k.id));
        for (Keyword k : all.subList(0, Math.min(6, all.size()))) {
            trends.add(obj("title", k.name, "thumbnail_url", image("keyword", k.id)));
        }
        List<Object> categories = new ArrayList<>();
        for (NewsData.Category c : data.categories.values()) {
            categories.add(obj("id", String.valueOf(c.id), "title", c.name));
        }
        return obj("trends", trends, "categories", categories);
    }

    private Object searchSuggestions(NewsServer.Request r) {
        String query = param(r, "keywords");
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        if (!q.isEmpty()) {
            String registered = NewsData.datetime(data.now.minus(90, ChronoUnit.DAYS));
            Set<Integer> themes = new LinkedHashSet<>();
            for (int id : data.themeKeywordIds) {
                themes.add(id);
            }
            for (Keyword k : data.keywords.values()) {
                if (k.name.toLowerCase(Locale.ROOT).contains(q) || k.kana.contains(q)) {
                    out.add(obj("keyword", k.name, "keyword_kana", k.kana, "blog_id", null,
                            "regist_datetime", registered, "modify_datetime", NewsData.datetime(data.now),
                            "topics_flg", themes.contains(k.id)));
                }
            }
            for (NewsData.Blog blog : data.blogs.values()) {
                if (blog.title.toLowerCase(Locale.ROOT).contains(q)) {
                    out.add(obj("keyword", blog.title, "keyword_kana", blog.title.toLowerCase(Locale.ROOT),
                            "blog_id", blog.id, "regist_datetime", registered,
                            "modify_datetime", NewsData.datetime(blogUpdated(blog.id)), "topics_flg", false));
                }
            }
        }
        return obj("keywords", out);
    }

    // ---------------------------------------------------------------- weather

    private static final String[] KINDS = {"sunny", "cloudy", "rain", "snow"};
    private static final String[] KIND_NAMES = {"Sunny", "Cloudy", "Rain", "Snow"};
    private static final int[] RAIN_CHANCE = {10, 30, 80, 70};

    /** A forecast made from the point and the day: the same answer for the same day. */
    private int kind(Point p, long day, int slot) {
        int h = (int) ((p.code * 31L + day * 17 + slot * 7) % 97);
        int kind = h < 40 ? 0 : h < 70 ? 1 : 2;
        if (kind == 2 && p.baseTemp <= 5) {
            kind = 3;
        }
        return kind;
    }

    private int high(Point p, long day) {
        return p.baseTemp + 4 + (int) ((p.code + day * 13) % 5);
    }

    private int low(Point p, long day) {
        return p.baseTemp - 3 - (int) ((p.code + day * 11) % 4);
    }

    private long day(ZonedDateTime t) {
        return t.toLocalDate().toEpochDay();
    }

    private Map<String, Object> locationJson(Point p) {
        return obj("pinpoint_code", p.code, "point", p.name, "prefecture", p.prefecture);
    }

    private Map<String, Object> weatherDay(Point p, ZonedDateTime t) {
        long day = day(t);
        int kind = kind(p, day, 0);
        return obj("weather_name", KIND_NAMES[kind], "date", NewsData.date(t.toInstant()),
                "high_temp", high(p, day), "low_temp", low(p, day), "chance_of_rain", RAIN_CHANCE[kind],
                "icon_image", image("weather", KINDS[kind]));
    }

    private Object weather(NewsServer.Request r) {
        Point p;
        if (param(r, "pinpoint_code") != null) {
            p = point(r);
        } else {
            double latitude;
            double longitude;
            try {
                latitude = Double.parseDouble(required(r, "latitude"));
                longitude = Double.parseDouble(required(r, "longitude"));
            } catch (NumberFormatException e) {
                throw ApiException.badRequest("latitude and longitude must be numbers");
            }
            if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                throw ApiException.badRequest("latitude or longitude out of range");
            }
            p = data.nearestPoint(latitude, longitude);
        }
        ZonedDateTime today = ZonedDateTime.now(NewsData.ZONE);
        long day = day(today);
        return obj("location", locationJson(p), "weather", obj("high_temp", high(p, day), "low_temp", low(p, day),
                "icon_image", image("weather", KINDS[kind(p, day, 0)])));
    }

    private Object weatherDetail(NewsServer.Request r) {
        Point p = point(r);
        ZonedDateTime now = ZonedDateTime.now(NewsData.ZONE).truncatedTo(ChronoUnit.HOURS);
        List<Object> hours = new ArrayList<>();
        ZonedDateTime t = now.withHour(now.getHour() / 3 * 3);
        for (int i = 0; i < 8; i++, t = t.plusHours(3)) {
            long day = day(t);
            int hour = t.getHour();
            // warmest at 15:00, coldest at 03:00
            double f = (1 - Math.cos((hour - 3) * Math.PI / 12)) / 2;
            int temp = (int) Math.round(low(p, day) + f * (high(p, day) - low(p, day)));
            hours.add(obj("date", NewsData.datetime(t.toInstant()), "temp", temp,
                    "icon_image", image("weather", KINDS[kind(p, day, hour / 6 + 1)])));
        }
        List<Object> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            week.add(weatherDay(p, now.plusDays(i)));
        }
        return obj("location", locationJson(p), "weather_today", weatherDay(p, now),
                "weather_daily", hours, "weather_weekly", week);
    }

    private Object weatherArticle() {
        for (Article a : data.articles) {
            if (!a.isFeature() && a.hasKeyword(305)) {
                return obj("article", item(a, 0));
            }
        }
        throw ApiException.notFound("no weather article");
    }

    private Object areaIndex() {
        List<Object> areas = new ArrayList<>();
        for (NewsData.Area area : data.areas) {
            List<Object> prefectures = new ArrayList<>();
            for (NewsData.Prefecture prefecture : area.prefectures) {
                List<Object> points = new ArrayList<>();
                for (Point p : prefecture.points) {
                    points.add(obj("pinpoint_code", p.code, "point", p.name, "point_full_name", p.fullName,
                            "point_full_name_kana", p.fullNameKana, "point_full_name_en", p.fullNameEn));
                }
                prefectures.add(obj("prefecture", prefecture.name, "points", points));
            }
            areas.add(obj("area", area.name, "prefectures", prefectures));
        }
        return obj("areas", areas);
    }

    // ---------------------------------------------------------------- images and pages

    boolean imageExists(String kind, String name) {
        if (!Pages.IMAGE_SIZES.containsKey(kind)) {
            return false;
        }
        if (kind.equals("weather")) {
            for (String k : KINDS) {
                if (k.equals(name)) return true;
            }
            return false;
        }
        int id;
        try {
            id = Integer.parseInt(name);
        } catch (NumberFormatException e) {
            return false;
        }
        switch (kind) {
            case "article":
            case "thumb": return data.articleById.containsKey(id);
            case "feature": return data.articleById.containsKey(id) && data.articleById.get(id).isFeature();
            case "series": return data.series.containsKey(id);
            case "vendor":
            case "channel": return data.vendors.containsKey(id);
            case "keyword": return data.keywords.containsKey(id);
            case "blog": return data.blogs.containsKey(id);
            case "blogarticle": return data.blogArticleById.containsKey(id);
            case "story": return data.articleById.containsKey(id) || data.stories.stream().anyMatch(s -> s.id == id);
            case "campaign": return data.campaigns.stream().anyMatch(c -> c.id == id);
            case "notice": return data.notices.stream().anyMatch(n -> n.id == id);
            default: return false;
        }
    }

    /** The HTML of /content/{kind}/{id}.html and of share URLs /detail/{id}. */
    byte[] page(String path) {
        String[] parts = path.split("/");
        String kind;
        String name;
        if (parts.length == 3 && parts[1].equals("detail")) {
            kind = "article";
            name = parts[2];
        } else if (parts.length == 4 && parts[1].equals("content") && parts[3].endsWith(".html")) {
            kind = parts[2];
            name = parts[3].substring(0, parts[3].length() - 5);
        } else {
            throw ApiException.notFound("no such page: " + path);
        }
        int id = id(name, "page id");
        switch (kind) {
            case "article": {
                Article a = article(id);
                Vendor v = data.vendors.get(a.vendorId);
                String meta = v.name + " | " + NewsData.datetime(a.published) + " | " + categoryName(a)
                        + (a.isFeature() ? " | " + a.series.name : "");
                return Pages.html(a.title, meta, image(a.isFeature() ? "feature" : "article", a.id), a.body);
            }
            case "blog": {
                BlogArticle b = data.blogArticleById.get(id);
                if (b == null) {
                    throw ApiException.notFound("unknown blog article: " + id);
                }
                byte[] page = Pages.html(b.title, data.blogs.get(b.blogId).title + " | " + NewsData.datetime(b.published),
                        image("blogarticle", b.id), b.body);
                // the blog's header: its name links to the blog's list of posts in the app
                String header = "<header><a href=\"livedoornews://blog_id?" + b.blogId + "\">"
                        + Pages.escape(data.blogs.get(b.blogId).title) + "</a></header>\n";
                return new String(page, StandardCharsets.UTF_8).replace("<body>\n", "<body>\n" + header)
                        .getBytes(StandardCharsets.UTF_8);
            }
            case "notice": {
                Notice n = data.notices.stream().filter(x -> x.id == id).findFirst()
                        .orElseThrow(() -> ApiException.notFound("unknown notice: " + id));
                return Pages.html(n.title, NewsData.datetime(n.published), image("notice", n.id), n.message);
            }
            case "campaign": {
                NewsData.Campaign c = data.campaigns.stream().filter(x -> x.id == id).findFirst()
                        .orElseThrow(() -> ApiException.notFound("unknown campaign: " + id));
                return Pages.html(c.title, "until " + NewsData.datetime(c.end), image("campaign", c.id),
                        "Join in before the end of the campaign.");
            }
            case "vendor": {
                Vendor v = vendor(id);
                long count = data.articles.stream().filter(a -> a.vendorId == v.id).count();
                return Pages.html(v.name, v.code, image("vendor", v.id),
                        v.name + " provides " + count + " of the articles here.");
            }
            default:
                throw ApiException.notFound("no such page: " + path);
        }
    }
}
