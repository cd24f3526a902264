package app.home2

import timber.log.Timber
import android.view.View
import ads.common.AdPlacement.Place
import app.home.common.HomeAdapter
import app.home.common.HomeAdapter.AdvertisementCellItem
import app.home.common.HomeAdapter.ArticleItem
import app.home.common.HomeAdapter.BlankItem
import app.home.common.HomeAdapter.CellItem
import app.home.common.HomeAdapter.DigestStoriesItem
import app.home.common.HomeAdapter.FeatureItem
import app.home.common.HomeAdapter.HeadlineItem
import app.home.common.HomeAdapter.LoadingItem
import app.home.common.HomeAdapter.RankingCarouselItem
import app.home.common.HomeAdapter.SectionTitleItem
import app.home.common.HomeAdapter.TopicAdBlankItem
import app.home.common.HomeAdapter.TopicItem
import app.home.common.HomeAdapter.ViewType
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article.ArticleAdapter
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.recycler.cell.AdvertisementCellUI
import com.linecorp.livedoornews.data.ArticleDetailContent
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.ArticlesContentNew
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Campaign
import com.linecorp.livedoornews.data.CampaignContent
import com.linecorp.livedoornews.data.SocialRanking
import com.linecorp.livedoornews.data.SocialRankingContent
import com.linecorp.livedoornews.data.Stories
import com.linecorp.livedoornews.data.Story
import com.linecorp.livedoornews.data.loadStoryCache
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil

class HomeFragment {

