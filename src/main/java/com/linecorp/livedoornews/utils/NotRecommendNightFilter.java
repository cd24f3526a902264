/*
 * Sequence filter predicate used by getEnabledTopics. It rejects any notification setting whose
 * topic starts, case-sensitively, with the night recommended-blog topic key from app resources,
 * and passes every other setting through.
 */
package com.linecorp.livedoornews.utils;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.data.NotificationSetting;

import org.jetbrains.annotations.NotNull;

final class NotRecommendNightFilter extends kotlin.jvm.internal.Lambda<Boolean> implements kotlin.jvm.functions.Function1<NotificationSetting, Boolean> {
    public static final NotRecommendNightFilter INSTANCE = new NotRecommendNightFilter();

    NotRecommendNightFilter() {
        super(1);
    }

    @Override
    @NotNull
    public final Boolean invoke(@NotNull NotificationSetting it) {
        return !kotlin.text.StringsKt.startsWith(it.getTopic(), AppResources.INSTANCE.getString(R.string.key_push_topic_recommend_blog_night), false);
    }
}
