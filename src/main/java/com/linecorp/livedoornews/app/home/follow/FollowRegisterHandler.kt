/*
 * Runs after the server answers a follow request made from a home keyword carousel item. When no
 * push setting exists for the blog, it adds an enabled one, saves the list and subscribes to its
 * topic. It then sets the follow flag on the item's blog and the passed blog, posts a
 * follow-change event and logs an analytics tap with the item's position.
 */
package com.linecorp.livedoornews.app.home.follow

import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.livedoornews.R
import app.event.EventBus
import app.event.FollowEvent
import app.home.common.HomeAdapter
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.BlogFollowRegister
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.AnalyticsLogger.EventTracker
import timber.log.Timber

class FollowRegisterHandler(private val notificationSettings: MutableList<NotificationSetting>, private val item: HomeAdapter.KeywordCarouselItem, private val blog: Blog, private val position: Int, private val fragment: FollowKeywordFragment) : Function1<BlogFollowRegister, Unit> {
    override fun invoke(result: BlogFollowRegister) {

        // A non-null, non-blank blogId in the response is the success test. Any other response
        // only logs its message.
        if (result.blogId != null && result.blogId.toString().isNotBlank()) {

            // look for an existing push topic for this blog
            var findSetting: NotificationSetting? = null

            // Takes the first setting whose topic is this blog's topic. Finding one means no
            // second setting or subscription is added.
            for (nSetting in notificationSettings) {
                if (nSetting.topic == AppResources.getString(R.string.key_push_topic_blog) + "" + blog.blogId) {
                    findSetting = nSetting
                    break
                }

            }
            if (findSetting == null) {
                // This topic is built from the item's blog id, while the lookup above uses
                // blog.blogId. With prefix P and id 42 it is P42, and with no item blog it ends in
                // the text null.
                val topic =
                    AppResources.getString(R.string.key_push_topic_blog) + "" + item.content.blog?.blogId
                val newSetting = NotificationSetting(
                    topic,
                    true,
                    item.content.blog?.title ?: ""
                )
                // The setting is added and saved only when the item has a blog, and the save also
                // needs a fragment context.
                item.content.blog?.let {
                    notificationSettings.add(newSetting)
                    fragment.context?.let { context ->
                        ArticleStore.saveNotificationSettings(
                            context,
                            notificationSettings
                        )
                    }
                }

                // The subscription runs whenever no setting was found, even if the add above was
                // skipped.
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                Timber.d("update Notification Setting subscribeToTopic : %s", topic)
            }

            // Both objects are flagged, since the item's blog and the blog parameter may be
            // different instances.
            item.content.blog?.isFollow = true
            blog.isFollow = true
            // Listeners receive a new Blog object with isFollow set to false, not the shared blog.
            EventBus.post(
                FollowEvent(
                    FollowEvent.Kind.CHANGED_FOLLOW,
                    Blog(blog.blogId, blog.title, blog.followFlag, isFollow = false)
                )
            )

            EventTracker.tapUnfollowBloger(
                position,
                blog.blogId,
                blog.title
            )
        } else {
            //エラー処理
            Timber.d("update Follow Setting subscribeToTopic : %s", result.message)
        }
    }
}
