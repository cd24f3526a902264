/*
 * Lets the user reorder their active tabs by dragging and switch tabs on or off from grouped
 * candidate lists. onCreate first fetches keyword data when the network is available and saves the
 * keyword tabs that have not expired. It calls setup once that fetch succeeds or fails, or at once
 * when offline. setup builds the views, fills sortLabels with the main labels and copies their
 * active flags into four category lists, which AddTabAdapter shows. Toggles post SortLabelEvent in
 * EDIT_TAB mode; events in other modes update sortLabels and the category lists. The full ordered
 * list goes out as SortLabelListEvent when a drag ends and on pause.
 */
package com.linecorp.livedoornews.app.config.edittab

import timber.log.Timber
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.home.BaseHomeFragment
import app.event.EventBus
import app.event.MainViewEvent
import app.event.SortLabelEvent
import app.event.SortLabelListEvent
import app.ui.feedback.SnackbarUtil
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.config.edittab.rows.SortRowUi
import com.linecorp.livedoornews.app.config.tabpreview.TabPreviewActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.KeywordTab
import com.linecorp.livedoornews.data.Keywords
import com.linecorp.livedoornews.data.SortLabel
import com.linecorp.livedoornews.data.httpGetKeyword
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import com.linecorp.livedoornews.utils.TabSettings
import com.linecorp.livedoornews.utils.TabUtils
import com.linecorp.livedoornews.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivityForResult
import java.util.Date

/**
 * Implements the adapter, UI and row listener interfaces, so rows and the toolbar UI call back
 * into this activity.
 */
class EditTabActivity : LDNSubActivity(), AddTabAdapter.RowListener, EditTabUI.EditTabListener, SortRowUi.SortRowListener {

  /**
   * Assigned only in setup, and only when the intent has extras, so other callbacks check
   * isInitialized first.
   */
  private lateinit var ui: EditTabUI
  /**
   * Set by onResume so that setup, which may finish later, still applies the network banner state.
   */
  private var resumed: Boolean = false
  private var tabSettings: TabSettings? = null
  /**
   * Holds the SortLabelEvent subscription; it is cleared before resubscribing and in onDestroy.
   */
  private var disposables: CompositeDisposable? = null
  private lateinit var addTabAdapter: AddTabAdapter
  private lateinit var sortAdapter: SortLabelAdapter

  /**
   * Drags are started only through onDragStart because long-press dragging is turned off in the
   * callback.
   */
  private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Keyword tabs get their own analytics event carrying topic id and title; the preview is
     * opened with request code 8800, which onActivityResult checks.
     */
    override fun onLabelClick(item: SortLabel) {
        val tabName = BaseHomeFragment.companion.getScreenNameFor(item.topicsId, item.title, item.keywordId)
        when(tabName) {
            AppResources.getString(R.string.screen_name_keyword) -> AnalyticsLogger.EventTracker.tapEditTabKeyword(item.topicsId, item.title, tabName)
            else -> AnalyticsLogger.EventTracker.tapEditTab(tabName)
        }
        startActivityForResult<TabPreviewActivity>(8800,
                "screen" to "preview",
                "key_title" to item.title,
                "key_sub_title" to item.subTitle,
                "key_topic_id" to item.topicsId,
                "key_keyword_id" to item.keywordId,
                "key_active" to item.isActive
        )
    }

    /**
     * The four category lists are filled in setup by mergeLabels, and onLabelChanged keeps their
     * isActive flags in step with toggles.
     */
    private var topLabels: List<SortLabel> = mutableListOf()
    private var specialLabels: List<SortLabel> = mutableListOf()
    private var popularLabels: List<SortLabel> = mutableListOf()
    private var newLabels: List<SortLabel> = mutableListOf()

    /**
     * Mutates the labels in place and updates every match, not only the first one.
     */
    private fun updateLabelActive(item: SortLabel, labels: List<SortLabel>) {
        labels.forEach { label ->
            if (TabUtils.isSameLabel(item, label)) {
                label.isActive = item.isActive
            }
        }
    }

