/*
 * Runs a first-launch tutorial as a ViewPager, with a bottom button that advances the pages, asks
 * for notification permission on Android 13+, or ends the tutorial on the last page. onCreate
 * builds the UI and wires the adapter. It adds a page-change listener that restyles the
 * indicators, button and spacers for each page, and it registers the network receiver that
 * onDestroy unregisters. onNextPressed, goToNextPage and the permission callback each log an
 * analytics event before moving one page forward. completeTutorial clears the first-time
 * preference and finishes the activity.
 */
package com.linecorp.livedoornews.app.tutorial

import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import app.actiondialog.CustomDialog

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.config.document.ConfigDocumentActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.PreferenceUtils
import com.linecorp.livedoornews.utils.StatusBarUtils

import timber.log.Timber

import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity

class TutorialActivity : AppCompatActivity(), TutorialClickListener {

    /**
     * Last page reported by onPageSelected, so onResume can log the screen again. It stays 0 until
     * a page is selected.
     */
    private var currentPosition = 0
    /**
     * Read from the "key_temp" extra in onCreate. When true, completeTutorial only finishes and
     * does not start MainActivity.
     */
    private var isTemp = false
    /**
     * onCreate assigns the earthquake type string here before anything reads it, so every
     * isEarthquake comparison below compares against that value.
     */
    private var tutorialType: String = ""
    private lateinit var pager: ViewPager
    lateinit var adapter: TutorialPagerAdapter
    lateinit var ui: TutorialUI


    /**
     * The first-time flag is written before leaving, so the next launch can skip the tutorial.
     * finish() runs in both branches, so the tutorial never stays on the back stack.
     */
    private fun completeTutorial() {
        PreferenceUtils.putPreference(
                this,
                R.string.pIsFirstTime,
                false
        )
        if(!isTemp) {
            startActivity<MainActivity>(MainActivity.keyFromTutorial to true)
        }
        finish()
    }

    /**
     * The dialog is not cancelable, so the user has to close it through its own buttons. Its title
     * and fragment tag are both empty.
     */
    private fun showErrorDialog(fm: FragmentManager) {
        val message = AppResources.getString(R.string.network_error_body)
        val dialog =
            CustomDialog.factory.createDialog("network_error_dialog", "", message)
        dialog.isCancelable = false
        dialog.show(fm, "")
        Timber.d("showErrorDialog call エラーダイアログを表示しました。")
    }


