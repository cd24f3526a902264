package com.linecorp.livedoornews.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.data.LocationData;
import com.linecorp.livedoornews.data.NotificationSetting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

object AnalyticsLogger {
    //  Event Name
    private const val EVENT_NAME_SESSION_STATUS = "session_user_status"

    //  Bundle Key
    private const val BUNDLE_KEY_PLATFORM = "platform"
    private const val BUNDLE_KEY_LAUNCH_DATE = "launch_date"
    private const val BUNDLE_KEY_TIMESTAMP = "timestamp"
    private const val BUNDLE_KEY_USER_ID = "user_id"
    private const val BUNDLE_KEY_WEATHER_STATE = "weather_state"
    private const val BUNDLE_KEY_IS_SET_WEATHER = "is_set_weather"
    private const val BUNDLE_KEY_IS_TURN_ON_APP_PUSH = "is_launch_push_notification"
    private const val BUNDLE_KEY_IS_EDIT_TABS = "is_edit_tabs"
    private const val BUNDLE_KEY_IS_REGISTER_MORNING = "is_register_morning"
    private const val BUNDLE_KEY_IS_REGISTER_NOON = "is_register_noon"
    private const val BUNDLE_KEY_IS_REGISTER_NIGHT = "is_register_night"
    private const val BUNDLE_KEY_IS_HOT_TOPIC = "is_register_hot_topic"
    private const val BUNDLE_KEY_IS_REGISTER_REPORT = "is_register_report"
    private const val BUNDLE_KEY_IS_REGISTER_DISASTER = "is_register_disaster"
    private const val BUNDLE_KEY_IS_REGISTER_INFORMATION = "is_register_info"
    private const val BUNDLE_KEY_IS_REGISTER_RECOMMEND = "is_register_recommend"
    private const val BUNDLE_KEY_FOLLOW_BLOG_COUNT = "follow_blog_count"

    fun setCollectionEnabled(enabled: Boolean) {
        analytics.setAnalyticsCollectionEnabled(enabled)
    }

    /**
     * Must be set by init before any other call here, or the first access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var analytics: FirebaseAnalytics

    fun init(ctx: Context) {
        analytics = FirebaseAnalytics.getInstance(ctx)
    }

    fun setUserId(userId: String) {
        // Double quotes are stripped, so an id passed as "\"abc\"" is stored as "abc".
        analytics.setUserId(userId.replace("\"", ""))
    }

    /**
     * Every parameter is stored as a String, so booleans and numbers reach the event as text such
     * as "true" or "12".
     */
    private class EventBuilder(name: String) {
        private val eventName: String = name
        private val bundle: Bundle = Bundle()

        fun getName(): String = eventName
        fun getBundle(): Bundle = bundle

        fun put(key: String, value: String): EventBuilder {
            bundle.putString(key, value)
            return this
        }
    }

    private fun dispatchEvent(event: EventBuilder) {
        analytics.logEvent(event.getName(), event.getBundle())
    }

    object SessionStatusTracker {
        /**
         *  アプリ起動
         *
         */
        fun logSessionStatus(
            userId: String,
            launchDate: Date,
            locationData: LocationData?,
            isTurnOnAppPush: Boolean,
            isEditTabs: Boolean,
            notificationSettings: List<NotificationSetting>,
            followBlogCount: Int?
        ) {
            // The formatter is built on each call rather than shared, and Locale.JAPAN keeps the
            // date text the same whatever the device locale is.
            val sdf = SimpleDateFormat(
                AppResources.getString(R.string.date_time_format_day),
                Locale.JAPAN
            )
            val launchDateStr = sdf.format(launchDate)

            val event = EventBuilder(EVENT_NAME_SESSION_STATUS)

            event.put(BUNDLE_KEY_LAUNCH_DATE, launchDateStr)
            // Epoch milliseconds as text, e.g. "1700000000000".
            event.put(BUNDLE_KEY_TIMESTAMP, launchDate.time.toString())
            event.put(BUNDLE_KEY_USER_ID, userId)
            event.put(BUNDLE_KEY_PLATFORM, "Android")
            // Falls back to "not_set_weather" when either locationData or its prefecture is null.
            event.put(BUNDLE_KEY_WEATHER_STATE, locationData?.prefecture ?: "not_set_weather")
            // This is "true" only when a prefecture is present, matching the fallback above.
            event.put(BUNDLE_KEY_IS_SET_WEATHER, (locationData?.prefecture != null).toString())
            event.put(BUNDLE_KEY_IS_TURN_ON_APP_PUSH, isTurnOnAppPush.toString())
            event.put(BUNDLE_KEY_IS_EDIT_TABS, isEditTabs.toString())
            // A topic missing from the list, or a null value, is reported as "false". If a topic
            // appears twice, the first match wins.
            event.put(BUNDLE_KEY_IS_REGISTER_MORNING, (notificationSettings.find { it.topic == AppResources.getString(R.string.key_push_topic_morning) }?.value ?: false).toString())
            event.put(BUNDLE_KEY_IS_REGISTER_NOON, (notificationSettings.find { it.topic == AppResources.getString(R.string.key_push_topic_noon) }?.value ?: false).toString())
            event.put(BUNDLE_KEY_IS_REGISTER_NIGHT, (notificationSettings.find { it.topic == AppResources.getString(R.string.key_push_topic_night) }?.value ?: false).toString())
            event.put(BUNDLE_KEY_IS_HOT_TOPIC, (notificationSettings.find { it.topic == AppResources.getString(R.string.key_push_hot_topic) }?.value ?: false).toString())
            event.put(BUNDLE_KEY_IS_REGISTER_REPORT, (notificationSettings.find { it.topic == AppResources.getString(R.string.key_push_topic_flash) }?.value ?: false).toString())
            event.put(BUNDLE_KEY_IS_REGISTER_DISASTER, (notificationSettings.find { it.topic == AppResources.getString(R.string.key_push_topic_disaster) }?.value ?: false).toString())
            event.put(BUNDLE_KEY_IS_REGISTER_INFORMATION, (notificationSettings.find { it.topic == AppResources.getString(R.string.key_push_topic_infomation) }?.value ?: false).toString())
            event.put(BUNDLE_KEY_IS_REGISTER_RECOMMEND, (notificationSettings.find { it.topic == AppResources.getString(R.string.key_push_topic_recommended) }?.value ?: false).toString())
            // When the count is null the key is left out entirely; zero is still sent as "0".
            if (followBlogCount != null) {
                event.put(BUNDLE_KEY_FOLLOW_BLOG_COUNT, followBlogCount.toString())
            }


            dispatchEvent(event)
        }
    }
}
