/*
 * A sequence predicate that rejects settings whose topic starts with the night recommended-blog
 * key. It is applied after BlogTopicFilter, so ConfigActivity's followed-blog section leaves that
 * topic to the recommended-blog section.
 */
package com.linecorp.livedoornews.app.config

import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources

object NightRecommendBlogFilter : (NotificationSetting) -> Boolean {
    override fun invoke(notificationSetting: NotificationSetting): Boolean = accept(notificationSetting)

    private fun accept(notificationSetting: NotificationSetting): Boolean =
        !notificationSetting.topic.startsWith(AppResources.getString(R.string.key_push_topic_recommend_blog_night))
}
