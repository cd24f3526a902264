/*
 * Single-argument Kotlin function object for use as a sequence filter. It yields true only when a
 * notification setting's topic starts, case-sensitively, with the blog topic key string read from
 * app resources.
 */
package com.linecorp.livedoornews.utils;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.data.NotificationSetting;

import org.jetbrains.annotations.NotNull;

final class BlogTopicFilter extends kotlin.jvm.internal.Lambda<Boolean> implements kotlin.jvm.functions.Function1<NotificationSetting, Boolean> {
    public static final BlogTopicFilter INSTANCE = new BlogTopicFilter();

    BlogTopicFilter() {
        super(1);
    }

    @Override
    @NotNull
    public final Boolean invoke(@NotNull NotificationSetting it) {
        return kotlin.text.StringsKt.startsWith(it.getTopic(), AppResources.INSTANCE.getString(R.string.key_push_topic_blog), false);
    }
}
