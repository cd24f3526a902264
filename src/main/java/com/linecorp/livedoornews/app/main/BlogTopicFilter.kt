/*
 * Predicate over a notification setting that is true when its topic contains the blog push-topic
 * key from string resources as a substring.
 */
package com.linecorp.livedoornews.app.main

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.utils.AppResources

internal object BlogTopicFilter :
    (NotificationSetting) -> Boolean {
    override fun invoke(it: NotificationSetting): Boolean {
        return it.topic.contains(
            AppResources.getString(R.string.key_push_topic_blog)
        )
    }
}