    /**
     * Flattens the categories into rows: title, tabs, then a blank separator. The topic and new
     * sections also end with a "more" row. Its count comes from the full label lists, e.g. 12
     * labels from getAllNewTabLabels give a "more" text formatted with 12. Its title equals the
     * section title, which onTitleChange compares to pick the detail type.
     */
    private fun buildAdapterItems(): List<AddTabAdapter.AdapterItem> {
        val items = mutableListOf<AddTabAdapter.AdapterItem>()
        items.add(AddTabAdapter.TitleItem(AddTabAdapter.TitleData(
                AppResources.getString(R.string.topic_tab_title), AppResources.getString(R.string.topic_tab_sub_title))))
        topLabels.forEach {
            items.add(AddTabAdapter.TabItem(it))
        }
        items.add(AddTabAdapter.MoreItem(AddTabAdapter.MoreData(AppResources.getString(R.string.topic_tab_title),
                AppResources.getFormattedString(R.string.tab_add_more, TabUtils.getMainTabLabels().size))))
        items.add(AddTabAdapter.BlankItem())

        items.add(AddTabAdapter.TitleItem(AddTabAdapter.TitleData(
                AppResources.getString(R.string.special_tab_title), AppResources.getString(R.string.special_tab_sub_title))))
        specialLabels.forEach {
            items.add(AddTabAdapter.TabItem(it))
        }
        items.add(AddTabAdapter.BlankItem())

        items.add(AddTabAdapter.TitleItem(AddTabAdapter.TitleData(
                AppResources.getString(R.string.popular_tab_title), AppResources.getString(R.string.popular_tab_sub_title))))
        popularLabels.forEach {
            items.add(AddTabAdapter.TabItem(it))
        }
        items.add(AddTabAdapter.BlankItem())

        items.add(AddTabAdapter.TitleItem(AddTabAdapter.TitleData(
                AppResources.getString(R.string.new_tab_title), AppResources.getString(R.string.new_tab_sub_title))))
        newLabels.forEach {
            items.add(AddTabAdapter.TabItem(it))
        }
        items.add(AddTabAdapter.MoreItem(AddTabAdapter.MoreData(AppResources.getString(R.string.new_tab_title),
                AppResources.getFormattedString(R.string.tab_add_more, TabUtils.getAllNewTabLabels().size))))
        return items
    }

    /**
     * Returns labels in their own order and copies isActive from any matching item onto the label
     * object itself; labels with no match keep their own flag.
     */
    private fun mergeLabels(items: List<SortLabel>, labels: List<SortLabel>): List<SortLabel> {
        val newLabels = mutableListOf<SortLabel>()
        labels.forEach { label ->
            var add = false
            items.forEach {
                if (TabUtils.isSameLabel(it, label)) {
                    label.isActive = it.isActive
                    newLabels.add(label)
                    add = true
                }
            }
            if(!add) newLabels.add(label)
        }
        return newLabels
    }

    /**
     * Main labels in the user's order; onMove uses adapter positions directly as indexes into this
     * list.
     */
    private var sortLabels: MutableList<SortLabel> = mutableListOf()

