/*
 * Shows one home tab in preview mode so the user can add it to their tabs or remove it. onCreate
 * reads the tab's title, sub-title, topic id, keyword id and current add state from the Intent,
 * builds TabPreviewUI, picks a fragment and adds it under the tag "preview" with preview
 * arguments. A toggle of the add button comes back through onAddStateChanged. That method updates
 * the button, shows a snackbar, posts a SortLabelEvent in PREVIEW mode and logs an analytics
 * event. A network check runs between onResume and onPause and drives the offline banner, and
 * impression tracking stays on from onCreate or onRestart until onStop.
 */
package com.linecorp.livedoornews.app.config.tabpreview

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.event.EventBus
import app.event.SortLabelEvent
import app.home.BaseHomeFragment
import app.home.feed.HomeSummaryFragment
import app.home.feed.ui.SummaryBlogFragment
import app.home.list.KeywordFragment
import app.news.ui.screen.home.top.HomeFragment
import app.category.CategoryFragment
import app.subcategory.SubCategoryFragment
import app.feature.category.CategoryFeatureFragment
import app.news.home.list.TopicsKeywordFragment
import app.ui.feedback.SnackbarUtil
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.home.follow.FollowKeywordFragment
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.SortLabel
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import com.linecorp.livedoornews.utils.TabUtils
import timber.log.Timber
import org.jetbrains.anko.setContentView

class TabPreviewActivity : LDNSubActivity(), TabPreviewUI.AddStateListener {

    /** データ */
    // Intent から取得データ
    private var title: String = ""
    private var subTitle: String = ""
    /**
     * Stays 0 when the extra is missing; with keywordId also 0, the fragment choice falls through
     * to KeywordFragment.
     */
    private var topicId: Int = 0
    private var keywordId: Int = 0


    // 追加ボタンON/OFF
    private var active: Boolean = false

    // UI
    private lateinit var ui: TabPreviewUI
    /**
     * Assigned only in onCreate; onOnline and onAddStateChanged read it, so they depend on
     * onCreate having run first.
     */
    private lateinit var fragment: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Intent からデータを取得
        title = intent?.getStringExtra("key_title") ?: ""
        subTitle = intent?.getStringExtra("key_sub_title") ?: ""
        // getIntExtra already returns the 0 default for a missing key; the elvis operator only
        // covers a null intent.
        topicId = intent?.getIntExtra("key_topic_id", 0) ?: 0
        keywordId = intent?.getIntExtra("key_keyword_id", 0) ?: 0
        active = intent?.getBooleanExtra("key_active", false) ?: false

        // UI
        ui = TabPreviewUI()
        // Registers this activity to receive onAddStateChanged when the add button is toggled.
        ui.listener = this
        ui.setContentView(this)

        ui.title = title
        ui.setTopicId(topicId)
        ui.setTabPosition(keywordId)
        ui.updateAddState(active)

        setSupportActionBar(ui.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ui.toolbar.setNavigationOnClickListener { navigateBack(it) }

        // Fragment セット
        val args: Bundle = Bundle()
        // Every chosen fragment gets these same two arguments; they are attached after the when,
        // so the keyword fields set inside it are kept.
        args.putBoolean("arg_preview_mode", true)
        args.putInt("arg_preview_topic_id", topicId)

        // Branches are tested in order, so a nonzero keywordId wins: keywordId 5 with the today
        // topic id still yields KeywordFragment. Special tabs match only when both the topic id
        // and the title equal the resource values. A tab with the today id but another title falls
        // to the topicId != 0 branch. There it becomes CategoryFragment or SubCategoryFragment, or
        // KeywordFragment if neither check accepts the id.
        fragment = when {
            keywordId != 0 -> KeywordFragment().also {
                it.keyword = title
                it.keywordId = keywordId
            }
            topicId == AppResources.getInteger(R.integer.topic_id_today) && title == AppResources.getString(R.string.tab_name_main) -> HomeFragment()
            topicId == AppResources.getInteger(R.integer.topic_id_summary) && title == AppResources.getString(R.string.tab_name_summary) -> HomeSummaryFragment()
            topicId == AppResources.getInteger(R.integer.topic_id_topics_keyword) && title == AppResources.getString(R.string.tab_name_topics_keyword) -> TopicsKeywordFragment()
            topicId == AppResources.getInteger(R.integer.topic_id_feature) && title == AppResources.getString(R.string.tab_name_feature) -> CategoryFeatureFragment()
            topicId == AppResources.getInteger(R.integer.topic_id_follow_keyword) && title == AppResources.getString(R.string.tab_name_follow_keyword) -> FollowKeywordFragment()
            topicId == AppResources.getInteger(R.integer.topic_id_summary_blog ) && title == AppResources.getString(R.string.tab_name_summary_blog) -> SummaryBlogFragment()
            topicId != 0 -> when {
                CategoryFragment.isTopicTab(topicId) -> CategoryFragment()
                SubCategoryFragment.isNewsCategory(topicId) -> SubCategoryFragment()
                else -> KeywordFragment().also {
                    it.keyword = title
                    it.keywordId = keywordId
                }
            }
            else -> KeywordFragment().also {
                it.keyword = title
                it.keywordId = keywordId
            }
        }

        fragment.arguments = args

        val transaction = supportFragmentManager.beginTransaction()
        // After recreation the fragment manager restores the previous "preview" fragment; removing
        // it in the same transaction keeps a single fragment in the container.
        supportFragmentManager.findFragmentByTag("preview")?.let { transaction.remove(it) }
        transaction
            .add(
                ui.preview.id,
                fragment,
                "preview"
            )
            .commit()

        // Turned on here and in onRestart and off in onStop, so impressions are counted only while
        // the screen is started.
        ImpressionTracker.helper.setEnabled(true)
        ImpressionTracker.helper.onScreenChanged("preview")
    }

