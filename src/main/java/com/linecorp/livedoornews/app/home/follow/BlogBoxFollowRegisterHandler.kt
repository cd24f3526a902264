/*
 * Runs after the server answers a blog box follow request. If no push setting exists for the blog
 * yet, it adds one, saves the list and subscribes to the blog's topic. It then sets the follow
 * flag on the blog and on its carousel cells, redraws the carousel and posts a follow-change
 * event. The settings list, the blog and the fragment's items are shared with the caller and are
 * changed in place.
 */
package com.linecorp.livedoornews.app.home.follow

import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.livedoornews.R
import app.event.EventBus
import app.event.FollowEvent
import app.article.outline.BlogsCarouselAdapter
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.BlogFollowRegister
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import timber.log.Timber

class BlogBoxFollowRegisterHandler(private val notificationSettings: MutableList<NotificationSetting>,
                                   private val blog: Blog,
                                   private val fragment: FollowKeywordFragment) : Function1<BlogFollowRegister, Unit> {
    override fun invoke(result: BlogFollowRegister) {

        // Success needs a non-null, non-blank blogId in the response. A blank or missing id only
        // logs the message and leaves the settings and flags untouched.
        if (result.blogId != null && result.blogId.toString().isNotBlank()) {

            // look for an existing push topic for this blog
            var findSetting: NotificationSetting? = null

            // Takes the first setting whose topic equals this blog's topic. An existing one blocks a
            // duplicate setting and subscription.
            for (nSetting in notificationSettings) {
                if (nSetting.topic == AppResources.getString(R.string.key_push_topic_blog) + "" + blog.blogId) {
                    findSetting = nSetting
                    break
                }

            }
            if (findSetting == null) {
                // The topic is the key_push_topic_blog string followed by blogId, so prefix P and
                // blogId 42 give P42, the same key the lookup above compares against.
                val topic =
                    AppResources.getString(R.string.key_push_topic_blog) + "" + blog.blogId
                // The new setting starts enabled, with the blog's title as its label.
                val newSetting = NotificationSetting(
                    topic, true, blog.title
                )
                blog?.let {
                    // The setting is appended before the save so the stored list contains it.
                    // Without a fragment context, the list changes in memory only.
                    notificationSettings.add(newSetting)
                    fragment.context?.let { context ->
                        ArticleStore.saveNotificationSettings(
                            context, notificationSettings
                        )
                    }
                }

                // The subscription is made even when the save was skipped, but only when no
                // setting for this topic existed before.
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                Timber.d("update Notification Setting subscribeToTopic : %s", topic)
            }

            blog.isFollow = true

            // Every carousel cell with this blogId is marked as followed. updateItems then redraws
            // from the same list.
            fragment.blogBoxItems.forEach {

                if (it is BlogsCarouselAdapter.BlogsCellItem) {
                    if (it.content.blogId == blog.blogId) {
                        it.content.isFollow = true
                    }
                }
            }

            fragment.blogBoxAdapter.updateItems(fragment.blogBoxItems)

            // The event carries a new Blog copy rather than the shared instance, with isFollow set
            // to false.
            EventBus.post(
                FollowEvent(
                    FollowEvent.Kind.CHANGED_FOLLOW, Blog(
                        blog.blogId, blog.title, blog.followFlag, isFollow = false
                    )
                )
            )

        } else {
            //エラー処理
            Timber.d("update Follow Setting subscribeToTopic : %s", result.message)
        }
    }
}