    private fun createTouchCallback(): ItemTouchHelper.SimpleCallback {
        // Drags go up or down. getSwipeDirs returns 0, so the LEFT swipe given here never fires.
        return object: ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                         ItemTouchHelper.LEFT) {

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // Runs when a drag ends, so the new order is posted once per drag rather than on
                // every step.
                onDragClear(viewHolder)
            }

            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return 0
            }

            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder1: RecyclerView.ViewHolder,
                                viewHolder2: RecyclerView.ViewHolder): Boolean {

                val fromPosition = viewHolder1.adapterPosition
                val toPosition = viewHolder2.adapterPosition

                // アクティブはデフォルトのまま
                if (toPosition == 0) {
                    // Rejecting the move keeps row 0 fixed, e.g. dragging row 3 onto row 0 leaves
                    // the list unchanged.
                    return false
                }

                if (viewHolder1.itemViewType == viewHolder2.itemViewType) {
                    // Remove then insert at the target index, e.g. moving 2 to 4 in [A,B,C,D,E]
                    // gives [A,B,D,E,C]. Only rows of the same view type swap.
                    sortLabels.add(toPosition, sortLabels.removeAt(fromPosition))
                    ui.recycler.adapter?.notifyItemMoved(fromPosition, toPosition)
                }

                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
            }
        }
    }

    override fun onAddTabSelected() {
      // Drops every non-main label from the sort list.
      sortLabels = sortLabels.filter { TabUtils.isMainLabel(it) }.toMutableList()
    }

    override fun onSortTabSelected() {
      sortLabels = sortLabels.filter { TabUtils.isMainLabel(it) }.toMutableList()
      // Unlike onAddTabSelected, this also pushes the filtered list to the sort adapter.
      sortAdapter.setItems(sortLabels)
    }

    fun onDragClear(viewHolder: RecyclerView.ViewHolder) {
      viewHolder.itemView.isPressed = false
      notifyTabChange()
    }

    /**
     * Builds the complete list: main labels in current order, then non-main ones, then every known
     * label missing from sortLabels.
     */
    fun notifyTabChange() {
      val mainLabels = mutableListOf<SortLabel>()
      val additionalLabels = mutableListOf<SortLabel>()
      val allLabels = TabUtils.getAllLabels()

      sortLabels.forEach {
        if (TabUtils.isMainLabel(it)) {
          mainLabels.add(it)
        } else {
          additionalLabels.add(it)
        }
      }

      var count = sortLabels.size

      allLabels.forEach {
        // Missing labels are marked inactive and numbered after the sort list, e.g. with 5 sort
        // labels the first missing one gets position 5 and the next 6.
        if (sortLabels.none { item -> TabUtils.isSameLabel(item, it)}) {
          it.position = count
          it.isActive = false
          additionalLabels.add(it)
          count++
        }
      }

      val newLabels: List<SortLabel> = (mainLabels + additionalLabels).toList()
      Timber.d("SortTabActivity notifyTabEvent TabChangeEvent: %s", newLabels)
      EventBus.post(SortLabelListEvent(newLabels))
    }

    /**
     * Starts the drag by hand and shows the row as pressed; onDragClear resets the pressed state.
     */
    fun onDragStart(viewHolder: RecyclerView.ViewHolder) {
      itemTouchHelper.startDrag(viewHolder)
      viewHolder.itemView.isPressed = true
    }

    /**
     * Builds a fresh SortLabel with the new flag instead of changing item, updates the category
     * lists and shows an add or delete message.
     */
    override fun onSortChanged(item: SortLabel, sort: Boolean) {
        onLabelChanged(SortLabel(item.title, item.subTitle, sort, item.position, item.topicsId, item.keywordId))
        SnackbarUtil.showSnackbar(ui.root, AppResources.getFormattedString(
                if (sort) R.string.information_add_tab else R.string.information_delete_tab, item.title))
        // EDIT_TAB mode makes this activity's own onEventReceived skip the event it posts here.
        EventBus.post(SortLabelEvent(SortLabel(item.title, item.subTitle, sort, item.position, item.topicsId, item.keywordId), SortLabelEvent.Mode.EDIT_TAB))
    }

    private fun subscribeEvents() {
      // Clearing first stops repeated setup calls from stacking subscriptions;
      // CompositeDisposable.clear keeps the container usable.
      disposables?.clear()
      if (disposables == null) {
        disposables = CompositeDisposable()
      }
        // serialize orders emissions coming from different threads, and observeOn moves handling
        // to the main thread, where the lists and adapters are touched.
        disposables?.add(
            EventBus.ofType(SortLabelEvent::class.java)
            .serialize()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { logRxError(it) }
            .subscribe { onEventReceived(it) })

    }

    private fun logRxError(e: Throwable) {
        Timber.d("rx event bus error : %s", e.message)
    }

    private fun onEventReceived(e: SortLabelEvent) {
        // Skips EDIT_TAB events, which onSortChanged posts itself.
        if (e.pos != SortLabelEvent.Mode.EDIT_TAB) {
            GlobalScope.launch(Dispatchers.Main) {
                val item = e.item
                var activeTag: SortLabel? = null
                // Copies the new flag onto every matching entry; activeTag ends up as the last
                // match.
                sortLabels.forEach {
                    if (TabUtils.isSameLabel(it, item)) {
                        it.isActive = item.isActive
                        activeTag = it
                    }
                }
                val tag = activeTag
                // A known label that was switched off is removed, and a new active label is
                // appended at the end. A new inactive one only refreshes the adapter; a known
                // active one keeps its place.
                if (tag != null) {
                    if (!item.isActive)   {
                        sortLabels.remove(tag)
                    }
                } else {
                    if (item.isActive) {
                        sortLabels.add(item)
                    } else {
                        sortAdapter.setItems(sortLabels)
                    }
                }
                // Tab情報更新
                // show の入替をAdapterに送る
                onLabelChanged(item)
            }
        }
    }

    /**
     * The title comes from a "more" row. The new-tab title opens the NEW_TAB detail, and any other
     * title opens TOPICS_TAB, with request code 8901.
     */
    override fun onTitleChange(title: String) {
        val type = if (title == AppResources.getString(R.string.new_tab_title))
            AddTabDetailActivity.TabType.NEW_TAB else AddTabDetailActivity.TabType.TOPICS_TAB
        AnalyticsLogger.EventTracker.trackMoreTabTap()
        startActivityForResult<AddTabDetailActivity>(8901,
                "screen" to "",
                "key_type" to type.value)
    }

    /**
     * Runs on the main dispatcher so that view work happens on the main thread whatever thread
     * calls it.
     */
    private fun setup() {
        GlobalScope.launch(Dispatchers.Main) {
            subscribeEvents()
            // Without intent extras, only the event subscription is set up and no views or
            // adapters are built.
            if (intent.extras != null) {
                tabSettings = TabSettings()
                val editTabUI = EditTabUI()
                editTabUI.listener = this@EditTabActivity
                ui = editTabUI
                ui.setContentView(this@EditTabActivity)
                ui.title = AppResources.getString(R.string.sort_tab_title)
                setSupportActionBar(ui.toolbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                itemTouchHelper = ItemTouchHelper(createTouchCallback())
                itemTouchHelper.attachToRecyclerView(ui.recycler)

                // Saved labels go through TabUtils.mergeLabels; when none are saved, the default
                // labels are used.
                var labels = TabUtils.getSortLabels()
                labels = if (labels.isNotEmpty()) {
                    TabUtils.mergeLabels(labels.toMutableList())
                } else {
                    TabUtils.getDefaultLabels()
                }

                // Only main labels go into the sort list; the rest appear only in the category
                // lists.
                labels.forEach {
                    if (TabUtils.isMainLabel(it)) {
                        sortLabels.add(it)
                    }
                }

                // Each category list takes its active flags from the sort list just built.
                topLabels = mergeLabels(sortLabels, TabUtils.getBasicTabLabels())
                specialLabels = mergeLabels(sortLabels, TabUtils.getKeywordLabels())
                popularLabels = mergeLabels(sortLabels, TabUtils.getTopicsKeywordLabels())
                newLabels = mergeLabels(sortLabels, TabUtils.getSimpleNewTabLabels())

                sortAdapter = SortLabelAdapter(this@EditTabActivity, this@EditTabActivity)
                sortAdapter.setItems(sortLabels)
                ui.recycler.adapter = sortAdapter

                addTabAdapter = AddTabAdapter(this@EditTabActivity, this@EditTabActivity)
                addTabAdapter.setItems(buildAdapterItems())
                ui.addRecycler.adapter = addTabAdapter

                // Covers onResume having run before ui existed, when its own banner update was
                // skipped.
                if (resumed) ui.network.visibility = if (LivedoorNews.isOnline() && NetworkUtil.isNetworkAvailable(applicationContext))
                    View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Rebuilds the whole add-tab list after syncing flags; it needs addTabAdapter, which setup
     * creates.
     */
    private fun onLabelChanged(item: SortLabel) {
        updateLabelActive(item, topLabels)
        updateLabelActive(item, specialLabels)
        updateLabelActive(item, popularLabels)
        updateLabelActive(item, newLabels)
        addTabAdapter.setItems(buildAdapterItems())
    }

    /**
     * setup is deferred until the keyword request returns, success or failure, and runs at once
     * when offline.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImpressionTracker.helper.onScreenChanged(AppResources.getString(R.string.ts_sort_tab))
        EventBus.post(MainViewEvent(MainViewEvent.Kind.DISMISS_ONLY))

        // Fetch Tab Info
        if (NetworkUtil.isNetworkAvailable(this)) {
            httpGetKeyword(MainActivity.userId) { request, response, result ->
                result.success(KeywordLoadedCallback())
                result.failure(KeywordErrorCallback())
            }
        } else {
          setup()
        }
    }

    /**
     * Keeps keywords whose display_time parses and is still in the future. A past or unparseable
     * time drops the keyword, and a null title or description becomes an empty string.
     */
    inner class KeywordLoadedCallback : (Keywords) -> Unit {
        override fun invoke(p1: Keywords) {
          val tabs = mutableListOf<KeywordTab>()
          p1.keywords.forEach { keywordInfo ->
            keywordInfo.display_time?.let {
              val expireDate = DateUtils.parseDate(it, AppResources.getString(R.string.date_time_format))
              // compareTo below zero means the current time is before the expiry date.
              if (expireDate != null && Date().compareTo(expireDate) < 0) {
                val keywordTitle = keywordInfo.title ?: ""
                val keywordDescription = keywordInfo.description ?: ""
                val keywordTimeLimit = keywordInfo.display_time ?: ""
                val keywordTab = KeywordTab( keywordInfo.id.toString(), keywordTitle, keywordDescription, keywordTimeLimit)
                tabs.add(keywordTab)
              }
            }
          }
          TabUtils.saveKeywordTabs(tabs)
          this@EditTabActivity.setup()
          // Tells the main screen to refresh its adapter after the keyword tabs are saved.
          EventBus.post(MainViewEvent(MainViewEvent.Kind.REFRESH_ADAPTOR))
        }
    }

    /**
     * On failure, saved keyword tabs are replaced with an empty list before setup runs.
     */
    inner class KeywordErrorCallback : (FuelError) -> Unit {
        override fun invoke(p1: FuelError) {
            TabUtils.saveKeywordTabs(mutableListOf<KeywordTab>())
            this@EditTabActivity.setup()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 8800 from either child screen closes this screen too and passes the same
        // code up.
        if ((requestCode == 8800 || requestCode == 8901) && resultCode == 8800) {
            setResult(resultCode)
            finish()
        }
    }

    /**
     * Hides the banner only if the UI exists and shows the snackbar on the first child of the
     * content view.
     */
    override fun onOnline() {
        if (::ui.isInitialized) ui.network.visibility = View.GONE
        LivedoorNews.setOnline(true)
        findViewById<View>(android.R.id.content)?.let {
            val rootView = (it as? ViewGroup)?.getChildAt(0)
            rootView?.let { SnackbarUtil.show(this, it, AppResources.getString(R.string.information_connect_internet)) }
        }
    }

    override fun onOffline() {
        if (::ui.isInitialized) ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
    }

  /**
   * Posts the current order on every pause; the guard covers a pause before setup has created the
   * adapters.
   */
  override fun onPause() {
    super.onPause()
    LivedoorNews.onActivityPaused()

    // 行を動かしたとしたら下記処理を追加
    if (::sortAdapter.isInitialized) notifyTabChange()
  }

  override fun onDestroy() {
    disposables?.clear()
    super.onDestroy()
  }

  /**
   * Registers for network changes and refreshes the banner when the UI already exists.
   */
  override fun onResume() {
      super.onResume()
      LivedoorNews.networkChecker.setListener(this)
      if (::ui.isInitialized) {
          ui.network.visibility = if (LivedoorNews.isOnline() && NetworkUtil.isNetworkAvailable(applicationContext))
              View.GONE else View.VISIBLE
      }
      resumed = true

    LivedoorNews.onActivityResumed()
    AnalyticsLogger.ScreenEvents.trackEditTab()
  }

}
