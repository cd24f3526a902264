/*
 * Runs after the server answers an unfollow request made from a home keyword carousel item. It
 * removes the matching push setting, unsubscribes from its topic and saves the list. It then
 * clears the follow flag on both the item's blog and the passed blog, posts a follow-change event
 * and records an analytics tap at the item's position.
 */
package com.linecorp.livedoornews.app.home.follow

import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.livedoornews.R
import app.event.EventBus
import app.event.FollowEvent
import app.home.common.HomeAdapter
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.BlogFollowDelete
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.AnalyticsLogger.EventTracker
import timber.log.Timber

class FollowDeleteHandler(private val notificationSettings: MutableList<NotificationSetting>, private val item: HomeAdapter.KeywordCarouselItem, private val blog: Blog, private val position: Int, private val fragment: FollowKeywordFragment) : Function1<BlogFollowDelete, Unit> {
    override fun invoke(result: BlogFollowDelete) {
        // Only a non-null, non-blank blogId in the response counts as success. Otherwise the
        // message is logged and no state changes.
        if (result.blogId != null && result.blogId.toString().isNotBlank()) {

            // look for the push topic of this blog
            var undoSetting: NotificationSetting? = null

            for (nSetting in notificationSettings) {
                // The lookup uses the item's blog id, not the blog parameter. If the item has no
                // blog, the compared string ends in the text null.
                if (nSetting.topic == AppResources.getString(R.string.key_push_topic_blog) + "" + item.content.blog?.blogId) {
                    undoSetting = nSetting
                    break
                }

            }
            undoSetting?.let {
                // Only the first matching setting is removed. The unsubscribe happens whether or
                // not the fragment has a context, but the save needs one.
                notificationSettings.remove(undoSetting)
                FirebaseMessaging.getInstance().unsubscribeFromTopic(undoSetting.topic)
                fragment.context?.let {
                    ArticleStore.saveNotificationSettings(
                        it,
                        notificationSettings
                    )
                }
                Timber.d(
                    "update Notification Setting unsubscribeFromTopic : %s",
                    undoSetting.topic
                )
            }
            // Both objects are cleared, because the item's blog and the blog parameter may be
            // separate instances.
            item.content.blog?.isFollow = false
            blog.isFollow = false
            EventBus.post(
                FollowEvent(
                    FollowEvent.Kind.CHANGED_FOLLOW,
                    Blog(blog.blogId, blog.title, blog.followFlag, isFollow = true)
                )
            )

            // Position, id and title go to the analytics event after the state change.
            EventTracker.tapFollowBlog(position, blog.blogId, blog.title)
        } else {
            //エラー処理
            Timber.d("update Follow Setting subscribeToTopic : %s", result.message)
        }
    }
}