    // ******************
    //  Android Override
    // ******************

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is passed back and the preview closed only when both the request code and the
        // result code are 8800; any other result is ignored.
        if (requestCode == 8800 && resultCode == 8800) {
            setResult(resultCode)
            finish()
        }
    }

    /** ネットワーク監視 */
    override fun onResume() {
        super.onResume()
        // The listener is registered before checking starts so onOnline and onOffline reach this
        // activity; onPause stops the check again.
        LivedoorNews.networkChecker.setListener(this)
        // ネットワーク状態判断
        if (LivedoorNews.isOnline() && NetworkUtil.isNetworkAvailable(applicationContext)) {
            ui.network.visibility = View.GONE
        } else {
            ui.network.visibility = View.VISIBLE
        }

        LivedoorNews.startNetworkCheck()
    }

    override fun onPause() {
        super.onPause()
        LivedoorNews.stopNetworkCheck()
    }

    override fun onRestart() {
        super.onRestart()
        ImpressionTracker.helper.setEnabled(true)
        ImpressionTracker.helper.onScreenChanged("preview")
    }

    /** 画面から離れたら、ImpressionTracker をOFFに */
    override fun onStop() {
        ImpressionTracker.helper.setEnabled(false)
        super.onStop()
    }

    // ***********
    //  Listener
    // ***********


    private fun navigateBack(v: View) {
        onBackPressed()
    }

    override fun onAddStateChanged(active: Boolean) {
        // メインタブは変更できない
        if (TabUtils.isMainTab(title, topicId, keywordId)) {
            SnackbarUtil.showSnackbar(ui.root, AppResources.getString(R.string.information_not_hide_tab))
            return
        } else {
            this.active = active
            // UI 更新
            ui.updateAddState(this.active)
            SnackbarUtil.showSnackbar(
                ui.root,
                AppResources.getFormattedString(
                    if (this.active) {
                        R.string.information_add_tab
                    } else {
                        R.string.information_delete_tab
                    },
                    title
                )
            )
        }

        // イベントバスに乗せる
        EventBus.post(
            SortLabelEvent(
                SortLabel(
                    title,
                    subTitle,
                    active,
                    0,
                    topicId,
                    keywordId
                ), SortLabelEvent.Mode.PREVIEW
            )
        )

        // イベント計測
        val screenName = BaseHomeFragment.companion.getScreenNameFor(topicId, title, keywordId)
        // Keyword previews log the keyword text and id; every other fragment type logs null for
        // both.
        if (fragment is KeywordFragment) {
            val keywordFragment = fragment as KeywordFragment
            if (this.active) {
                AnalyticsLogger.EventTracker.tapAddTabButton(screenName, keywordFragment.keyword, keywordFragment.keywordId)
            } else {
                AnalyticsLogger.EventTracker.tapDeleteTabButton(screenName, keywordFragment.keyword, keywordFragment.keywordId)
            }
        } else {
            if (this.active) {
                AnalyticsLogger.EventTracker.tapAddTabButton(screenName, null, null)
            } else {
                AnalyticsLogger.EventTracker.tapDeleteTabButton(screenName, null, null)
            }
        }
    }

    override fun onOnline() {
        ui.network.visibility = View.GONE
        LivedoorNews.setOnline(true)
        // Only the online transition shows a snackbar; going offline just shows the banner and
        // logs.
        SnackbarUtil.show(fragment, ui.coordinatorLayout, AppResources.getString(R.string.information_connect_internet))
        Timber.d("TabPreviewActivity changedToOnline")
    }

    override fun onOffline() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
        Timber.d("TabPreviewActivity changedToOffline")
    }
}
