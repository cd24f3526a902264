/*
 * Predicate applied by updateTopicIds. It returns false for a notification setting whose topic
 * starts, case-sensitively, with the noon recommended-blog topic key from app resources, and true
 * otherwise, so the sequence filter drops it.
 */
package com.linecorp.livedoornews.utils;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.data.NotificationSetting;

import org.jetbrains.annotations.NotNull;

final class NotRecommendNoonIdFilter extends kotlin.jvm.internal.Lambda<Boolean> implements kotlin.jvm.functions.Function1<NotificationSetting, Boolean> {
    public static final NotRecommendNoonIdFilter INSTANCE = new NotRecommendNoonIdFilter();

    NotRecommendNoonIdFilter() {
        super(1);
    }

    @Override
    @NotNull
    public final Boolean invoke(@NotNull NotificationSetting it) {
        return !kotlin.text.StringsKt.startsWith(it.getTopic(), AppResources.INSTANCE.getString(R.string.key_push_topic_recommend_blog_noon), false);
    }
}
