/*
 * Applies saved notification settings to Firebase Cloud Messaging topic subscriptions for
 * MainActivity. An empty settings list is first seeded with defaults, then the settings are copied
 * into the shared list field, and each topic is subscribed or unsubscribed according to its value
 * flag. Afterwards, missing keyword, recommended, hot-topic and recommended-blog settings are
 * appended, saved through ArticleStore and subscribed.
 */
package com.linecorp.livedoornews.app.main

import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import timber.log.Timber

/**
 * The activity serves only as the argument to ArticleStore.saveNotificationSettings. The list
 * receives the settings as they stand before any automatic additions.
 */
internal class TopicSubscriber(
    private val activity: MainActivity,
    private val list: MutableList<NotificationSetting>
) : (MutableList<NotificationSetting>) -> Unit {
    override fun invoke(subscription: MutableList<NotificationSetting>) {
        if (subscription.isEmpty()) {
            // An empty list is seeded with nine enabled settings and saved at once. These include
            // keyword, recommended and hot topic, so the later checks find those entries, while
            // the blog check still finds none.
            subscription.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_morning), true))
            subscription.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_noon), true))
            subscription.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_night), true))
            subscription.add(NotificationSetting(AppResources.getString(R.string.key_push_hot_topic), true))
            subscription.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_flash), true))
            subscription.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_disaster), true))
            subscription.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_infomation), true))
            subscription.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_keyword), true))
            subscription.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_recommended), true))
            ArticleStore.saveNotificationSettings(activity, subscription)
        }

        // Each flag is true when no setting has exactly that topic; matching here is by string
        // equality, unlike the substring checks in the filter objects.
        val keyword = subscription
            .find { it.topic == AppResources.getString(R.string.key_push_topic_keyword) } == null

        val recommend = subscription
            .find { it.topic == AppResources.getString(R.string.key_push_topic_recommended) } == null

        val hotTopic = subscription
            .find { it.topic == AppResources.getString(R.string.key_push_hot_topic) } == null

        // The flag is true only when all three blog topics are absent. If any one exists, the
        // missing others are not added.
        val newBlog = subscription
            .find { it.topic == AppResources.getString(R.string.key_push_topic_recommend_blog_morning) } == null
                && subscription.find { it.topic == AppResources.getString(R.string.key_push_topic_recommend_blog_noon) } == null
                && subscription.find { it.topic == AppResources.getString(R.string.key_push_topic_recommend_blog_night) } == null


        // This copy is taken before the automatic additions below, so entries appended later in
        // this call do not reach the list.
        list.addAll(subscription)

        // True subscribes and false unsubscribes, so a topic that is turned off is unsubscribed
        // again on each invocation.
        subscription.forEach {
            if (it.value) {
                FirebaseMessaging.getInstance().subscribeToTopic(it.topic)
                Timber.d("firebase subscribeToTopic : %s", it.topic)
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(it.topic)
                Timber.d("firebase unsubscribeFromTopic : %s", it.topic)
            }
        }


        // キーワード通知が存在しない場合は自動でONにする
        if (keyword) {
            subscription.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_keyword), true))
            // Each block saves on its own. When several blocks run, the last save holds all of the
            // additions.
            ArticleStore.saveNotificationSettings(activity, subscription)
            // Subscribed directly because the loop above has already run without this entry.
            FirebaseMessaging.getInstance().subscribeToTopic(AppResources.getString(R.string.key_push_topic_keyword))
            Timber.d("firebase subscribeToTopic : %s", AppResources.getString(R.string.key_push_topic_keyword))
        }

        // PUSH通知のおすすめが存在しない場合は自動でONにする
        if (recommend) {
            subscription.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_recommended), true))
            ArticleStore.saveNotificationSettings(activity, subscription)
            FirebaseMessaging.getInstance().subscribeToTopic(AppResources.getString(R.string.key_push_topic_recommended))
            Timber.d("firebase subscribeToTopic : %s", AppResources.getString(R.string.key_push_topic_recommended))
        }

        // 話題の記事が存在しない場合は自動でONにする
        if (hotTopic) {
            subscription.add(NotificationSetting(AppResources.getString(R.string.key_push_hot_topic), true))
            ArticleStore.saveNotificationSettings(activity, subscription)
            FirebaseMessaging.getInstance().subscribeToTopic(AppResources.getString(R.string.key_push_hot_topic))
            Timber.d("firebase subscribeToTopic : %s", AppResources.getString(R.string.key_push_hot_topic))
        }

        // おすすめBLOGが存在しない場合は自動でONにする
        if (newBlog) {
            // The three blog times are appended together and enabled. For example, an empty input
            // ends with twelve settings: nine defaults plus three blog entries.
            subscription.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_recommend_blog_morning), true))
            subscription.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_recommend_blog_noon), true))
            subscription.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_recommend_blog_night), true))
            ArticleStore.saveNotificationSettings(activity, subscription)
            FirebaseMessaging.getInstance().subscribeToTopic(AppResources.getString(R.string.key_push_topic_recommend_blog_morning))
            FirebaseMessaging.getInstance().subscribeToTopic(AppResources.getString(R.string.key_push_topic_recommend_blog_noon))
            FirebaseMessaging.getInstance().subscribeToTopic(AppResources.getString(R.string.key_push_topic_recommend_blog_night))
            Timber.d("firebase subscribeToTopic : %s", AppResources.getString(R.string.key_push_topic_recommend_blog_morning))
            Timber.d("firebase subscribeToTopic : %s", AppResources.getString(R.string.key_push_topic_recommend_blog_noon))
            Timber.d("firebase subscribeToTopic : %s", AppResources.getString(R.string.key_push_topic_recommend_blog_night))
        }
    }
}
