/*
 * Runs after the server answers a blog box unfollow request. It drops the blog's push notification
 * setting, unsubscribes from that topic and saves the remaining settings. It then clears the
 * follow flag on the blog and on its carousel cells, redraws the carousel and posts a
 * follow-change event. The settings list, the blog and the fragment's items are shared with the
 * caller and are changed in place.
 */
package com.linecorp.livedoornews.app.home.follow

import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.livedoornews.R
import app.event.EventBus
import app.event.FollowEvent
import app.article.outline.BlogsCarouselAdapter
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.BlogFollowDelete
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import timber.log.Timber

class BlogBoxFollowDeleteHandler(
    private val notificationSettings: MutableList<NotificationSetting>,
    private val blog: Blog,
    private val fragment: FollowKeywordFragment
) : Function1<BlogFollowDelete, Unit> {
    override fun invoke(result: BlogFollowDelete) {
        // A response counts as success only when it echoes a non-null, non-blank blogId. Anything
        // else, such as an empty id, goes to the log-only branch and changes no state.
        if (result.blogId != null && result.blogId.toString().isNotBlank()) {

            // look for the push topic of this blog
            var undoSetting: NotificationSetting? = null

            for (nSetting in notificationSettings) {
                // A topic is the key_push_topic_blog string followed by the blog id, so prefix P
                // and blogId 42 give P42. The loop stops at the first match, so only one setting
                // is removed.
                if (nSetting.topic == AppResources.getString(R.string.key_push_topic_blog) + "" + blog.blogId) {
                    undoSetting = nSetting
                    break
                }
            }
            undoSetting?.let {
                // The setting is removed before the save so the stored list no longer holds this
                // topic. The unsubscribe still runs when the fragment has no context, but the save
                // is skipped then.
                notificationSettings.remove(undoSetting)
                FirebaseMessaging.getInstance().unsubscribeFromTopic(undoSetting.topic)
                fragment.context?.let {
                    ArticleStore.saveNotificationSettings(
                        it, notificationSettings
                    )
                }
                Timber.d(
                    "update Notification Setting unsubscribeFromTopic : %s", undoSetting.topic
                )
            }

            blog.isFollow = false

            // Every cell with the same blogId is cleared, not just the first. The loop must finish
            // before updateItems, which redraws from the changed list.
            fragment.blogBoxItems.forEach {

                if (it is BlogsCarouselAdapter.BlogsCellItem) {
                    if (it.content.blogId == blog.blogId) {
                        it.content.isFollow = false
                    }
                }
            }

            fragment.blogBoxAdapter.updateItems(fragment.blogBoxItems)

            // Listeners get a new Blog object rather than the shared instance, and its isFollow is
            // set to true.
            EventBus.post(
                FollowEvent(
                    FollowEvent.Kind.CHANGED_FOLLOW,
                    Blog(blog.blogId, blog.title, blog.followFlag, isFollow = true)
                )
            )
        } else {
            //エラー処理
            Timber.d("update Follow Setting subscribeToTopic : %s", result.message)
        }
    }
}