    class SocialRankingHandler(private val fragment: HomeFragment, private val articles: List<Articles>, private val loadType: LoadType): (List<SocialRanking>) -> Unit {
        override fun invoke(socialRankingList: List<SocialRanking>) {
            // An empty ranking list becomes null, so the ranking section further down is skipped
            // rather than drawn empty.
            fragment.socialRanking =
                if (socialRankingList.isNotEmpty()) SocialRankingContent(socialRankingList) else null
            fragment.loadStoryCache { storyList ->
                fragment.stories = Stories(storyList)
                // Each call rebuilds the list from scratch, so items from an earlier load never
                // linger.
                fragment.items.clear()
                fragment.context?.let {
                    ArticleStore.loadNotInterested(it) { ids ->
                        ArticleUtils.setNotInterestedIds(ids)
                    }
                }
                if (fragment.stories.stories.isNotEmpty()) {
                    if (MainActivity.currentStoryTitle() == AppResources.getString(R.string.story_title_matome)) {
                        fragment.items.add(BlankItem())
                        fragment.items.add(SectionTitleItem(AppResources.getString(R.string.story_section_title_matome), R.drawable.ic_document))
                    }
                    // This is the same Stories object as fragment.stories, not a copy, so the sort
                    // or filter below also changes fragment.stories.
                    val filteredStories = fragment.stories
                    if (MainActivity.currentStoryCategory() == AppResources.getString(R.string.story_category_add_3)) {
                        // Newest first, then a stable sort by read state and new badge
                        filteredStories.stories = filteredStories.stories.sortedWith(Comparator { o1, o2 ->
                            compareValues(
                                DateUtils.parseDate(
                                    o2.updateSummeryDatetime ?: "",
                                    AppResources.getString(R.string.date_time_format)
                                ),
                                DateUtils.parseDate(
                                    o1.updateSummeryDatetime ?: "",
                                    AppResources.getString(R.string.date_time_format)
                                )
                            )
                        })
                        // sortedWith is stable, and false sorts before true. Unread stories come
                        // first, badged ones lead within each group, and the newest-first order
                        // above survives within ties.
                        filteredStories.stories = filteredStories.stories.sortedWith(
                            compareBy(HomeFragment.AlreadyReadKeySelector, HomeFragment.NewBadgeKeySelector)
                        )
                    } else {
                        // In every other category, any story whose type is not one of these four
                        // is dropped.
                        val types = listOf(
                            AppResources.getString(R.string.story_type_morning),
                            AppResources.getString(R.string.story_type_noon),
                            AppResources.getString(R.string.story_type_night),
                            AppResources.getString(R.string.story_type_olympic)
                        )
                        // Keep only the morning, noon, night and olympic stories
                        filteredStories.stories = filteredStories.stories.filter { it.type in types }
                    }
                    fragment.items.add(DigestStoriesItem(filteredStories, MainActivity.storyCellType()))
                    if (MainActivity.currentStoryTitle() == AppResources.getString(R.string.story_title_matome)) {
                        fragment.items.add(BlankItem())
                    }
                }
                val headlines = mutableListOf<ArticlesNew>()
                val topics = mutableListOf<ArticlesNew>()
                // One entry can carry both an article and a feature. Each has its own try, so a
                // failure on one still lets the other be added.
                for (articleHeader in articles) {
                    try {
                        articleHeader.article?.let {
                            // The check reads ArticleUtils.notInterestedIds as it stands at this
                            // moment. Entries with statusFlg false are also skipped.
                            if (!ArticleUtils.notInterestedIds.contains(it.id) && it.statusFlg) {
                                val article = HomeAdapter.convertArticles(articleHeader)
                                // Dispatch by cellType: headline, topic or feature. Any other
                                // value becomes a plain ArticleItem.
                                if (articleHeader.cellType != ViewType.HEADLINE.code) {
                                    if (articleHeader.cellType != ViewType.TOPIC.code) {
                                        if (articleHeader.cellType != ViewType.FEATURE.code) {
                                            fragment.items.add(ArticleItem(article))
                                        } else {
                                            article.debugType = AppResources.getString(R.string.debug_type_feature_all)
                                            fragment.items.add(FeatureItem(article))
                                        }
                                    } else {
                                        article.debugType = AppResources.getString(R.string.debug_type_topics)
                                        fragment.items.add(fragment.createTopicItemWrapper(article))
                                        topics.add(article)
                                    }
                                } else {
                                    article.debugType = AppResources.getString(R.string.debug_type_headline)
                                    fragment.items.add(HeadlineItem(article, MainActivity.headlineStyle(), MainActivity.headlineVariant()))
                                    headlines.add(article)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Timber.d("read error")
                    }
                    try {
                        articleHeader.feature?.let {
                            if (!ArticleUtils.notInterestedIds.contains(it.id) && it.statusFlg) {
                                val article = HomeAdapter.convertArticles(articleHeader)
                                if (articleHeader.cellType != ViewType.HEADLINE.code) {
                                    if (articleHeader.cellType != ViewType.TOPIC.code) {
                                        if (articleHeader.cellType != ViewType.FEATURE.code) {
                                            fragment.items.add(ArticleItem(article))
                                        } else {
                                            article.debugType = AppResources.getString(R.string.debug_type_feature_all)
                                            fragment.items.add(FeatureItem(article))
                                        }
                                    } else {
                                        article.debugType = AppResources.getString(R.string.debug_type_topics)
                                        fragment.items.add(fragment.createTopicItemWrapper(article))
                                        topics.add(article)
                                    }
                                } else {
                                    article.debugType = AppResources.getString(R.string.debug_type_headline)
                                    fragment.items.add(HeadlineItem(article, MainActivity.headlineStyle(), MainActivity.headlineVariant()))
                                    headlines.add(article)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Timber.d("read error")
                    }
                }
                // Only the headline and topic slots are filled; the other positional slots stay
                // null.
                fragment.setPendingArticlesContent(
                    ArticlesContentNew(null, null, null, headlines, null, topics, null, null, null)
                )
                // Rebuild the list, inserting ranking, loading and ad cells between the sections
                var topicAdInserted = false
                // contentIndex counts topics from 1, so the extra ad blank lands just before the
                // seventh topic, and only once.
                var contentIndex = 1
                val items = mutableListOf<CellItem>()
                for (item in fragment.items) {
                    // Headlines, story digests, section titles and blanks pass through unchanged,
                    // with no ad slots.
                    if (item !is HeadlineItem) {
                        if (item is TopicItem) {
                            if (contentIndex == 7) {
                                items.add(TopicAdBlankItem())
                            }
                            contentIndex++
                            items.add(item)
                            // Resetting the flag means the blank, ranking and loading group is
                            // added again at the first content item after every run of topics.
                            topicAdInserted = false
                        } else if (item !is DigestStoriesItem && item !is SectionTitleItem && item !is BlankItem) {
                            val networkAvailable = fragment.context?.let { NetworkUtil.isNetworkAvailable(it) } ?: false
                            if (!topicAdInserted) {
                                items.add(TopicAdBlankItem())
                                items.add(BlankItem())
                                fragment.socialRanking?.let {
                                    if (it.articles.isNotEmpty()) {
                                        items.add(SectionTitleItem(fragment.sectionTitle2))
                                        items.add(RankingCarouselItem(it))
                                    }
                                }
                                items.add(BlankItem())
                                // The loading cell is shown only for an EXECUTE load while the
                                // network is up.
                                if (loadType == LoadType.EXECUTE && networkAvailable) {
                                    items.add(LoadingItem())
                                }
                                topicAdInserted = true
                            }
                            // In that same case the article or feature item itself is left out; it
                            // is kept only for other load types or when offline.
                            if (loadType != LoadType.EXECUTE || !networkAvailable) {
                                for (ad in AdvertisementCellUI.getAdList()) {
                                    // ad.position is matched against the rebuilt list's current
                                    // size, so it counts every cell already added, including
                                    // blanks and titles. Only HOME placements apply.
                                    if (items.size == ad.position && ad.type == Place.HOME) {
                                        Timber.d("fetchFromCache AdvertisementCellItem add position: %s %s", ad.position, ad.type)
                                        items.add(AdvertisementCellItem())
                                    }
                                }
                                items.add(item)
                            }
                        } else {
                            items.add(item)
                        }
                    } else {
                        items.add(item)
                    }
                }
                // Swap in the rebuilt list before hiding the spinner, so the adapter never
                // receives the unfiltered items.
                fragment.items = items
                fragment.ui().loadingView().visibility = View.GONE
                fragment.adapter.updateItems(fragment.items)
            }
        }
    }

    /**
     * Copies alreadyRead from history onto stories with the same id. Stories not in history keep
     * their value, and the first matching history entry wins.
     */
    class StoryHistoryMerger(private val stories: Stories): (List<Story>) -> Unit {
        override fun invoke(history: List<Story>) {
            stories.stories.forEach { story ->
                history.find { it.id == story.id }?.let {
                    story.alreadyRead = it.alreadyRead
                }
            }
        }
    }

    /**
     * Newest first, because o2 is compared before o1. A missing datetime is parsed as an empty
     * string.
     */
    class StoryDateOrder: Comparator<Story> {
        override fun compare(o1: Story, o2: Story): Int {
            return compareValues(
                DateUtils.parseDate(o2.updateSummeryDatetime ?: "", AppResources.getString(R.string.date_time_format)),
                DateUtils.parseDate(o1.updateSummeryDatetime ?: "", AppResources.getString(R.string.date_time_format))
            )
        }
    }

    /**
     * Boolean keys sort false first, so unread stories come before read ones.
     */
    object AlreadyReadKeySelector: (Story) -> Comparable<*>? {
        override fun invoke(it: Story): Comparable<*>? {
            return it.alreadyRead
        }
    }

    /**
     * Negated, so stories with the new badge sort ahead of those without.
     */
    object NewBadgeKeySelector: (Story) -> Comparable<*>? {
        override fun invoke(it: Story): Comparable<*>? {
            return !it.newBadgeFlg
        }
    }

    /**
     * Stores the given ids as the not-interested ids used to filter articles.
     */
    object ReadIdsSaver: (List<Int>) -> Unit {
        override fun invoke(it: List<Int>) {
            ArticleUtils.setNotInterestedIds(it)
        }
    }

    /**
     * When the campaign loads, the page load starts from index 0.
     */
    class CampaignSuccessHandler(private val fragment: HomeFragment, private val loadType: LoadType, private val callback: () -> Unit): (CampaignContent) -> Unit {
        override fun invoke(it: CampaignContent) {
            fragment.setCampaignContent(it)
            fragment.loadPage(loadType, 0, callback)
        }
    }

    /**
     * On failure the campaign is cleared, and loading goes to the headlines instead of the page.
     */
    class CampaignErrorHandler(private val fragment: HomeFragment, private val loadType: LoadType, private val callback: () -> Unit): (FuelError) -> Unit {
        override fun invoke(it: FuelError) {
            Timber.d("HomeFragment httpGetCampaign fail : %s", it.exception.toString())
            fragment.setCampaignContent(null)
            fragment.loadHeadline(loadType, callback)
        }
    }

    /**
     * Both outcomes continue to loadArticleList with the same index. On failure campaign.articles
     * is left as it was.
     */
    class ArticleDetailResponseHandler(private val campaign: Campaign, private val fragment: HomeFragment, private val loadType: LoadType, private val index: Int, private val callback: () -> Unit): (Request, Response, Result<ArticleDetailContent, FuelError>) -> Unit {
        override fun invoke(request: Request, response: Response, result: Result<ArticleDetailContent, FuelError>) {
            result.success {
                campaign.articles = ArticleAdapter.toArticles(it.articleUnder)
                fragment.loadArticleList(loadType, index, callback)
            }
            result.failure {
                fragment.loadArticleList(loadType, index, callback)
            }
        }
    }
}
