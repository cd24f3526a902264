/*
 * Success callback for removing a blog follow. For each list item whose blog id matches, it clears
 * the follow flag and removes the blog's push topic from the shared notification settings. It then
 * saves the settings, unsubscribes from the topic and posts a follow-changed event. After the
 * loop, the adapter is refreshed once.
 */
package com.linecorp.livedoornews.app.search.keywords

import app.event.EventBus
import app.event.FollowEvent
import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.BlogFollowDelete
import com.linecorp.livedoornews.data.Blogs
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import timber.log.Timber

internal class FollowDeleteHandler(
    private val activity: SearchKeywordsActivity,
    private val blog: Blog,
    private val list: MutableList<NotificationSetting>
) : (BlogFollowDelete) -> Unit {

    /**
     * Unlike the register path, activity.checkFirstFollow() is not called here.
     */
    override fun invoke(response: BlogFollowDelete) {
        // Only items whose content is Blogs are touched; all other item types are skipped.
        activity.items
            .map { it.content }
            .filterIsInstance<Blogs>()
            .filter { content -> content.blogId == blog.blogId }
            .forEach { content ->
                // フォロー登録フラグ更新
                content.followFlag = 0

                // 登録済みのトピックを削除
                var subscribedNotificationSetting: NotificationSetting? = null
                // The topic is the blog topic prefix string plus the blog id. Only the first
                // matching setting is kept, so a duplicate entry would stay in the list.
                list.forEach { item ->
                    if (subscribedNotificationSetting == null && item.topic == AppResources.getString(R.string.key_push_topic_blog) + blog.blogId) {
                        subscribedNotificationSetting = item
                    }
                }

                // When no setting matches, nothing is saved or unsubscribed, but the event below
                // is still posted.
                subscribedNotificationSetting?.let {
                    list.remove(it)
                    ArticleStore.saveNotificationSettings(activity, list)
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(it.topic)
                    Timber.d("update Notification Setting unsubscribeFromTopic : %s", it.topic)
                }

                // 通知
                EventBus.post(FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, blog))
            }

        // 表示更新
        activity.adapter.setItems(activity.items)
    }
}
