/*
 * Lists the labels that can be added as tabs, either topic tabs or new tabs depending on an intent
 * extra, and opens a preview screen when one is tapped. onCreate reads the type and loads the
 * saved labels, using defaults when none are saved. It then copies their active flags onto the
 * full label list for that type and hands the rows to AddTabAdapter. SortLabelEvents from the
 * event bus update the active flag on matching labels and rebuild the rows. When the preview
 * returns the expected code, this screen passes that code on and closes.
 */
package com.linecorp.livedoornews.app.config.edittab

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.config.tabpreview.TabPreviewActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.data.SortLabel
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import com.linecorp.livedoornews.utils.TabUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.event.EventBus
import app.event.SortLabelEvent
import app.home.BaseHomeFragment
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivityForResult
import timber.log.Timber

class AddTabDetailActivity : LDNSubActivity(), AddTabAdapter.RowListener {

    /**
     * These values are compared with the "key_type" int extra.
     */
    enum class TabType constructor(val value: Int) {
        TOPICS_TAB(0),
        NEW_TAB(1)
    }

    lateinit private var ui: AddTabUi
    lateinit private var adapter: AddTabAdapter
    /**
     * Created in initEvent and disposed in onDestroy.
     */
    private var disposables: CompositeDisposable? = null
    private var tabType: Int = TabType.TOPICS_TAB.value
    /**
     * Shared by mergeLabels' result, buildAdapterItems and the in-place updates in onTabEvent.
     */
    private var labels: MutableList<SortLabel> = mutableListOf()


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is passed on and the screen closes only when both the request code and the
        // result code are 8800; any other result leaves the screen open.
        if (requestCode == 8800 && resultCode == 8800) {
            this.setResult(resultCode)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null intent or a missing extra both fall back to the topics tab.
        tabType = this.intent?.run {
            this.getIntExtra("key_type", TabType.TOPICS_TAB.value)
        } ?: TabType.TOPICS_TAB.value

        ui = AddTabUi()
        ui.setContentView(this)

        ui.title = AppResources.getString(
            if (tabType == TabType.NEW_TAB.value)
                R.string.new_tab_title
            else
                R.string.topic_tab_title
        )

        setSupportActionBar(ui.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initEvent()

        val sortLabels = TabUtils.getSortLabels()
        // An empty saved list falls back to the defaults, so mergeLabels still has active flags to
        // copy.
        val activeLabels = if (sortLabels.isEmpty())
            TabUtils.getDefaultLabels()
        else
            sortLabels

        val allLabels = if (tabType == TabType.NEW_TAB.value)
            TabUtils.getAllNewTabLabels()
        else
            TabUtils.getMainTabLabels()

        // For example, allLabels [A, B] merged with saved [B active] gives [A, B active], where A
        // keeps its own flag.
        labels = mergeLabels(activeLabels, allLabels)

        adapter = AddTabAdapter(this, this)
        adapter.setItems(buildAdapterItems())
        ui.addRecycler.adapter = adapter
    }

    override fun onPause() {
        super.onPause()
        // This stops the network check that onResume started, so the check runs only while the
        // screen is in front.
        LivedoorNews.stopNetworkCheck()
    }

    override fun onDestroy() {
        disposables?.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        LivedoorNews.networkChecker.setListener(this)
        // The offline banner stays hidden while checking is disabled, and otherwise shows only when
        // no network is available.
        ui.network.visibility = if (!LivedoorNews.isNetworkCheckEnabled() || NetworkUtil.isNetworkAvailable(applicationContext)) View.GONE else View.VISIBLE
        LivedoorNews.startNetworkCheck()
        if (tabType == TabType.NEW_TAB.value) {
            AnalyticsLogger.ScreenEvents.trackSubCategoryList()
        } else {
            AnalyticsLogger.ScreenEvents.trackTopicsList()
        }
    }

    /**
     * Builds one TabItem per label, in order; no title or divider rows are added here.
     */
    private fun buildAdapterItems(): List<AddTabAdapter.AdapterItem> {
        val listItems = mutableListOf<AddTabAdapter.AdapterItem>()
        labels.map {
            listItems.add(AddTabAdapter.TabItem(it))
        }
        return listItems
    }

    // Takes every label of allLabels, carrying over the active state of a saved label with the same title
    private fun mergeLabels(activeLabels: List<SortLabel>, allLabels: List<SortLabel>): MutableList<SortLabel> {
        val result = mutableListOf<SortLabel>()
        allLabels.map {
            var isActived = false
            activeLabels.map { sortLabel ->
                if (sortLabel.title == it.title) {
                    // This writes to the allLabels object itself, so the list passed in is changed
                    // as well.
                    it.isActive = sortLabel.isActive
                    result.add(it)
                    isActived = true
                }
            }
            if (!isActived) {
                result.add(it)
            }
        }
        return result
    }

    private fun initEvent() {
        disposables?.dispose()
        if (disposables == null) {
            disposables = CompositeDisposable()
        }

        // serialize stops emissions from several threads from overlapping; observeOn delivers them
        // on the main thread, and errors are logged before they reach the subscriber.
        disposables?.add(
            EventBus
                .ofType(SortLabelEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { e -> logEventError(e) }
                .subscribe { onTabEvent(it) }
        )
    }

    private fun logEventError(e: Throwable) {
        Timber.d("rx event bus error : %s", e.message)
    }

    private fun onTabEvent(event: SortLabelEvent) {
        GlobalScope.launch(Dispatchers.Main) {
            val eventLabel = event.item
            // Matching uses TabUtils.isSameLabel rather than the title match in mergeLabels, and
            // every matching label is updated before all rows are rebuilt.
            labels.map {
                if (TabUtils.isSameLabel(eventLabel, it)) {
                    it.isActive = eventLabel.isActive
                }
            }

            adapter.setItems(buildAdapterItems())
        }
    }

    override fun onTitleChange(title: String) {
    }

    override fun onLabelClick(label: SortLabel) {
        // The screen name built from the topic id, title and keyword id is logged as a
        // sub-category or topics tap, depending on tabType.
        val tabName = BaseHomeFragment.companion.getScreenNameFor(label.topicsId, label.title, label.keywordId)
        if (tabType == TabType.NEW_TAB.value) {
            AnalyticsLogger.EventTracker.tapSubCategoryTab(tabName)
        } else {
            AnalyticsLogger.EventTracker.tapTopicsTab(tabName)
        }
        // Request code 8800 is the value onActivityResult checks, and the label's fields go to the
        // preview as extras under these keys.
        startActivityForResult<TabPreviewActivity>(8800,
            Pair("screen", "preview"),
            Pair("key_title", label.title),
            Pair("key_sub_title", label.subTitle),
            Pair("key_topic_id", label.topicsId),
            Pair("key_keyword_id", label.keywordId),
            Pair("key_active", label.isActive)
        )
    }
}
