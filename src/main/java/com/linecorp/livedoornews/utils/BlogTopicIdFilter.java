/*
 * Keeps notification settings whose topic starts, case-sensitively, with the blog topic key from
 * app resources. updateTopicIds applies it first, so that the text after that prefix can then be
 * parsed as an integer id.
 */
package com.linecorp.livedoornews.utils;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.data.NotificationSetting;

import org.jetbrains.annotations.NotNull;

final class BlogTopicIdFilter extends kotlin.jvm.internal.Lambda<Boolean> implements kotlin.jvm.functions.Function1<NotificationSetting, Boolean> {
    public static final BlogTopicIdFilter INSTANCE = new BlogTopicIdFilter();

    BlogTopicIdFilter() {
        super(1);
    }

    @Override
    @NotNull
    public final Boolean invoke(@NotNull NotificationSetting it) {
        return kotlin.text.StringsKt.startsWith(it.getTopic(), AppResources.INSTANCE.getString(R.string.key_push_topic_blog), false);
    }
}
