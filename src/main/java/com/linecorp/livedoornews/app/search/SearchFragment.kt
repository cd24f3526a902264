package com.linecorp.livedoornews.app.search

import androidx.fragment.app.Fragment
import app.article.outline.BlogsCarouselAdapter
import app.event.EventBus
import app.event.FollowEvent
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.BlogFollowDelete
import com.linecorp.livedoornews.data.BlogFollowRegister
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.data.KeywordAndBlogArticleContent
import com.linecorp.livedoornews.data.KeywordItems
import com.linecorp.livedoornews.data.KeywordsAndBlogsContent
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.data.RankingBlogs
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.ArticleStore as ApiCache
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils
import timber.log.Timber

class SearchFragment : Fragment() {

    internal class RankingBlogsSuccess(private val fragment: SearchFragment): (RankingBlogs)->Unit {
        override fun invoke(blogItems: RankingBlogs) {
            fragment.blogs = blogItems.blogs
            val context = fragment.context
            // The fragment may be detached when the response arrives. The cache write is then
            // skipped, but the in-memory list and the view are still updated.
            if (context != null) {
                ApiCache.saveRankingBlogs(blogItems.blogs, context)
            }
            fragment.refreshView()
        }
    }

    internal class RankingBlogsError(private val fragment: SearchFragment): (FuelError)->Unit {
        override fun invoke(err: FuelError) {
            fragment.showError(err)
        }
    }

    internal class KeywordItemsSuccess(private val fragment: SearchFragment): (KeywordItems)->Unit {
        override fun invoke(keywords: KeywordItems) {
            fragment.keywords = keywords.keywords
            val context = fragment.context
            if (context != null) {
                ApiCache.saveTopicKeywords(keywords.keywords, context)
            }
            fragment.updateKeywordList()
        }
    }

    internal class KeywordItemsError(private val fragment: SearchFragment): (FuelError)->Unit {
        override fun invoke(err: FuelError) {
            fragment.showError(err)
        }
    }

    /**
     * kwds is appended only when the response has contents; an empty response shows the empty
     * state instead.
     */
    internal class KeywordsBlogsSuccess(private val fragment: SearchFragment,
                                        private val kwds: List<Keyword>?): (KeywordsAndBlogsContent)->Unit {
        override fun invoke(followBlogs: KeywordsAndBlogsContent) {
            fragment.storeKeywordsBlogs(followBlogs)

            val context = fragment.context
            if (context != null) {
                ApiCache.saveKeywordAndBlogIconFollowed(followBlogs, context)
            }

            fragment.applyKeywordsBlogs(followBlogs)

            if (followBlogs.contents.isEmpty()) {
                fragment.showEmptyState()
            } else {
                fragment.appendKeywords(kwds)
            }
        }
    }

    internal class KeywordsBlogsError(private val fragment: SearchFragment): (FuelError)->Unit {
        override fun invoke(err: FuelError) {
            fragment.showError(err)
        }
    }

    internal class KeywordArticlesSuccess(private val fragment: SearchFragment): (KeywordAndBlogArticleContent)->Unit {
        override fun invoke(keywordContentArticles: KeywordAndBlogArticleContent) {
            // Computed from the previous page's offsets before this page's offsets overwrite them
            // below. With no earlier page both are null or zero, so the response replaces the list
            // instead of extending it.
            val isRefresh = (fragment.blogOffset ?: 0) <= 0 && (fragment.keywordOffset ?: 0) <= 0
            // Appended pages keep only contents that match the current keyword and are never
            // cached. If currentContent is null they are dropped.
            if (!isRefresh && fragment.isAppending()) {
                for (content in keywordContentArticles.contents) {
                    if (fragment.matchesKeyword(content)) {
                        fragment.currentContent?.contents?.add(content)
                    }
                }
            } else {
                // Only a first page replaces the shown content and is written to the cache.
                fragment.applyKeywordArticles(keywordContentArticles)
                val context = fragment.context
                if (context != null) {
                    ApiCache.saveKeywordAndBlogArticles(keywordContentArticles, context)
                }
            }
            // A null offset from the server means that source has no next page, which marks it as
            // ended below.
            fragment.blogOffset = keywordContentArticles.blogOffset
            fragment.keywordOffset = keywordContentArticles.keywordOffset

            //次ページに進めない時は読み込み完了
            if (fragment.keywordOffset == null) {
                fragment.keywordEnded = true
            }
            if (fragment.blogOffset == null) {
                fragment.blogEnded = true
            }

            fragment.refreshView()
        }
    }

