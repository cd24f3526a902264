/*
 * A sequence predicate that keeps only notification settings whose topic starts with the
 * blog-topic key resource. ConfigActivity applies it first when it picks out the followed-blog
 * switches.
 */
package com.linecorp.livedoornews.app.config

import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources

object BlogTopicFilter : (NotificationSetting) -> Boolean {
    override fun invoke(notificationSetting: NotificationSetting): Boolean = accept(notificationSetting)

    private fun accept(notificationSetting: NotificationSetting): Boolean =
        notificationSetting.topic.startsWith(AppResources.getString(R.string.key_push_topic_blog))
}
