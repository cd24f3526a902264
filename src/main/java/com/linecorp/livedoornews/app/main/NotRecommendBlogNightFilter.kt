/*
 * Predicate that is true unless a setting's topic contains the night recommended-blog key, so
 * filter keeps every setting except those.
 */
package com.linecorp.livedoornews.app.main

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.utils.AppResources

internal object NotRecommendBlogNightFilter :
    (NotificationSetting) -> Boolean {
    override fun invoke(it: NotificationSetting): Boolean {
        return !it.topic.contains(
            AppResources.getString(R.string.key_push_topic_recommend_blog_night)
        )
    }
}
