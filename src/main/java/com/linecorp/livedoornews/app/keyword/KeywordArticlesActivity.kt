/*
 * Shows the article list for one keyword received in the launching intent, with a follow toggle in
 * the toolbar and an offline banner. onCreate reads the keyword, builds KeywordArticlesUi with
 * this activity as its listener, and adds a KeywordFragment to the UI's preview container. Taps on
 * the follow label come back through onKeywordNotifyChanged, which flips the stored following
 * list, refreshes the label and broadcasts the change. onResume and the connectivity callbacks
 * toggle the banner, and impression logging stays on from create or restart until stop.
 */
package com.linecorp.livedoornews.app.keyword

import timber.log.Timber
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.home.list.KeywordFragment
import app.event.EventBus
import app.event.FollowEvent
import app.ui.feedback.SnackbarUtil
import app.list.listener.KeywordListener
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.FollowUtils
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import org.jetbrains.anko.setContentView

class KeywordArticlesActivity : LDNSubActivity(), KeywordListener {

    private lateinit var ui: KeywordArticlesUi
    private lateinit var keyword: Keyword
    private lateinit var fragment: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // インテントデータ受け取り
        intent.extras?.let { bundle ->
            keyword = bundle.getSerializable(AppResources.getString(R.string.key_keyword)) as Keyword
            ui = KeywordArticlesUi(keyword).apply {
                listener = this@KeywordArticlesActivity
            }
            ui.setContentView(this)
            ui.setTitle(keyword.keyword)
            ui.updateFollowState(keyword.isFollow)
            setSupportActionBar(ui.toolbar)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            ui.toolbar.setNavigationOnClickListener { onBackClicked(it) }

            fragment = KeywordFragment(true).apply {
                keyword = this@KeywordArticlesActivity.keyword.keyword
                keywordId = this@KeywordArticlesActivity.keyword.keywordId
                snackBaseView = ui.coordinatorLayout
            }
            val transaction = supportFragmentManager.beginTransaction()
            // After recreation the fragment manager restores the earlier fragment with this tag,
            // so it is removed first to keep a single list in the container.
            supportFragmentManager.findFragmentByTag("preview")?.let { transaction.remove(it) }
            transaction.add(ui.preview.id, fragment, "preview")
                    .commit()

            // onRestart repeats these two lines because onStop switches impression logging off.
            ImpressionTracker.helper.setEnabled(true)
            ImpressionTracker.helper.nowScreen = "preview"
        }
    }

    override fun onResume() {
        super.onResume()
        LivedoorNews.networkChecker.setListener(this)
        // The banner shows when the stored online flag is false, or when it is true but the
        // network check on the application context finds no connection.
        if (LivedoorNews.isOnline()) {
            val isNetwork = NetworkUtil.isNetworkAvailable(this.applicationContext)
            if (isNetwork) {
                ui.network.visibility = View.GONE
            } else {
                ui.network.visibility = View.VISIBLE
            }
            LivedoorNews.onActivityResumed()
        } else {
            ui.network.visibility = View.VISIBLE
            LivedoorNews.onActivityResumed()
        }
    }

    override fun onPause() {
        super.onPause()
        LivedoorNews.onActivityPaused()
    }

    override fun onRestart() {
        super.onRestart()
        ImpressionTracker.helper.setEnabled(true)
        ImpressionTracker.helper.nowScreen = "preview"
    }

    override fun onStop() {
        // Logging is switched off before the superclass stop, so impressions are not counted while
        // the screen is hidden.
        ImpressionTracker.helper.setEnabled(false)
        super.onStop()
    }

    override fun onOffline() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
        Timber.d("TabPreviewActivity changedToOffline")
    }

    override fun onOnline() {
        ui.network.visibility = View.GONE
        LivedoorNews.setOnline(true)
        SnackbarUtil.show(fragment, ui.coordinatorLayout, AppResources.getString(R.string.information_connect_internet))
        Timber.d("TabPreviewActivity changedToOnline")
    }

    /**
     * isFollow is the state before the tap, so the keyword and every matching entry in the
     * following list get its inverse; e.g. a tap with isFollow false stores true, shows the
     * unfollow label and logs a follow event. A keyword missing from the list is appended with the
     * inverted flag, then the whole list is written back and a CHANGED_FOLLOW event posted.
     */
    override fun onKeywordNotifyChanged(keyword: Keyword, isFollow: Boolean) {
        val followingKeywords = FollowUtils.getFollowingKeywords()
        val list = followingKeywords.keywords.toMutableList()
        if (list.any { it.keywordId == keyword.keywordId }) {
            keyword.isFollow = !isFollow
            for (item in list) {
                if (item.keywordId == keyword.keywordId) {
                    item.isFollow = !isFollow
                }
            }
        } else {
            keyword.isFollow = !isFollow
            list.add(keyword)
        }
        FollowUtils.updateFollowingKeywords(list)
        ui.updateFollowState(keyword.isFollow)
        EventBus.post(FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, keyword))

        val screenType = AnalyticsLogger.EventTracker.ScreenType.KEYWORD_ARTICLE
        if (!isFollow) {
            AnalyticsLogger.EventTracker.trackFollowKeyword(keyword, screenType, null)
        } else {
            AnalyticsLogger.EventTracker.trackUnfollowKeyword(keyword, screenType, null)
        }
    }

    override fun onKeywordFollowChanged(keyword: Keyword, isFollow: Boolean, position: Int) {
        super.onKeywordFollowChanged(keyword, isFollow, position)
    }

    /**
     * Opens another instance of this screen for the tapped keyword, started for result with
     * this.requestCode.
     */
    override fun onClickMoveKeyword(keyword: Keyword, position: Int, type: String) {
        val intent = Intent(this, KeywordArticlesActivity::class.java)
        intent.putExtra(AppResources.getString(R.string.key_keyword), keyword)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivityForResult(intent, this.requestCode)
        AnalyticsLogger.EventTracker.logKeywordButton(keyword, AnalyticsLogger.EventTracker.ScreenType.KEYWORD_ARTICLE)
    }

    /**
     * When both codes are 8800, this screen passes the same result code to its caller and closes,
     * so screens opened from one another with that request code close in turn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 8800 && resultCode == 8800) {
            setResult(resultCode)
            this.finish()
        }
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }
}