    internal class KeywordArticlesError(private val fragment: SearchFragment): (FuelError)->Unit {
        override fun invoke(err: FuelError) {
            fragment.showError(err)
        }
    }

    internal class FollowDeleteCallback(private val list: MutableList<NotificationSetting>,
                                        private val item: BlogsCarouselAdapter.BlogsCellItem,
                                        private val blog: Blog,
                                        private val fragment: SearchFragment): (Request, Response, Result<BlogFollowDelete, FuelError>)->Unit {
        override fun invoke(request: Request, response: Response, result: Result<BlogFollowDelete, FuelError>) {
            result.success { content ->
                val blogId = content.blogId
                // A response without a usable blog id counts as not done. Follow flags and
                // notification topics stay as they are, and only the message is logged.
                if (blogId != null && !blogId.toString().isBlank()) {
                    // Finds the saved setting whose topic name contains this blog id, as built
                    // when following.
                    var setting = list.find { element -> element.topic.contains(item.content.blogId.toString()) }
                    if (setting != null) {
                        // The setting is removed and its topic unsubscribed together, so the saved
                        // list matches the subscriptions.
                        list.remove(setting)
                        val fMessaging = FirebaseMessaging.getInstance()
                        fMessaging.unsubscribeFromTopic(setting.topic)
                        val context = fragment.context
                        if (context != null) {
                            ApiCache.saveNotificationSettings(context, list)
                        }
                        Timber.d("update Notification Setting unsubscribeFromTopic : %s", setting.topic)
                    }
                    item.content.follow = false
                    blog.follow = false
                    val followEvent = FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, Blog(blog.blogId, blog.title, blog.followFlag, null, true))
                    fragment.updateFollowState(true)
                    EventBus.post(followEvent)

                    AnalyticsLogger.EventTracker.tapUnfollowDefault(blog.blogId, blog.title)

                } else {
                    Timber.d("update Follow Setting subscribeToTopic : %s", content.message)
                }
            }
            // Failures are only printed, so the follow flag and the view keep their old state.
            result.failure { error -> error.printStackTrace() }
        }
    }

    internal class FollowRegisterCallback(private val list: MutableList<NotificationSetting>,
                                          private val item: BlogsCarouselAdapter.BlogsCellItem,
                                          private val blog: Blog,
                                          private val fragment: SearchFragment): (Request, Response, Result<BlogFollowRegister, FuelError>)->Unit {
        override fun invoke(request: Request, response: Response, result: Result<BlogFollowRegister, FuelError>) {
            result.success { content ->
                val blogId = content.blogId
                if (blogId != null && !blogId.toString().isBlank()) {
                    var setting = list.find { element -> element.topic.contains(blog.blogId.toString()) }
                    // Subscribes only when no setting exists yet, so following again adds no
                    // duplicate entry.
                    if (setting == null) {
                        // 通知フラグがtrueの状態で登録
                        val topicName = AppResources.getString(R.string.key_push_topic_blog) + item.content.blogId
                        // Without a blog title no setting is saved, yet the topic is still
                        // subscribed below.
                        setting = item.content.blogTitle?.let { NotificationSetting(topicName, true, it) }
                        if (setting != null) {
                            list.add(setting)
                            val context = fragment.context
                            if (context != null) {
                                ApiCache.saveNotificationSettings(context, list)
                            }
                        }
                        FirebaseMessaging.getInstance().subscribeToTopic(topicName)
                        Timber.d("update Notification Setting subscribeToTopic : %s", topicName)
                    }
                    item.content.follow = true
                    blog.follow = true
                    val followEvent = FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, Blog(blog.blogId, blog.title, blog.followFlag, null, false))
                    fragment.updateFollowState(true)
                    EventBus.post(followEvent)
                    fragment.refreshBlogList()

                    AnalyticsLogger.EventTracker.tapFollowDefault(blog.blogId, blog.title)
                } else {
                    Timber.d("update Follow Setting subscribeToTopic : %s", content.message)
                }
            }
            // Failures are only printed, so the follow flag and the view keep their old state.
            result.failure { error -> error.printStackTrace() }
        }
    }

    /**
     * Both consumers do the same thing: pass the ids to ArticleUtils as the not-interested ids.
     */
    internal object ListIdConsumer: (List<Int>)->Unit {
        override fun invoke(ids: List<Int>) {
            ArticleUtils.setNotInterestedIds(ids)
        }
    }

    internal object ListIdConsumerAlt: (List<Int>)->Unit {
        override fun invoke(ids: List<Int>) {
            ArticleUtils.setNotInterestedIds(ids)
        }
    }
}
