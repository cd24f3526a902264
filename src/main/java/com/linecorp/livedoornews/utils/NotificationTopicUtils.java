/*
 * Derives push topic lists from the notification settings held by ArticleStore. getEnabledTopics
 * and updateTopicIds each reload those settings into the static settings field, narrow them
 * through chained lazy sequence filters that drop the morning, noon and night recommended-blog
 * topics, and then walk the materialized list. updateTopicIds refills the shared topicIds list in
 * place, and getTopicIds hands out that same list, so its contents reflect the latest update.
 */
package com.linecorp.livedoornews.utils;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.main.BlogTopicFilter;
import com.linecorp.livedoornews.data.NotificationSetting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class NotificationTopicUtils {
    @NotNull
    public static final NotificationTopicUtils INSTANCE = new NotificationTopicUtils();
    @NotNull
    private static List<NotificationSetting> settings = new ArrayList();
    @NotNull
    private static List<Integer> topicIds = new ArrayList();

    private NotificationTopicUtils() {
    }

    @NotNull
    public static List<String> getEnabledTopics() {
        List<String> topics = new ArrayList();
        // The assignment inside asSequence replaces the static settings with a fresh read. Only
        // settings whose value is true are kept below.
        Iterator iterator = kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.filter(kotlin.sequences.SequencesKt.filter(kotlin.sequences.SequencesKt.filter(kotlin.sequences.SequencesKt.filter(kotlin.collections.CollectionsKt.asSequence(settings = ArticleStore.INSTANCE.getNotificationSettings()), BlogTopicFilter.INSTANCE), NotRecommendMorningFilter.INSTANCE), NotRecommendNoonFilter.INSTANCE), NotRecommendNightFilter.INSTANCE)).iterator();

        while (iterator.hasNext()) {
            NotificationSetting setting = (NotificationSetting) iterator.next();
            if (setting.getValue()) {
                topics.add(setting.getTopic());
            }
        }

        return topics;
    }

    @NotNull
    public static List<String> getAllTopics() {
        return getEnabledTopics();
    }

    public static void updateTopicIds(boolean all) {
        topicIds.clear();
        Iterator iterator = kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.filter(kotlin.sequences.SequencesKt.filter(kotlin.sequences.SequencesKt.filter(kotlin.sequences.SequencesKt.filter(kotlin.collections.CollectionsKt.asSequence(settings = ArticleStore.INSTANCE.getNotificationSettings()), BlogTopicIdFilter.INSTANCE), NotRecommendMorningIdFilter.INSTANCE), NotRecommendNoonIdFilter.INSTANCE), NotRecommendNightIdFilter.INSTANCE)).iterator();

        while (true) {
            NotificationSetting setting;
            String prefix;
            int id;
            // The do-while skips enabled settings unless all is true. So all=false collects the
            // ids of disabled blog topics, and all=true collects every one.
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                setting = (NotificationSetting) iterator.next();
                prefix = AppResources.INSTANCE.getString(R.string.key_push_topic_blog);
                // Every occurrence of the blog prefix is removed before parseInt, so the prefix
                // followed by 123 yields 123. A non-numeric remainder throws
                // NumberFormatException, even for a setting that is then skipped.
                id = Integer.parseInt(kotlin.text.StringsKt.replace(setting.getTopic(), prefix, "", false));
            } while (setting.getValue() && !all);

            topicIds.add(id);
        }
    }

    @NotNull
    public static List<Integer> getTopicIds() {
        return topicIds;
    }
}
