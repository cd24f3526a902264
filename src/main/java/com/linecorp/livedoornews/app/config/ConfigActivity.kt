/*
 * Builds one settings screen chosen by the "screen" intent extra: notification switches, location
 * buttons, the about-app list or the main settings menu, all shown through a ConfigAdapter set on
 * ui.recycler. For the notify screen it reads cached NotificationSetting values, fills in enabled
 * defaults when none are stored, and requests followed-blog titles; the success handler refills
 * blogTitles and rebuilds the list. Toggling a switch runs updateTopicStates, which maps the
 * switch type to topic keys, and then updateNotificationSetting, which saves the list, subscribes
 * or unsubscribes the Firebase topic and rebuilds the items. Item taps go through
 * handleItemAction, which opens sub-screens, copies ids or starts external intents. The intent is
 * expected to carry extras, because ui is assigned only in that branch and later callbacks read
 * it.
 */
package com.linecorp.livedoornews.app.config

import timber.log.Timber
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.pm.PackageInfoCompat
import com.adjust.sdk.Adjust
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.config.ConfigAction.*
import com.linecorp.livedoornews.app.config.document.ConfigDocumentActivity
import com.linecorp.livedoornews.app.config.edittab.EditTabActivity
import com.linecorp.livedoornews.app.config.transfer.ConfigTransferActivity
import com.linecorp.livedoornews.app.config.weather.WeatherConfigActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.BlogTitleData
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.data.httpGetFollowBlogTitle
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.ArticleStore as ApiCache
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import app.event.ClickEvent
import app.event.EventBus
import app.event.MainViewEvent
import app.ui.feedback.SnackbarUtil
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ConfigActivity : LDNSubActivity() {
    /**
     * Shared with BlogTitleSuccessHandler, which calls setItems on it after titles arrive. It is
     * also the adapter installed on ui.recycler, which is the one updateNotificationSetting looks
     * up.
     */
    internal val adapter = ConfigAdapter(this)
    /**
     * Followed-blog titles. Cleared before each fetch and filled by BlogTitleSuccessHandler.
     * buildNotificationItems matches setting topics against these ids, so a blog switch only shows
     * after its title has loaded.
     */
    internal val blogTitles = mutableListOf<BlogTitleData>()
    /**
     * Assigned only in onCreate when the intent has extras. onResume, onOnline, onOffline and
     * updateNotificationSetting all read it.
     */
    private lateinit var ui: ConfigLayout
    /**
     * Working copy of the notification settings. buildNotificationItems replaces it from the
     * cache, and updateNotificationSetting replaces it with an edited copy that is then saved.
     */
    private var notificationSettings = mutableListOf<NotificationSetting>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImpressionTracker.onScreenChanged("setting")
        EventBus.post(MainViewEvent(MainViewEvent.Kind.DISMISS_ONLY))

        val extras = intent.extras
        if (extras != null) {
            // Because of the default, a missing "screen" extra becomes an empty screen type rather
            // than null.
            val screenType = extras.getString("screen", "")
            // Each branch yields a title resource paired with the first item list. The about-app
            // key is a string resource, so it is compared only after the literal "notify" and
            // "location" keys.
            val screenConf = when (screenType) {
                "notify" -> {
                    AnalyticsLogger.ScreenEvents.trackNotificationSetting()
                    // The fetch starts just after blogTitles is cleared, so the list built on the
                    // next line normally has no followed-blog rows. The success handler rebuilds
                    // the list once the titles arrive.
                    loadFollowBlogTitles()
                    R.string.config_notification_title to buildNotificationItems()
                }
                "location" ->
                    R.string.config_location_title to buildLocationItems()
                AppResources.getString(R.string.config_screen_type_about_app) ->
                    R.string.library_about_app to buildAboutItems(screenType)
                else ->
                    R.string.config_title to buildAboutItems(screenType)
            }

            val (screenTitle, items) = screenConf
            ui = ConfigLayout()
            // The layout must be set before the toolbar and recycler are used. The items are put
            // into the adapter before the adapter is attached.
            ui.setContentView(this)
            ui.title = getString(screenTitle)
            setSupportActionBar(ui.toolbar)
            adapter.setItems(items)
            ui.recycler.adapter = adapter
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            // The dialog appears only on the notify screen, and only when the app's notifications
            // are turned off. Its positive button opens the system app-details page.
            if (screenType == "notify" && !NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                AlertDialog.Builder(this).setTitle(R.string.config_notify_alert_title)
                    .setMessage(R.string.config_notify_alert_message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.common_setting) { _, _ -> openAppSettings(this) }
                    .setNegativeButton(R.string.common_cancel) { _, _ -> ignoreDialog() }
                    .show()
            }
        }
    }

    private fun openAppSettings(activity: ConfigActivity) {
        // The package URI is a literal string and is not taken from packageName.
        val uri = Uri.parse("package:com.linecorp.livedoornews")
        // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page out of this task's
        // back stack and out of the recents list.
        val intent = Intent(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        activity.startActivity(intent)
    }

    /**
     * Negative-button handler. AlertDialog closes itself when a button is pressed, so nothing more
     * is needed here.
     */
    private fun ignoreDialog() {
        /* nothing to do here */
    }

    /**
     * Fetches the titles for MainActivity.userId. On success the content goes to a
     * BlogTitleSuccessHandler bound to this activity, and on failure the error goes to
     * BlogTitleErrorHandler.
     */
    private fun loadFollowBlogTitles() {
        blogTitles.clear()
        httpGetFollowBlogTitle(MainActivity.userId) { _, _, result ->
            result.success(BlogTitleSuccessHandler(this))
            result.failure(BlogTitleErrorHandler)
        }
    }

    /**
     * OPEN_LOCATION flips MainActivity.homeSelected. When the flag is true, this shows a region
     * label and one region row. Otherwise it shows a current-location button, a blank item and
     * eight region buttons. Every button sends OPEN_LOCATION.
     */
    private fun buildLocationItems(): List<ConfigItem> {
        return if (MainActivity.homeSelected) {
            listOf(
                ConfigBoldLabel(AppResources.getString(R.string.config_current_region)),
                LabelButtonItem(AppResources.getString(R.string.config_minatoku), null, null, OPEN_LOCATION)
            )
        } else {
            listOf<ConfigItem>(
                ConfigCurrentLocationButton(AppResources.getString(R.string.config_location_setting), OPEN_LOCATION),
                ConfigBlankItem(0),
                ConfigButton(AppResources.getString(R.string.config_hokkaido_tohoku), OPEN_LOCATION),
                ConfigButton(AppResources.getString(R.string.config_kanto), OPEN_LOCATION),
                ConfigButton(AppResources.getString(R.string.config_sinetu_hokuriku), OPEN_LOCATION),
                ConfigButton(AppResources.getString(R.string.config_tokai), OPEN_LOCATION),
                ConfigButton(AppResources.getString(R.string.config_kinki), OPEN_LOCATION),
                ConfigButton(AppResources.getString(R.string.config_cyugoku), OPEN_LOCATION),
                ConfigButton(AppResources.getString(R.string.config_shikoku), OPEN_LOCATION),
                ConfigButton(AppResources.getString(R.string.config_kyusyu_okinawa), OPEN_LOCATION)
            )
        }
    }

    /**
     * Rebuilds the whole notification list from the cache on every call, so notificationSettings
     * reflects only saved state. It is called from onCreate, from the title success handler and
     * after each toggle.
     */
    internal fun buildNotificationItems(): List<ConfigItem> {
        notificationSettings = ApiCache.getNotificationSettings().toMutableList()

        // With no cached settings, eleven topics are seeded as enabled. These defaults stay in
        // memory until a toggle saves the list through updateNotificationSetting.
        if (notificationSettings.isEmpty()) {
            notificationSettings.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_morning), true))
            notificationSettings.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_noon), true))
            notificationSettings.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_night), true))
            notificationSettings.add(NotificationSetting(AppResources.getString(R.string.key_push_hot_topic), true))
            notificationSettings.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_flash), true))
            notificationSettings.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_disaster), true))
            notificationSettings.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_recommend_blog_morning), true))
            notificationSettings.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_recommend_blog_noon), true))
            notificationSettings.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_recommend_blog_night), true))
            notificationSettings.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_infomation), true))
            notificationSettings.add(NotificationSetting(AppResources.getString(R.string.key_push_topic_keyword), true))
        }

        // Each lookup takes the first setting with a matching topic key and falls back to true
        // when none matches. For example, a cached list without the morning topic still shows the
        // morning switch as on.
        val morningValue = notificationSettings
            .firstOrNull { it.topic == AppResources.getString(R.string.key_push_topic_morning) }
            ?.value ?: true

        val noonValue = notificationSettings
            .firstOrNull { it.topic == AppResources.getString(R.string.key_push_topic_noon) }
            ?.value ?: true

        val nightValue = notificationSettings
            .firstOrNull { it.topic == AppResources.getString(R.string.key_push_topic_night) }
            ?.value ?: true

        val hotTopicValue = notificationSettings
            .firstOrNull { it.topic == AppResources.getString(R.string.key_push_hot_topic) }
            ?.value ?: true

        val keywordValue = notificationSettings
            .firstOrNull { it.topic == AppResources.getString(R.string.key_push_topic_keyword) }
            ?.value ?: true

        // The evening switch reads the noon topic's value. updateTopicStates maps
        // ConfigEveningSwitch back to the same noon key, so the switch and the topic stay paired.
        val regularItems = listOf<ConfigItem>(
            NotificationHeaderLabel(AppResources.getString(R.string.config_notify_header_regularly)),
            ConfigCheck(AppResources.getString(R.string.config_notify_type_morning), morningValue, MorningEvent()),
            ConfigCheck(AppResources.getString(R.string.config_notify_type_evening), noonValue, ConfigEveningSwitch()),
            ConfigCheck(AppResources.getString(R.string.config_notify_type_night), nightValue, NightEvent()),
            ConfigCheck(AppResources.getString(R.string.config_notify_type_hot_topic), hotTopicValue, ConfigHotTopicSwitch()),
            ConfigBlankLabelItem(AppResources.getString(R.string.config_notify_description))
        )

        val flashValue = notificationSettings
            .firstOrNull { it.topic == AppResources.getString(R.string.key_push_topic_flash) }
            ?.value ?: true

        val reportItems = listOf<ConfigItem>(
            ConfigCheck(AppResources.getString(R.string.notify_type_report), flashValue, ReportEvent()),
            ConfigBlankLabelItem(AppResources.getString(R.string.config_notify_description_report))
        )

        val disasterValue = notificationSettings
            .firstOrNull { it.topic == AppResources.getString(R.string.key_push_topic_disaster) }
            ?.value ?: true

        val disasterItems = listOf<ConfigItem>(
            ConfigCheck(AppResources.getString(R.string.config_disaster_information), disasterValue, ConfigDisasterSwitch()),
            ConfigBlankLabelItem(AppResources.getString(R.string.config_notify_description_disaster))
        )

        val infoValue = notificationSettings
            .firstOrNull { it.topic == AppResources.getString(R.string.key_push_topic_infomation) }
            ?.value ?: true

        val infoItems = listOf<ConfigItem>(
            ConfigCheck(AppResources.getString(R.string.notify_type_info), infoValue, NotificationEvent()),
            ConfigBlankLabelItem(AppResources.getString(R.string.config_notify_description_info))
        )

        val keywordItems = listOf<ConfigItem>(
            ConfigCheck(AppResources.getString(R.string.config_notify_type_keyword), keywordValue, KeywordEvent()),
            ConfigBlankLabelItem(AppResources.getString(R.string.config_notify_description_keyword))
        )

        val blogMorningValue = notificationSettings
            .firstOrNull { it.topic == AppResources.getString(R.string.key_push_topic_recommend_blog_morning) }
            ?.value ?: true

        val blogNoonValue = notificationSettings
            .firstOrNull { it.topic == AppResources.getString(R.string.key_push_topic_recommend_blog_noon) }
            ?.value ?: true

        val blogNightValue = notificationSettings
            .firstOrNull { it.topic == AppResources.getString(R.string.key_push_topic_recommend_blog_night) }
            ?.value ?: true

        val recommendBlogItems = listOf<ConfigItem>(
            NotificationHeaderLabel(AppResources.getString(R.string.config_notify_header_recommend_blog)),
            ConfigCheck(AppResources.getString(R.string.config_notify_type_recommend_blog_morning), blogMorningValue, ConfigBlogMorningSwitch()),
            ConfigCheck(AppResources.getString(R.string.config_notify_type_recommend_blog_evening), blogNoonValue, ConfigBlogEveningSwitch()),
            ConfigCheck(AppResources.getString(R.string.config_notify_type_recommend_blog_night), blogNightValue, ConfigBlogNightSwitch()),
            ConfigBlankLabelItem(AppResources.getString(R.string.config_notify_description_recommend_blog))
        )

        // Followed blogs: one switch per matching blog topic with a non-blank title
        val followBlogItems = mutableListOf<ConfigItem>()
        // Keeps the blog-prefixed topics, then drops any topic that starts with one of the three
        // recommended-blog keys. The recommended-blog topics have their own section below.
        notificationSettings.asSequence()
            .filter(BlogTopicFilter)
            .filter(MorningRecommendBlogFilter)
            .filter(NoonRecommendBlogFilter)
            .filter(NightRecommendBlogFilter)
            .toList()
            .forEach {
                val blogTopicPrefix = AppResources.getString(R.string.key_push_topic_blog)
                // The id is the topic with the prefix text removed. For example, "<prefix>123"
                // becomes 123. A remainder that is not an integer makes toInt throw, so only
                // topics whose remainder is all digits may reach this line.
                val blogId = it.topic.replace(blogTopicPrefix, "").toInt()
                // A linear scan over blogTitles. If a blog id appears twice in the list, one topic
                // gets two rows.
                for (blogData in blogTitles) {
                    if (blogTopicPrefix + blogData.id == it.topic) {
                        // Blogs with a null or blank title are skipped, so that topic shows no
                        // row.
                        if (!blogData.title.isNullOrBlank()) {
                            // The row carries the numeric blog id. updateTopicStates uses it to
                            // rebuild the topic key as prefix plus id.
                            followBlogItems.add(ConfigCheck(blogData.title.toString(), it.value, ConfigBlogEventSwitch(), blogId))
                        }
                    }
                }
            }

        // The header and the trailing description are added only around a non-empty section. With
        // no matched blogs, the whole section disappears.
        if (followBlogItems.isNotEmpty()) {
            followBlogItems.add(0, NotificationHeaderLabel(AppResources.getString(R.string.config_notify_header_blog)))
            followBlogItems.add(ConfigBlankLabelItem(AppResources.getString(R.string.config_notify_description_blog)))
        }

        // Section order on screen: regular, report, disaster, followed blogs, recommended blogs,
        // info, keyword.
        return regularItems + reportItems + disasterItems + followBlogItems + recommendBlogItems + infoItems + keywordItems
    }

    /* ABテストで表示する試験の文言セットを判定して反映 */
    private fun buildAboutItems(screenType: String): List<ConfigItem> {
        // Falls back to 0 if this package's info cannot be found. The long version code is
        // narrowed with toInt.
        val versionCode = try {
            PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)).toInt()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0
        }

        val versionText = "4.1.0"
        // Each flavor resource is compared with the literal "production". The first match appends
        // that flavor's label and the version code, for example " (rc 123)" when versionCode is
        // 123. No match appends nothing.
        val debugMode = when {
            "production" == AppResources.getString(R.string.flavor_develop) -> " (develop $versionCode)"
            "production" == AppResources.getString(R.string.flavor_rc) -> " (rc $versionCode)"
            "production" == AppResources.getString(R.string.flavor_staging) -> " (staging $versionCode)"
            else -> ""
        }

        val version = "$versionText$debugMode"
        // A non-empty MainActivity.abTestRecommend value is placed before the wording label,
        // followed by a space. For example, "B" gives "B " plus the label. The new wording
        // resource is used only when the value equals ab_test_recommend_new_value.
        val recommendPrefix = if (!TextUtils.isEmpty(MainActivity.abTestRecommend)) "${MainActivity.abTestRecommend} " else ""
        val type = if (MainActivity.abTestRecommend == AppResources.getString(R.string.ab_test_recommend_new_value)) {
            R.string.config_new_recommend
        } else {
            R.string.config_old_recommend
        }

        val abTestRecommend = "$recommendPrefix${AppResources.getString(type)}"

        // The about-app lists are identical in both branches. The menu differs in that the
        // non-production branch adds extra rows: the Firebase instance id, the user id, the A/B
        // test wording, a radio item and the Adjust ad id, each separated by blank items.
        return if ("production" == AppResources.getString(R.string.flavor_production)) {
            if (screenType == AppResources.getString(R.string.config_screen_type_about_app)) {
                listOf(
                    ConfigButton(AppResources.getString(R.string.config_app_web_site), OPEN_APP_WEB_SITE),
                    ConfigButton(AppResources.getString(R.string.config_management_company), OPEN_MANAGEMENT_COMPANY),
                    ConfigButton(AppResources.getString(R.string.config_livedoor_top), OPEN_LIVEDOOR_TOP),
                    ConfigButton(AppResources.getString(R.string.config_livedoor_help), OPEN_LIVEDOOR_HELP),
                    ConfigButton(AppResources.getString(R.string.config_support_mail), OPEN_SUPPORT_MAIL),
                    ConfigButton(AppResources.getString(R.string.config_terms_text), OPEN_TERMS_OF_USAGE),
                    ConfigButton(AppResources.getString(R.string.config_privacy_policy), OPEN_PRIVACY_POLICY),
                    ConfigButton(AppResources.getString(R.string.config_content_ad_policy), OPEN_CONTENT_AD_POLICY),
                    ConfigButton(AppResources.getString(R.string.config_oss_license), OPEN_OSS_LICENSE),
                    LabelItem(AppResources.getString(R.string.config_version), version)
                )
            } else {
                listOf(
                    ConfigButton(AppResources.getString(R.string.config_tab_sort), OPEN_TAB_SORT),
                    ConfigButton(AppResources.getString(R.string.config_notification_title), OPEN_NOTIFICATION),
                    ConfigButton(AppResources.getString(R.string.config_weather_location), OPEN_WEATHER_LOCALE)
                )
            }
        } else {
            if (screenType == AppResources.getString(R.string.config_screen_type_about_app)) {
                listOf(
                    ConfigButton(AppResources.getString(R.string.config_app_web_site), OPEN_APP_WEB_SITE),
                    ConfigButton(AppResources.getString(R.string.config_management_company), OPEN_MANAGEMENT_COMPANY),
                    ConfigButton(AppResources.getString(R.string.config_livedoor_top), OPEN_LIVEDOOR_TOP),
                    ConfigButton(AppResources.getString(R.string.config_livedoor_help), OPEN_LIVEDOOR_HELP),
                    ConfigButton(AppResources.getString(R.string.config_support_mail), OPEN_SUPPORT_MAIL),
                    ConfigButton(AppResources.getString(R.string.config_terms_text), OPEN_TERMS_OF_USAGE),
                    ConfigButton(AppResources.getString(R.string.config_privacy_policy), OPEN_PRIVACY_POLICY),
                    ConfigButton(AppResources.getString(R.string.config_content_ad_policy), OPEN_CONTENT_AD_POLICY),
                    ConfigButton(AppResources.getString(R.string.config_oss_license), OPEN_OSS_LICENSE),
                    LabelItem(AppResources.getString(R.string.config_version), version)
                )
            } else {
                listOf(
                    ConfigButton(AppResources.getString(R.string.config_tab_sort), OPEN_TAB_SORT),
                    ConfigButton(AppResources.getString(R.string.config_notification_title), OPEN_NOTIFICATION),
                    ConfigButton(AppResources.getString(R.string.config_weather_location), OPEN_WEATHER_LOCALE),

                    ConfigBlankItem(AppResources.getInteger(R.integer.setting_border_height)),

                    LabelButtonItem(
                        AppResources.getString(R.string.config_firebase_instance_id),
                        FirebaseInstanceId.getInstance().id,
                        AppResources.getString(R.string.config_btn_copy),
                        COPY_FB_INSTANCE_ID
                    ),
                    LabelButtonItem(
                        AppResources.getString(R.string.config_user_id),
                        MainActivity.userId.replace("\"", ""),
                        AppResources.getString(R.string.config_btn_copy),
                        COPY_USER_ID
                    ),

                    ConfigBlankItem(AppResources.getInteger(R.integer.setting_border_height)),

                    /* ABテストの判定表示UI系 */
                    LabelItem(AppResources.getString(R.string.config_ab_test), abTestRecommend),

                    /* 推奨記事バナーUIのAB Test Radio ボタン */
                    ConfigBlankItem(AppResources.getInteger(R.integer.setting_border_height)),

                    RadioItem(AppResources.getString(R.string.ab_test_recommend)),
                    ConfigBlankItem(AppResources.getInteger(R.integer.setting_border_height)),

                    LabelButtonItem(
                        AppResources.getString(R.string.config_adjust_adid),
                        Adjust.getAdid(),
                        AppResources.getString(R.string.config_btn_clear),
                        CLEAR_AD_ID
                    )
                )
            }
        }
    }

    /**
     * Only COPY_FB_INSTANCE_ID copies the Firebase instance id; any other action copies the userId
     * with its quotes stripped. Any exception while building or setting the clip shows an error
     * toast instead of the confirmation.
     */
    private fun copyToClipboard(type: ConfigAction) {
        try {
            val item: ClipData.Item = when(type) {
                COPY_FB_INSTANCE_ID -> {
                    ClipData.Item(FirebaseInstanceId.getInstance().id)
                }
                else -> {
                    ClipData.Item(MainActivity.userId.replace("\"", ""))
                }
            }

            val mimeTypes = arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN)
            // A plain-text clip labelled "text_data" that holds the single chosen item.
            val clip = ClipData(ClipDescription("text_data", mimeTypes), item)
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(clip)
            SnackbarUtil.showToast(this, getString(R.string.config_copy), 0)
        } catch (e: Exception) {
            SnackbarUtil.showToast(this@ConfigActivity, getString(R.string.error_copy), 0)
        }
    }

    /**
     * Called when a switch is toggled. It maps the switch type to the topic keys it controls and
     * logs one analytics event named for that type. It then applies each key with the switch's
     * state through updateNotificationSetting, passing the same blogName to every update. A switch
     * type with no branch changes nothing.
     */
    fun updateTopicStates(type: ConfigSwitch, item: Int?, blogName: String) {
        val topics = mutableListOf<Pair<String, Boolean>>()
        when (type) {
            is MorningEvent -> {
                topics.add(Pair(AppResources.getString(R.string.key_push_topic_morning), type.state)); AnalyticsLogger.EventTracker.trackNotificationSetting(
                    type.state, "morning"
                )
            }
            is ConfigEveningSwitch -> {
                // The evening switch drives the noon topic key and is tracked as "noon".
                topics.add(Pair(AppResources.getString(R.string.key_push_topic_noon), type.state)); AnalyticsLogger.EventTracker.trackNotificationSetting(
                    type.state, "noon"
                )
            }
            is NightEvent -> {
                topics.add(Pair(AppResources.getString(R.string.key_push_topic_night), type.state)); AnalyticsLogger.EventTracker.trackNotificationSetting(
                    type.state, "night"
                )
            }
            is ConfigHotTopicSwitch -> {
                topics.add(Pair(AppResources.getString(R.string.key_push_hot_topic), type.state)); AnalyticsLogger.EventTracker.trackNotificationSetting(
                    type.state, "hot_topic"
                )
            }
            is ConfigBlogMorningSwitch -> {
                topics.add(Pair(AppResources.getString(R.string.key_push_topic_recommend_blog_morning), type.state)); AnalyticsLogger.EventTracker.trackNotificationSetting(
                    type.state, "blog_morning"
                )
            }
            is ConfigBlogEveningSwitch -> {
                topics.add(Pair(AppResources.getString(R.string.key_push_topic_recommend_blog_noon), type.state)); AnalyticsLogger.EventTracker.trackNotificationSetting(
                    type.state, "blog_noon"
                )
            }
            is ConfigBlogNightSwitch -> {
                topics.add(Pair(AppResources.getString(R.string.key_push_topic_recommend_blog_night), type.state)); AnalyticsLogger.EventTracker.trackNotificationSetting(
                    type.state, "blog_night"
                )
            }
            is ConfigDisasterSwitch -> {
                topics.add(Pair(AppResources.getString(R.string.key_push_topic_disaster), type.state)); AnalyticsLogger.EventTracker.trackNotificationSetting(
                    type.state, "disaster"
                )
            }
            is ReportEvent -> {
                topics.add(Pair(AppResources.getString(R.string.key_push_topic_flash), type.state)); AnalyticsLogger.EventTracker.trackNotificationSetting(
                    type.state, "report"
                )
            }
            is NotificationEvent -> {
                topics.add(Pair(AppResources.getString(R.string.key_push_topic_infomation), type.state)); AnalyticsLogger.EventTracker.trackNotificationSetting(
                    type.state, "info"
                )
            }
            is KeywordEvent -> {
                // The keyword switch controls two topics, the keyword key and the recommended key,
                // so one toggle changes both. The recommended key is not among the seeded
                // defaults. If it is absent from the list, updateNotificationSetting leaves the
                // list unchanged for it but still subscribes or unsubscribes it.
                topics.add(Pair(AppResources.getString(R.string.key_push_topic_keyword), type.state)); topics.add(
                    Pair(
                        AppResources.getString(R.string.key_push_topic_recommended),
                        type.state
                    )
                ); AnalyticsLogger.EventTracker.trackNotificationSetting(
                    type.state, "keyword"
                )
            }
            is ConfigBlogEventSwitch -> {
                // A followed-blog switch with a null item id is ignored. Otherwise the topic is
                // the blog prefix plus the id, and a ClickEvent with ALLOW is posted after
                // tracking.
                if (item != null) {
                    topics.add(Pair(AppResources.getString(R.string.key_push_topic_blog) + item, type.state)); AnalyticsLogger.EventTracker.trackNotificationSetting(
                        type.state, "follow_blog"
                    ); EventBus.post(ClickEvent(ClickEvent.Action.ALLOW))
                }
            }
        }

        // Each pair triggers its own save, Firebase call and full list rebuild, so the keyword
        // switch does all of this twice.
        if (topics.isNotEmpty()) {
            topics.forEach {
                updateNotificationSetting(
                    it.first,
                    it.second,
                    blogName
                )
            }
        }
    }

    private fun updateNotificationSetting(topic: String, value: Boolean, blogName: String) {
        // Every setting whose topic equals the key is replaced by a new one carrying value and
        // blogName. A topic that is not in the list is not added, so the saved list does not
        // change for it.
        notificationSettings = notificationSettings.map {
            if (it.topic == topic) NotificationSetting(it.topic, value, blogName) else it
        }.toMutableList()
        // Saves before the rebuild below, because buildNotificationItems reloads from the cache
        // and would otherwise show the old value.
        ApiCache.saveNotificationSettings(this, notificationSettings)
        // The Firebase subscription follows the new value even when the topic was not found in the
        // list.
        if (value) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
            Timber.d("update Notification Setting subscribeToTopic : %s", topic)
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
            Timber.d("update Notification Setting unsubscribeFromTopic : %s", topic)
        }
        // The as? cast gives null when the recycler's adapter is not a ConfigAdapter, and then no
        // rebuild happens.
        val adapterConfig = (ui.recycler.adapter as? ConfigAdapter)
        adapterConfig?.setItems(buildNotificationItems())
    }

    /**
     * The online flag is app-wide state and is read again in onResume.
     */
    override fun onOnline() {
        // Hides the offline banner and sets the shared online flag. A snackbar is then anchored to
        // the first child of the content view; if that child is missing, no snackbar is shown.
        ui.network.visibility = View.GONE
        LivedoorNews.setOnline(true)
        val content = findViewById<View>(android.R.id.content) as? ViewGroup
        val layout = content?.getChildAt(0)
        if (layout != null) {
            SnackbarUtil.show(
                this@ConfigActivity,
                layout,
                AppResources.getString(R.string.information_connect_internet)
            )
        }
    }

    /**
     * Shows the offline banner and clears the shared online flag. No message is shown.
     */
    override fun onOffline() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
    }

    override fun onPause() {
        super.onPause()
        // Paired with onActivityResumed in onResume.
        LivedoorNews.onActivityPaused()
    }

    override fun onResume() {
        super.onResume()
        // Registers this activity for network callbacks each time it resumes, which is what lets
        // onOnline and onOffline fire.
        LivedoorNews.networkChecker.setListener(this)
        // The banner is hidden only when the online flag is set and the network is available. Otherwise
        // it is shown.
        val visibility = when (LivedoorNews.isOnline() && NetworkUtil.isNetworkAvailable(applicationContext)) {
            true -> View.GONE
            false -> View.VISIBLE
        }
        ui.network.visibility = visibility

        LivedoorNews.onActivityResumed()

        // Any screen other than notify or location counts as the library settings screen for
        // tracking. That includes an intent with no extras, where title is null.
        val title = intent.extras?.getString("screen", "")
        if (title != "notify" && title != "location") {
            AnalyticsLogger.ScreenEvents.trackLibrarySetting()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Finishes with the same result code only when a screen opened with request code 8900 or
        // 8902 returns 8800. Any other result leaves this screen open.
        if ((requestCode == 8900 || requestCode == 8902) && resultCode == 8800) {
            setResult(resultCode)
            finish()
        }
    }

    /**
     * Dispatches an item tap by its ConfigAction. Actions not listed here do nothing.
     */
    fun handleItemAction(type: ConfigAction) {
        when (type) {
            OPEN_TAB_SORT -> {
                // 8900 here and 8902 below are the request codes that onActivityResult checks.
                startActivityForResult<EditTabActivity>(8900, "screen" to "sort_tab")
                AnalyticsLogger.EventTracker.trackEditTabButtonTap()
            }
            OPEN_NOTIFICATION -> {
                // Opens a new instance of this activity on the notify screen, instead of switching
                // this one in place.
                startActivity<ConfigActivity>("screen" to "notify")
                AnalyticsLogger.EventTracker.trackNotificationSettingTap()
            }
            OPEN_WEATHER_LOCALE -> {
                startActivityForResult<WeatherConfigActivity>(8902)
                AnalyticsLogger.EventTracker.trackWeatherSettingTap()
            }
            OPEN_LOCATION -> {
                // The shared homeSelected flag is flipped before a new location screen opens, so
                // buildLocationItems in that new instance shows the other layout. Both branches
                // start the same screen.
                MainActivity.homeSelected = !MainActivity.homeSelected
                if (MainActivity.homeSelected) {
                    startActivity<ConfigActivity>("screen" to "location")
                } else {
                    startActivity<ConfigActivity>("screen" to "location")
                }
            }
            OPEN_TRANSFER -> startActivity<ConfigTransferActivity>("screen" to "")
            OPEN_TERMS_OF_USAGE -> {
                startActivity<ConfigDocumentActivity>("screen" to "usage")
                AnalyticsLogger.EventTracker.logAgreementTap()
            }
            OPEN_PRIVACY_POLICY -> {
                startActivity<ConfigDocumentActivity>("screen" to "privacy")
                AnalyticsLogger.EventTracker.tapPrivacyPolicy()
            }
            OPEN_CONTENT_AD_POLICY -> {
                startActivity<ConfigDocumentActivity>("screen" to "content_ad")
                AnalyticsLogger.EventTracker.trackContentAdPolicyTap()
            }
            OPEN_OSS_LICENSE -> {
                startActivity<ConfigDocumentActivity>("screen" to "oss")
                AnalyticsLogger.EventTracker.trackLicenseTap()
            }
            COPY_USER_ID, COPY_FB_INSTANCE_ID -> {
                copyToClipboard(type)
            }
            CLEAR_AD_ID -> {
                val token = AppResources.getString(R.string.adjust_token_production)
                try {
                    // Opens a view intent for the Adjust forget_device address, using the
                    // production app token and the current adid. Any exception thrown while
                    // starting it is ignored.
                    val uri = "http://app.adjust.com/forget_device?app_token=$token&adid=${Adjust.getAdid()}"
                    Intent(Intent.ACTION_VIEW, Uri.parse(uri)).run {
                        startActivity(this)
                    }
                } catch (_: Exception) {
                }
            }
            OPEN_MANAGEMENT_COMPANY -> {
                startActivity<ConfigDocumentActivity>("screen" to "company")
            }
            OPEN_LIVEDOOR_TOP -> {
                startActivity<ConfigDocumentActivity>("screen" to "top")
            }
            OPEN_LIVEDOOR_HELP -> {
                startActivity<ConfigDocumentActivity>("screen" to "help")
            }
            OPEN_SUPPORT_MAIL -> {
                // Builds a mailto URI from the support address resource and hands it to an
                // ACTION_SENDTO intent.
                val uri = Uri.fromParts("mailto", AppResources.getString(R.string.config_support_mail_address), null)
                Intent(Intent.ACTION_SENDTO, uri).run {
                    startActivity(this)
                }
            }
            OPEN_APP_WEB_SITE -> startActivity<ConfigDocumentActivity>("screen" to "app_web_site")
            else -> {}
        }
    }
}
