/*
 * Success callback for registering a blog follow. For each matching Blogs item in the shared list,
 * it sets the follow flag and posts a follow-changed event. Unless a setting for the blog's push
 * topic already exists, it also adds and saves one and subscribes to that topic. After the loop,
 * the first-follow check runs and the adapter is refreshed.
 */
package com.linecorp.livedoornews.app.search.keywords

import app.event.FollowEvent
import app.event.EventBus
import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.BlogFollowRegister
import com.linecorp.livedoornews.data.Blogs
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import timber.log.Timber

internal class FollowRegisterHandler(
    private val activity: SearchKeywordsActivity,
    private val blog: Blog,
    private val list: MutableList<NotificationSetting>
) : (BlogFollowRegister) -> Unit {

    override fun invoke(response: BlogFollowRegister) {
        activity.items
            .map { it.content }
            .filterIsInstance<Blogs>()
            .filter { content -> content.blogId == blog.blogId }
            .forEach { content ->
                // フォロー登録フラグを更新
                content.followFlag = 1

                // 登録済みの通知トピックが存在するか確認して、ない場合は追加する
                var subscribedNotificationSetting: NotificationSetting? = null
                // The search stops at the first setting whose topic equals the prefix string plus
                // the blog id.
                list.forEach { item ->
                    if (subscribedNotificationSetting == null && item.topic == AppResources.getString(R.string.key_push_topic_blog) + blog.blogId) {
                        subscribedNotificationSetting = item
                    }
                }

                // This check stops a repeated registration from adding a duplicate setting. The
                // new setting is enabled and labelled with the blog title.
                if (subscribedNotificationSetting == null) {
                    val topic = AppResources.getString(R.string.key_push_topic_blog) + blog.blogId
                    val setting = NotificationSetting(topic, true, blog.title)
                    list.add(setting)
                    ArticleStore.saveNotificationSettings(activity, list)
                    FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    Timber.d("update Notification Setting subscribeToTopic : %s", topic)
                }

                // 通知
                EventBus.post(FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, blog))
            }

        // 表示更新
        activity.checkFirstFollow()
        // One refresh after the loop redraws every item whose flag changed.
        activity.adapter.setItems(activity.items)
    }
}