    /**
     * On a page before the last one, on API 33+ without POST_NOTIFICATIONS, it only requests the
     * permission with code 1000 and stays on the page; onRequestPermissionsResult does the
     * advancing. With 3 pages, currentItem 1 advances to 2, while currentItem 2 logs a start event
     * and completes the tutorial.
     */
    fun onNextPressed(){
        val isEarthquake = (tutorialType == AppResources.getString(R.string.tutorial_type_earthquake))
        if (pager.currentItem < adapter.count - 1) {
            // On Android 13+ the notification permission is asked before moving on
            if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                    1000
                )
            } else {
                AnalyticsLogger.EventTracker.trackTutorialNext(pager.currentItem, isEarthquake)
                pager.setCurrentItem(pager.currentItem + 1, true)
            }
        } else {
            AnalyticsLogger.EventTracker.trackTutorialStart(pager.currentItem, isEarthquake)
            completeTutorial()
        }
    }

    /**
     * Advances with neither the permission check nor the last-page check that onNextPressed makes.
     */
    fun goToNextPage() {
        val isEarthquake = (tutorialType == AppResources.getString(R.string.tutorial_type_earthquake))
        AnalyticsLogger.EventTracker.trackTutorialNext(pager.currentItem, isEarthquake)
        pager.setCurrentItem(pager.currentItem + 1, true)
    }

    // The two tutorial buttons: skip moves on without asking, receive asks for the permission.
    fun onSkipClicked() = goToNextPage()

    fun onReceiveClicked() = onNextPressed()

    /**
     * Called through ui.linkSpan, which gets this activity as its listener in onCreate. It opens
     * the document screen with "screen" set to "usage".
     */
    override fun onLinkClicked() {
        startActivity<ConfigDocumentActivity>("screen" to "usage")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isTemp = intent.getBooleanExtra("key_temp", false)
        tutorialType = AppResources.getString(R.string.tutorial_type_earthquake)
        StatusBarUtils.setTransparentStatusBar(this)
        ui = TutorialUI()
        ui.setContentView(this)
        // pager and ui.pager refer to the same ViewPager; the navigation methods use pager.
        pager = ui.pager

        val fm = supportFragmentManager
        adapter = TutorialPagerAdapter(fm, tutorialType)
        pager.adapter = adapter
        ui.pager.adapter = adapter

        // The earthquake type keeps 2 offscreen pages alive and hides pagerLayout; any other type
        // keeps 4 and shows it.
        if (tutorialType == AppResources.getString(R.string.tutorial_type_earthquake)) {
            ui.pager.offscreenPageLimit = 2
            ui.pagerLayout.visibility = View.INVISIBLE
        } else {
            ui.pager.offscreenPageLimit = 4
            ui.pagerLayout.visibility = View.VISIBLE
        }

        // Captured once, before any page changes, so pages before the last can restore the
        // button's original width and weight after the last page has changed them.
        val defaultButtonWidth = (ui.button.layoutParams as LinearLayout.LayoutParams).width
        val defaultButtonWeight = (ui.button.layoutParams as LinearLayout.LayoutParams).weight
        ui.pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {}

            // The last page is adapter.count - 1. With 3 pages, position 2 sets the end label, a
            // fixed width and weight 0, hides the spacers and skip button, and shows the usage
            // text. Positions 0 and 1 restore the defaults; the usage text becomes INVISIBLE, so
            // it keeps its space.
            override fun onPageSelected(position: Int) {
                ui.indicators.forEachIndexed { i, imageView ->
                    imageView.setBackgroundResource(
                            if (position == i) {
                                R.drawable.pager_indicator_selected
                            } else {
                                R.drawable.pager_indicator_default
                            }
                    )
                }

                ui.button.setText(
                    if (position == (adapter.count - 1)) {
                        R.string.tutorial_end
                    } else {
                        R.string.tutorial_receive
                    }
                )

                val buttonWidth = DisplayHelper.converter.toPixels(200)
                val param = ui.button.layoutParams as LinearLayout.LayoutParams
                param.width = if (position == (adapter.count - 1)) buttonWidth else defaultButtonWidth
                // Weight 0 lets the fixed width apply instead of a weighted share of the row.
                param.weight = if (position == (adapter.count - 1)) 0f else defaultButtonWeight
                ui.button.layoutParams = param

                ui.blankLeft.visibility =
                        if (position == (adapter.count - 1)) View.GONE else View.VISIBLE
                ui.blankCenter.visibility =
                        if (position == (adapter.count - 1)) View.GONE else View.VISIBLE
                ui.blankRight.visibility =
                        if (position == (adapter.count - 1)) View.GONE else View.VISIBLE
                ui.skipButton.visibility =
                        if (position == (adapter.count - 1)) View.GONE else View.VISIBLE
                ui.usageText.visibility =
                        if (position == (adapter.count - 1)) View.VISIBLE else View.INVISIBLE

                currentPosition = position
                AnalyticsLogger.ScreenEvents.trackTutorial(
                    position,
                    tutorialType == AppResources.getString(R.string.tutorial_type_earthquake)
                )
            }
        })
        ui.linkSpan.setListener(this)

        // Registers the shared networkChecker for connectivity-change broadcasts. Each
        // registration here must be matched by the unregisterReceiver call in onDestroy.
        registerReceiver(
            LivedoorNews.networkChecker,
            IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        )
        LivedoorNews.setNetworkCheckEnabled(true)

        // When launch reported an init error, a network error dialog is shown over the first page.
        if (intent.getBooleanExtra(AppResources.getString(R.string.intent_key_init_error), false)) {
            val fm = supportFragmentManager
            showErrorDialog(fm)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(LivedoorNews.networkChecker)
    }

    /**
     * Advances whatever the request code or grant result is, so a denied permission still moves on
     * to the next page.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val isEarthquake = (tutorialType == AppResources.getString(R.string.tutorial_type_earthquake))
        AnalyticsLogger.EventTracker.trackTutorialNext(pager.currentItem, isEarthquake)
        pager.setCurrentItem(pager.currentItem + 1, true)
    }

    /**
     * onPageSelected fires only when the page changes, so returning to this screen re-logs the
     * current page. On the first resume that page is 0.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsLogger.ScreenEvents.trackTutorial(
            currentPosition,
            tutorialType == AppResources.getString(R.string.tutorial_type_earthquake)
        )
    }
}
