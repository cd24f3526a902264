// Stand-in for the news API server, which can't be had here: the data the stand-in server holds
// (topics, categories, vendors/channels, keywords, articles, features with series, blogs with
// articles, stories, campaigns, notifications, weather points by area and prefecture). Times are
// set relative to the server's start, so the newest article is always a few minutes old.
package server;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NewsData {

    public static final ZoneId ZONE = ZoneId.of("Asia/Tokyo");
    static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** The topic of the home tab: every topic. */
    public static final int TOPIC_ALL = 40;

    // ---------------------------------------------------------------- types

    public static final class Topic {
        public final int id;
        public final String name;
        Topic(int id, String name) { this.id = id; this.name = name; }
    }

    public static final class Category {
        public final int id;
        public final String name;
        public final int topicId;
        Category(int id, String name, int topicId) { this.id = id; this.name = name; this.topicId = topicId; }
    }

    /** A vendor (news provider); it is also the channel of its articles. */
    public static final class Vendor {
        public final int id;
        public final String name;
        public final String code;
        public final boolean active;
        Vendor(int id, String name, String code, boolean active) {
            this.id = id; this.name = name; this.code = code; this.active = active;
        }
    }

    public static final class Keyword {
        public final int id;
        public final String name;
        public final String kana;
        /** Offered as a home tab (/keyword/validtab) when non-null. */
        public final String tabDescription;
        Keyword(int id, String name, String kana, String tabDescription) {
            this.id = id; this.name = name; this.kana = kana; this.tabDescription = tabDescription;
        }
    }

    /** A news article, or a feature when series is non-null. */
    public static final class Article {
        public final int id;
        public final String title;
        public final String body;
        public final int categoryId;
        public final int vendorId;
        public final Instant published;
        public final int[] keywordIds;
        public final int pv;
        public final int shares;
        public final Series series;
        Article(int id, String title, String body, int categoryId, int vendorId, Instant published,
                int[] keywordIds, int pv, int shares, Series series) {
            this.id = id; this.title = title; this.body = body; this.categoryId = categoryId;
            this.vendorId = vendorId; this.published = published; this.keywordIds = keywordIds;
            this.pv = pv; this.shares = shares; this.series = series;
        }
        public boolean isFeature() { return series != null; }
        public boolean hasKeyword(int keywordId) {
            for (int k : keywordIds) {
                if (k == keywordId) return true;
            }
            return false;
        }
    }

    public static final class Series {
        public final int id;
        public final String name;
        public final String introduction;
        Series(int id, String name, String introduction) { this.id = id; this.name = name; this.introduction = introduction; }
    }

    public static final class Blog {
        public final int id;
        public final String title;
        public final int popularity;
        Blog(int id, String title, int popularity) { this.id = id; this.title = title; this.popularity = popularity; }
    }

    public static final class BlogArticle {
        public final int id;
        public final int blogId;
        public final String title;
        public final String body;
        public final Instant published;
        BlogArticle(int id, int blogId, String title, String body, Instant published) {
            this.id = id; this.blogId = blogId; this.title = title; this.body = body; this.published = published;
        }
    }

    public static final class Story {
        public final int id;
        public final String type;
        public final String name;
        public final String coverTitle;
        public final Instant published;
        public final int[] articleIds;
        Story(int id, String type, String name, String coverTitle, Instant published, int[] articleIds) {
            this.id = id; this.type = type; this.name = name; this.coverTitle = coverTitle;
            this.published = published; this.articleIds = articleIds;
        }
    }

    public static final class Campaign {
        public final int id;
        public final String title;
        public final String displayType;
        public final Integer articleId;
        public final Instant end;
        Campaign(int id, String title, String displayType, Integer articleId, Instant end) {
            this.id = id; this.title = title; this.displayType = displayType; this.articleId = articleId; this.end = end;
        }
    }

    /**
     * A notification. type: report, info, disaster, regular, recommend_blog, recommend_content
     * (follow notifications are made from the articles of followed blogs). detailType for regular:
     * morning, noon, night, hot_topic, keyword; for info: campaign or notice.
     */
    public static final class Notice {
        public final int id;
        public final String type;
        public final String detailType;
        public final String title;
        public final String message;
        public final Instant published;
        public final int[] articleIds;
        public final int[] blogArticleIds;
        public final Integer campaignId;
        Notice(int id, String type, String detailType, String title, String message, Instant published,
               int[] articleIds, int[] blogArticleIds, Integer campaignId) {
            this.id = id; this.type = type; this.detailType = detailType; this.title = title;
            this.message = message; this.published = published; this.articleIds = articleIds;
            this.blogArticleIds = blogArticleIds; this.campaignId = campaignId;
        }
    }

    public static final class Point {
        public final int code;
        public final String name;
        public final String fullName;
        public final String fullNameKana;
        public final String fullNameEn;
        public final double latitude;
        public final double longitude;
        /** The mean temperature of the point, the base of its forecasts. */
        public final int baseTemp;
        public String prefecture;
        Point(int code, String name, String fullName, String kana, String en, double lat, double lon, int baseTemp) {
            this.code = code; this.name = name; this.fullName = fullName; this.fullNameKana = kana;
            this.fullNameEn = en; this.latitude = lat; this.longitude = lon; this.baseTemp = baseTemp;
        }
    }

    public static final class Prefecture {
        public final String name;
        public final List<Point> points;
        Prefecture(String name, List<Point> points) {
            this.name = name; this.points = points;
            for (Point p : points) p.prefecture = name;
        }
    }

    public static final class Area {
        public final String name;
        public final List<Prefecture> prefectures;
        Area(String name, List<Prefecture> prefectures) { this.name = name; this.prefectures = prefectures; }
    }

    // ---------------------------------------------------------------- the data

    public final Instant now;
    public final Map<Integer, Topic> topics = new LinkedHashMap<>();
    public final Map<Integer, Category> categories = new LinkedHashMap<>();
    public final Map<Integer, Vendor> vendors = new LinkedHashMap<>();
    public final Map<Integer, Keyword> keywords = new LinkedHashMap<>();
    /** Articles and features, newest first. */
    public final List<Article> articles = new ArrayList<>();
    public final Map<Integer, Article> articleById = new LinkedHashMap<>();
    public final Map<Integer, Series> series = new LinkedHashMap<>();
    public final Map<Integer, Blog> blogs = new LinkedHashMap<>();
    /** Blog articles, newest first. */
    public final List<BlogArticle> blogArticles = new ArrayList<>();
    public final Map<Integer, BlogArticle> blogArticleById = new LinkedHashMap<>();
    public final List<Story> stories = new ArrayList<>();
    public final List<Campaign> campaigns = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Area> areas = new ArrayList<>();
    public final Map<Integer, Point> points = new LinkedHashMap<>();
    /** Keywords shown as themes on the topics-keyword tab. */
    public final int[] themeKeywordIds = {301, 305, 309, 312};
    /** The topics of the digests of /notification, by type_id. */
    public final Map<Integer, String> digestTypes = new LinkedHashMap<>();

    public NewsData() {
        this(Instant.now());
    }

    public NewsData(Instant now) {
        this.now = now.truncatedTo(ChronoUnit.MINUTES);
        topics();
        vendors();
        keywords();
        articles();
        blogs();
        stories();
        campaigns();
        notices();
        weather();
        digestTypes.put(1, "morning");
        digestTypes.put(2, "noon");
        digestTypes.put(3, "night");
        digestTypes.put(4, "hot_topic");
        digestTypes.put(5, "keyword");
    }

    private Instant minutesAgo(long minutes) {
        return now.minus(minutes, ChronoUnit.MINUTES);
    }

    private void topics() {
        String[][] t = {{"40", "Top"}, {"41", "Domestic"}, {"42", "World"}, {"43", "Economy"},
                {"44", "Sports"}, {"45", "Entertainment"}, {"46", "Girls"}, {"47", "Trend"}};
        for (String[] row : t) {
            topics.put(Integer.parseInt(row[0]), new Topic(Integer.parseInt(row[0]), row[1]));
        }
        Object[][] c = {
                {101, "Government", 41}, {102, "Korea", 42}, {103, "China", 42}, {104, "IT", 43},
                {105, "Gadgets", 43}, {106, "TV", 45}, {107, "Animation", 45}, {108, "Games", 45},
                {109, "Movies", 45}, {110, "Music", 45}, {111, "Books", 45}, {112, "Korean pop culture", 45},
                {113, "Baseball", 44}, {114, "World baseball", 44}, {115, "Soccer", 44}, {116, "J.League", 44},
                {117, "International soccer", 44}, {118, "World soccer", 44}, {119, "Tennis", 44},
                {120, "Golf", 44}, {121, "Fighting sports", 44}, {122, "Horse racing", 44},
                {123, "Wrestling", 44}, {124, "Cars", 47}, {125, "Health", 46}, {126, "Life", 46},
                {127, "Fashion and beauty", 46}, {128, "Lifestyle", 46}, {129, "Love", 46}};
        for (Object[] row : c) {
            categories.put((Integer) row[0], new Category((Integer) row[0], (String) row[1], (Integer) row[2]));
        }
    }

    private void vendors() {
        vendors.put(1, new Vendor(1, "Daily Wire Service", "dws", true));
        vendors.put(2, new Vendor(2, "Metro Times", "mtt", true));
        vendors.put(3, new Vendor(3, "Sports Hub", "sph", true));
        vendors.put(4, new Vendor(4, "Tech Review", "tcr", true));
        vendors.put(5, new Vendor(5, "Culture Weekly", "cwk", true));
        // blacklisted: its articles are still served, the app hides them
        vendors.put(6, new Vendor(6, "Gossip Sheet", "gsp", false));
    }

    private void keywords() {
        Object[][] k = {
                {301, "Election", "えれくしょん", "The general election, day by day"},
                {302, "Smartphones", "すまーとふぉん", null},
                {303, "Baseball Finals", "べーすぼーるふぁいなるず", null},
                {304, "Space Launch", "すぺーすらんち", null},
                {305, "Heavy Snow", "へびーすのー", "Snow and cold-wave news"},
                {306, "Film Festival", "ふぃるむふぇすてぃばる", null},
                {307, "World Cup Qualifiers", "わーるどかっぷよせん", "Every qualifier of the national team"},
                {308, "Pop Idols", "ぽっぷあいどる", null},
                {309, "Electric Cars", "でんきじどうしゃ", null},
                {310, "Health Tips", "へるすちっぷす", null},
                {311, "Trade Talks", "とれーどとーくす", null},
                {312, "New Games", "にゅーげーむ", null}};
        for (Object[] row : k) {
            keywords.put((Integer) row[0], new Keyword((Integer) row[0], (String) row[1], (String) row[2], (String) row[3]));
        }
    }

    private static int[] kw(int... ids) {
        return ids;
    }

    private void articles() {
        // id, category, vendor, title, keywords, lead sentence
        Object[][] a = {
                {1001, 101, 1, "Diet opens extraordinary session on budget", kw(301), "Lawmakers met on Monday to debate a supplementary budget of record size."},
                {1002, 126, 1, "Heavy snow expected along the Sea of Japan coast", kw(305), "Forecasters warned of up to a metre of snow in mountain areas by Thursday."},
                {1003, 113, 3, "Champions clinch baseball finals in game seven", kw(303), "A ninth-inning double settled the series before a sell-out crowd."},
                {1004, 105, 4, "Foldable smartphone goes on sale next week", kw(302), "The new model folds to the size of a card and weighs under 200 grams."},
                {1005, 102, 1, "Seoul and Tokyo agree on new trade talks", kw(311), "Negotiators will meet monthly from January, officials said."},
                {1006, 109, 5, "Film festival names opening picture", kw(306), "A debut feature about a family bakery will open the ten-day event."},
                {1007, 117, 3, "National team books World Cup qualifier win", kw(307), "Two late goals sealed a 2-0 win away from home."},
                {1008, 101, 2, "Prime minister outlines election timetable", kw(301), "The vote is expected in the spring, aides told reporters."},
                {1009, 104, 4, "Chipmaker reports record quarterly profit", kw(302), "Demand for data-centre chips lifted sales by a third."},
                {1010, 112, 6, "Idol group tops charts in three countries", kw(308), "Their winter single reached number one within a day of release."},
                {1011, 124, 4, "Electric car charging stations double", kw(309), "The number of public chargers passed forty thousand this month."},
                {1012, 125, 5, "Five habits for better winter sleep", kw(310), "Doctors recommend a cool bedroom and a fixed wake-up time."},
                {1013, 103, 1, "Beijing announces space station expansion", kw(304), "Two new modules are to be launched over the next three years."},
                {1014, 106, 5, "Year-end music show announces line-up", kw(308), "Forty acts will appear, eleven of them for the first time."},
                {1015, 114, 3, "Ace pitcher signs overseas contract", kw(303), "The right-hander agreed to a four-year deal, his agent said."},
                {1016, 126, 2, "Cold wave brings first frost to Tokyo", kw(305), "The capital recorded its first frost of the season, six days late."},
                {1017, 108, 5, "Role-playing sequel sells a million copies", kw(312), "The game reached the mark in four days, its publisher said."},
                {1018, 118, 3, "Striker transfers to European giant", kw(307), "The fee is believed to be a record for a player from the league."},
                {1019, 103, 4, "Chinese automakers push electric car exports", kw(309), "Exports of battery cars rose sixty percent from a year earlier."},
                {1020, 104, 4, "Cloud outage disrupts online banking", kw(), "Services were restored after about three hours."},
                {1021, 107, 5, "Animated feature tops weekend box office", kw(306), "The film took in more than a billion yen in three days."},
                {1022, 116, 3, "League leaders held to a draw", kw(), "A late equaliser kept the title race open."},
                {1023, 128, 5, "Decluttering tips for the new year", kw(), "Start with one drawer a day, organisers advise."},
                {1024, 102, 2, "Korean exports rise for fifth month", kw(311), "Semiconductors led the gains, trade data showed."},
                {1025, 109, 5, "Director's space epic wins audience award", kw(306, 304), "Viewers voted the three-hour film the best of the festival."},
                {1026, 119, 3, "Teen reaches tennis quarterfinal", kw(), "The seventeen-year-old beat the fifth seed in straight sets."},
                {1027, 105, 4, "Review: the lightest laptop of the year", kw(302), "At 800 grams it is light, but the battery lasts only six hours."},
                {1028, 110, 5, "Band announces reunion tour", kw(308), "The four members will play twelve cities from April."},
                {1029, 125, 2, "Doctors urge flu shots before holidays", kw(310), "Cases have risen for three weeks in a row."},
                {1030, 120, 3, "Golfer wins season finale by one stroke", kw(), "A birdie on the last hole decided the title."},
                {1031, 101, 1, "New agency to oversee digital services", kw(302), "The agency will start with a staff of five hundred."},
                {1032, 124, 2, "Compact SUV named car of the year", kw(309), "Judges praised its hybrid engine and low price."},
                {1033, 121, 3, "Title fight set for New Year's Eve", kw(), "The champion will defend the belt in Saitama."},
                {1034, 111, 5, "Literary prize shortlist revealed", kw(), "Five novels, three of them debuts, are in the running."},
                {1035, 127, 5, "Winter coats: this season's colours", kw(), "Deep green and camel are the shades of the season."},
                {1036, 108, 4, "Handheld console gets spring price cut", kw(312), "The price will fall by ten percent from March."},
                {1037, 122, 3, "Favourite wins year-end grand prix race", kw(), "The four-year-old won by two lengths."},
                {1038, 129, 6, "Survey: how couples spend the holidays", kw(), "Most said they would stay at home."},
                {1039, 101, 2, "Local assemblies debate snow-removal funding", kw(305, 301), "Towns asked for more money as costs rose."},
                {1040, 123, 3, "Wrestling tag team regains belts", kw(), "The pair won the titles back after eight months."},
                {1041, 106, 5, "Drama finale draws highest ratings", kw(), "Almost a quarter of households watched the last episode."},
                {1042, 104, 4, "Rocket start-up plans first orbital launch", kw(304), "The company aims to reach orbit before the summer."}};
        int minutes = 7;
        for (int i = 0; i < a.length; i++) {
            Object[] row = a[i];
            int id = (Integer) row[0];
            String title = (String) row[3];
            String lead = (String) row[5];
            Article article = new Article(id, title, body(title, lead), (Integer) row[1], (Integer) row[2],
                    minutesAgo(minutes), (int[]) row[4], 5000 - i * 97 + (id % 7) * 311, 40 + (id * 37) % 500, null);
            add(article);
            minutes += 41 + (i % 5) * 13;
        }
        series.put(1, new Series(1, "Behind the Scenes", "Where the news is made, and by whom."));
        series.put(2, new Series(2, "Winter Travel", "Trips for the cold months."));
        Object[][] f = {
                {2001, 1, 101, 1, "Behind the Scenes: the newsroom at night", kw(301), "From midnight to dawn, six editors keep the site running."},
                {2002, 1, 126, 2, "Behind the Scenes: making a weather map", kw(305), "Forecasters draw the evening map from three hundred stations."},
                {2003, 1, 115, 3, "Behind the Scenes: a day with a referee", kw(307), "Fourteen kilometres and one hundred decisions a match."},
                {2004, 2, 128, 5, "Winter Travel: hot springs of the north", kw(305), "Five baths to reach by local train."},
                {2005, 2, 128, 5, "Winter Travel: snow festival guide", kw(305), "Ice sculptures, food stalls and how to stay warm."}};
        minutes = 95;
        for (Object[] row : f) {
            int id = (Integer) row[0];
            String title = (String) row[4];
            add(new Article(id, title, body(title, (String) row[6]), (Integer) row[2], (Integer) row[3],
                    minutesAgo(minutes), (int[]) row[5], 2500 + id % 13 * 100, 120, series.get((Integer) row[1])));
            minutes += 300;
        }
        articles.sort(Comparator.comparing((Article x) -> x.published).reversed());
    }

    private void add(Article article) {
        articles.add(article);
        articleById.put(article.id, article);
    }

    private static String body(String title, String lead) {
        return lead + "\n"
                + "\"" + title + "\" is the story that readers followed most closely today. "
                + "Reporters spoke to the people involved and gathered the figures below.\n"
                + "More details are expected over the coming days, and this article will be updated "
                + "as they become known.\n"
                + "Readers can follow the topic to be told when there is news.";
    }

    private void blogs() {
        blogs.put(501, new Blog(501, "Kitchen Notes", 90));
        blogs.put(502, new Blog(502, "Trail Runner", 70));
        blogs.put(503, new Blog(503, "Retro Gamer", 85));
        blogs.put(504, new Blog(504, "Cat Diary", 99));
        blogs.put(505, new Blog(505, "Budget Traveller", 60));
        String[][] titles = {
                {"Five-minute miso soup", "Winter stew with root vegetables", "Baking bread without a mixer", "Knife care for beginners"},
                {"First snow run on the ridge", "Choosing winter trail shoes", "A hundred kilometres in a week", "Stretching after long runs"},
                {"Restoring an old console", "The best platformers of the 90s", "Cartridge collecting on a budget", "Speedrunning for fun"},
                {"The cat found the heater", "A new scratching post", "Vet visit day", "Sleeping in the laundry basket"},
                {"Hot springs under 5,000 yen", "Night buses compared", "Packing light for winter", "Cheap eats near the station"}};
        int b = 0;
        int minutes = 20;
        for (int blogId : blogs.keySet()) {
            for (int n = 0; n < 4; n++) {
                int id = 5000 + (b + 1) * 10 + n + 1;
                String title = titles[b][n];
                BlogArticle article = new BlogArticle(id, blogId, title,
                        "A new post on " + blogs.get(blogId).title + ": " + title + ".\n"
                                + "Thanks for reading, and see you in the next post.",
                        minutesAgo(minutes));
                blogArticles.add(article);
                blogArticleById.put(id, article);
                minutes += 97 + n * 31 + b * 17;
            }
            b++;
        }
        blogArticles.sort(Comparator.comparing((BlogArticle x) -> x.published).reversed());
    }

    private void stories() {
        stories.add(new Story(601, "digest", "Morning Briefing", "What you need to know this morning",
                minutesAgo(30), new int[]{1001, 1002, 1005, 1009}));
        stories.add(new Story(602, "olympic", "Winter Games Countdown", "Fifty days to go",
                minutesAgo(180), new int[]{1003, 1007, 1026}));
        stories.add(new Story(603, "digest", "Tech This Week", "Phones, chips and rockets",
                minutesAgo(400), new int[]{1004, 1009, 1027, 1042}));
    }

    private void campaigns() {
        Instant end = now.plus(30, ChronoUnit.DAYS);
        campaigns.add(new Campaign(701, "Year-end news quiz", "webview", null, end));
        campaigns.add(new Campaign(702, "Special: Winter Travel", "feature", 2004, end));
        campaigns.add(new Campaign(703, "Today's top story", "article", 1001, end));
    }

    private void notices() {
        notices.add(new Notice(801, "report", "flash", "Breaking: Diet opens session on budget",
                "The extraordinary session opened at noon.", minutesAgo(8), new int[]{1001}, new int[0], null));
        notices.add(new Notice(802, "info", "campaign", "Take the year-end news quiz",
                "Ten questions on the year's news.", minutesAgo(60), new int[0], new int[0], 701));
        notices.add(new Notice(803, "disaster", "snow", "Heavy snow warning",
                "A heavy snow warning is in force along the Sea of Japan coast.", minutesAgo(90),
                new int[]{1002}, new int[0], null));
        notices.add(new Notice(804, "regular", "morning", "Morning news",
                "The morning's main stories.", minutesAgo(240), new int[]{1001, 1005, 1009}, new int[0], null));
        notices.add(new Notice(805, "regular", "noon", "Noon news",
                "The main stories at noon.", minutesAgo(600), new int[]{1003, 1004, 1006}, new int[0], null));
        notices.add(new Notice(806, "regular", "night", "Evening news",
                "The day's main stories.", minutesAgo(900), new int[]{1011, 1012, 1016}, new int[0], null));
        notices.add(new Notice(807, "regular", "keyword", "New on Heavy Snow",
                "New articles on a keyword you follow.", minutesAgo(1000), new int[]{1002, 1016, 1039}, new int[0], null));
        notices.add(new Notice(808, "recommend_blog", "recommendBlogMorning", "Blogs for your morning",
                "Posts picked for you.", minutesAgo(300), new int[0], new int[]{5011, 5031, 5041, 5021, 5051, 5012}, null));
        notices.add(new Notice(809, "recommend_content", "feature", "Recommended: Winter Travel",
                "A special for the cold months.", minutesAgo(1100), new int[]{2004}, new int[0], null));
        notices.add(new Notice(810, "info", "notice", "About the app update",
                "The new version brings a weather tab and faster loading.", minutesAgo(1400), new int[0], new int[0], null));
        notices.add(new Notice(811, "regular", "hot_topic", "Hot topic",
                "The story everyone is talking about.", minutesAgo(1500), new int[]{1010, 1017}, new int[0], null));
        // The digests of the days before: /notification pages them five at a time, newest first.
        notices.add(new Notice(812, "regular", "night", "Evening news",
                "The day's main stories.", minutesAgo(1620), new int[]{1020, 1022, 1024}, new int[0], null));
        notices.add(new Notice(813, "regular", "noon", "Noon news",
                "The main stories at noon.", minutesAgo(1980), new int[]{1026, 1028, 1030}, new int[0], null));
        notices.add(new Notice(814, "regular", "morning", "Morning news",
                "The morning's main stories.", minutesAgo(2340), new int[]{1031, 1033, 1034}, new int[0], null));
        notices.add(new Notice(815, "regular", "night", "Evening news",
                "The day's main stories.", minutesAgo(3060), new int[]{1036, 1038, 1040}, new int[0], null));
        notices.add(new Notice(816, "regular", "noon", "Noon news",
                "The main stories at noon.", minutesAgo(3420), new int[]{1041, 1042}, new int[0], null));
        notices.add(new Notice(817, "regular", "morning", "Morning news",
                "The morning's main stories.", minutesAgo(3780), new int[]{1021, 1023, 1025}, new int[0], null));
        notices.sort(Comparator.comparing((Notice x) -> x.published).reversed());
    }

    private void weather() {
        areas.add(new Area("Hokkaido", List.of(
                new Prefecture("Hokkaido", List.of(
                        new Point(11000, "Sapporo", "Sapporo, Hokkaido", "さっぽろし", "Sapporo-shi", 43.0621, 141.3544, 0),
                        new Point(11001, "Hakodate", "Hakodate, Hokkaido", "はこだてし", "Hakodate-shi", 41.7687, 140.7288, 2))))));
        areas.add(new Area("Tohoku", List.of(
                new Prefecture("Miyagi", List.of(
                        new Point(41000, "Sendai", "Sendai, Miyagi", "せんだいし", "Sendai-shi", 38.2682, 140.8694, 5))))));
        areas.add(new Area("Kanto", List.of(
                new Prefecture("Tokyo", List.of(
                        new Point(131000, "Tokyo", "Chiyoda, Tokyo", "ちよだく", "Chiyoda-ku", 35.6940, 139.7536, 9),
                        new Point(131001, "Hachioji", "Hachioji, Tokyo", "はちおうじし", "Hachioji-shi", 35.6664, 139.3160, 7))),
                new Prefecture("Kanagawa", List.of(
                        new Point(141000, "Yokohama", "Yokohama, Kanagawa", "よこはまし", "Yokohama-shi", 35.4437, 139.6380, 10))))));
        areas.add(new Area("Kinki", List.of(
                new Prefecture("Osaka", List.of(
                        new Point(271000, "Osaka", "Osaka, Osaka", "おおさかし", "Osaka-shi", 34.6937, 135.5023, 10))),
                new Prefecture("Kyoto", List.of(
                        new Point(261000, "Kyoto", "Kyoto, Kyoto", "きょうとし", "Kyoto-shi", 35.0116, 135.7681, 8))))));
        areas.add(new Area("Kyushu and Okinawa", List.of(
                new Prefecture("Fukuoka", List.of(
                        new Point(401000, "Fukuoka", "Fukuoka, Fukuoka", "ふくおかし", "Fukuoka-shi", 33.5904, 130.4017, 11))),
                new Prefecture("Okinawa", List.of(
                        new Point(471000, "Naha", "Naha, Okinawa", "なはし", "Naha-shi", 26.2124, 127.6809, 19))))));
        for (Area area : areas) {
            for (Prefecture prefecture : area.prefectures) {
                for (Point point : prefecture.points) {
                    points.put(point.code, point);
                }
            }
        }
    }

    // ---------------------------------------------------------------- queries

    public Point nearestPoint(double latitude, double longitude) {
        Point best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Point p : points.values()) {
            double dLat = Math.toRadians(p.latitude - latitude);
            double dLon = Math.toRadians(p.longitude - longitude);
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(p.latitude))
                    * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            double distance = 2 * Math.asin(Math.min(1, Math.sqrt(h)));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p;
            }
        }
        return best;
    }

    public int topicOf(Article article) {
        Category category = categories.get(article.categoryId);
        return category == null ? 0 : category.topicId;
    }

    /** Articles (not features) of a topic, newest first; TOPIC_ALL gives every article. */
    public List<Article> newsOfTopic(int topicId) {
        List<Article> out = new ArrayList<>();
        for (Article a : articles) {
            if (!a.isFeature() && (topicId == TOPIC_ALL || topicOf(a) == topicId)) {
                out.add(a);
            }
        }
        return out;
    }

    public List<BlogArticle> articlesOfBlog(int blogId) {
        List<BlogArticle> out = new ArrayList<>();
        for (BlogArticle a : blogArticles) {
            if (a.blogId == blogId) out.add(a);
        }
        return out;
    }

    public static String datetime(Instant instant) {
        return ZonedDateTime.ofInstant(instant, ZONE).format(DATETIME);
    }

    public static String date(Instant instant) {
        return ZonedDateTime.ofInstant(instant, ZONE).format(DATE);
    }
}
