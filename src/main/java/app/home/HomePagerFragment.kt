/*
 * Builds the home screen's tab strip and view pager, keeps a badge flag for each tab, and shows
 * the offline banner, reload button, failure text and review prompt. onCreateView calls initUi,
 * which creates the UI, connects the pager adapter to the TabLayout and fits the tabs, and then
 * calls subscribeEvents. subscribeEvents sends six EventBus event types, on the main thread, to
 * the handlers below. Tab lists arrive as SortLabel lists. Only main labels become tabs, and
 * updateItems pushes them into the adapter before the tab layout and custom tab views are rebuilt.
 * The current labels, the selected position, the badge flags and the lifecycle flags live in the
 * companion object, so every instance shares them.
 */
package app.home

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.config.edittab.EditTabActivity
import com.linecorp.livedoornews.app.home.follow.FollowKeywordFragment
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.view.tab.CustomTabUi
import app.actiondialog.CustomDialog
import app.category.CategoryFragment
import app.event.ArticlePositionEvent
import app.event.EventBus
import app.event.IndexFlag
import app.event.MainViewEvent
import app.event.OptionalFlagEvent
import app.event.SortLabelEvent
import app.event.SortLabelListEvent
import app.ui.feedback.SnackbarUtil
import com.linecorp.livedoornews.data.SortLabel
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.NetworkChecker
import com.linecorp.livedoornews.utils.PreferenceUtils
import com.linecorp.livedoornews.utils.TabUtils
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

/**
 * The fragment is its own network listener and its own global layout listener. The layout listener
 * is added at the end of initUi and removed in onDestroyView.
 */
class HomePagerFragment : Fragment(), NetworkChecker.NetworkListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Assigned only in initUi, so reading it before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ui: HomePagerUi
    /**
     * Assigned only when fragmentManager is non-null; otherwise the adapter assignment in initUi
     * throws.
     */
    lateinit var adapter: HomePagerAdapter
    /**
     * Created on first subscribeEvents and reused after that; onDestroy disposes its subscriptions
     * but keeps the container.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Stops showReviewDialog from stacking dialogs; only a REVIEW_DIRECT or REVIEW_OK result
     * resets it.
     */
    private var reviewShown = false
    /**
     * Written only by OptionalFlagEvent. While it is false, selecting a tab leaves its badge view
     * and badge flag unchanged.
     */
    private var online = false
    private lateinit var mView: View
    /**
     * Kept so setupTabs can detach the previous listener; without this, each updateItems call
     * would add one more listener.
     */
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    /**
     * Puts a CustomTabUi view into every tab, copies the tab text and colors the selected label. A
     * badge is shown only when a matching label is flagged true in badgeStates and the tab is not
     * selected. Then exactly one selection listener is installed. It runs after the TabLayout's
     * tabs have been rebuilt from the adapter.
     */
    private fun setupTabs() {
        val tabCount = ui.tabLayout.tabCount
        for (i in 0 until tabCount) {
            val tab = ui.tabLayout.getTabAt(i)
            tab?.let {
                val tabUi = CustomTabUi()
                context?.let {context ->
                    tab.customView = tabUi.createView(AnkoContext.createReusable(context))
                    tab.customView?.let {
                        val tabLabel = it.findViewById<TextView>(R.id.custom_tab_label)
                        tabLabel.text = tab.text
                        if (i == selectedPosition) {
                            tabLabel.setTextColor(AppResources.getColor(R.color.tab_text_focus))
                        }
                        val tabBadge = it.findViewById<View>(R.id.custom_tab_badge)
                        // Assumes tab i matches sortLabels[i]; a tab count larger than the list
                        // throws IndexOutOfBoundsException.
                        val matchLabel = findMatchingLabel(sortLabels[i])
                        // Example: if tab 2's label is flagged true and tab 0 is selected, tab 2
                        // shows VISIBLE; if tab 2 is the selected tab, it stays GONE.
                        val badgeVisibility = if (matchLabel != null &&
                                badgeStates[matchLabel] == true &&
                                i != selectedPosition)
                            View.VISIBLE
                        else
                            View.GONE
                        tabBadge.visibility = badgeVisibility
                    }
                }
            }
        }
        tabSelectedListener?.let { ui.tabLayout.removeOnTabSelectedListener(it) }
        val listener = object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
                // dummy
            }
            override fun onTabUnselected(p0: TabLayout.Tab?) {
                p0?.let {
                    p0.customView?.let {
                        val tabLabel = it.findViewById<TextView>(R.id.custom_tab_label)
                        tabLabel.setTextColor(AppResources.getColor(R.color.tab_text_non_focus))
                    }
                }
            }
            override fun onTabSelected(p0: TabLayout.Tab?) {
                p0?.let {
                    p0.customView?.let {
                        val tabLabel = it.findViewById<TextView>(R.id.custom_tab_label)
                        tabLabel.setTextColor(AppResources.getColor(R.color.tab_text_focus))
                        // Clears the flag under the stored equal key when one exists. This
                        // overwrites that entry instead of adding a second key with the same ids
                        // and title.
                        if (online) {
                            it.findViewById<View>( R.id.custom_tab_badge).visibility = View.GONE
                            val matchLabel = findMatchingLabel(sortLabels[p0.position])
                            if (matchLabel != null) {
                                badgeStates.put(matchLabel, false)
                            } else {
                                badgeStates.put(sortLabels[p0.position], false)
                            }
                        }
                    }
                }
            }
        }
        tabSelectedListener = listener
        ui.tabLayout.addOnTabSelectedListener(listener)
    }

    /**
     * Stores a flag only for a tab that has no matching key yet. Once a label has an entry, later
     * IndexFlag events for it change nothing here; only tab selection clears it. A false flag
     * records false but does not hide a badge that is already visible.
     */
    private fun updateTabBadge(tabPosition: Int, showBadge: Boolean) {
        val label = findMatchingLabel(sortLabels[tabPosition])
        if (label == null || label != null && badgeStates[label] == null) {
            val tab = ui.tabLayout.getTabAt(tabPosition)
            tab?.let {
                tab.customView?.let {
                    val tabBadge = it.findViewById<View>(R.id.custom_tab_badge)
                    if (showBadge && !tab.isSelected) {
                        tabBadge.visibility = View.VISIBLE
                    }
                }
            }
            // The key is this tab's own SortLabel instance. Later lookups go through
            // findMatchingLabel, so an equal label loaded later still finds this entry.
            badgeStates.put(sortLabels[tabPosition], showBadge)
        }
    }

    /**
     * Treats child 0 of the TabLayout as the row of tab views. With fewer than three tabs the tabs
     * are fixed width and the spacer is shown; with three or more the row scrolls. Example: 2 tabs
     * give MODE_FIXED with the space visible, and 4 tabs give MODE_SCROLLABLE.
     */
    private fun updateTabLayout() {
        val tabViewGroup = ui.tabLayout.getChildAt(0) as ViewGroup
        val tabsSize = tabViewGroup.childCount
        Timber.d("HomePagerFragment setTabSize tabs size: %s", tabsSize)
        if (tabsSize < 3) {
            ui.tabLayout.tabMode = TabLayout.MODE_FIXED
            ui.tabLayout.scrollable = false
            ui.space.visibility = View.VISIBLE
            Timber.d("HomePagerFragment setTabSize tab mode MODE_FIXED")
        } else {
            ui.tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
            ui.tabLayout.scrollable = true
            ui.space.visibility = View.GONE
            Timber.d("HomePagerFragment setTabSize tab mode MODE_SCROLLABLE")
        }

        // The padding value goes to setPadding as pixels without dp conversion, while the margins
        // below are converted from dp.
        val paddingResId = if (tabsSize == 1) R.integer.tab_home_one_lr_padding else R.integer.tab_home_lr_padding
        val padding = AppResources.getInteger(paddingResId)
        for (i in 0 until tabsSize) {
            val tabView = tabViewGroup.getChildAt(i)
            val layoutParams = tabView.layoutParams as ViewGroup.MarginLayoutParams
            // Taken together, every tab ends up with the same dp right margin, and only the first
            // tab also gets a left margin. With three tabs, each gets a right margin and tab 0
            // also gets a left one.
            if (i < tabViewGroup.childCount - 1) {
                layoutParams.rightMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.tab_home_padding))
            }
            if (i == 0) {
                layoutParams.leftMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.tab_home_padding))
            }
            if (i == tabViewGroup.childCount - 1) {
                layoutParams.rightMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.tab_home_padding))
            }
            tabView.setPadding(padding, 0, padding, 0)
        }
    }

    /**
     * Order matters here. The adapter must be set before setupWithViewPager so the tabs are built
     * from its titles, and updateTabLayout and setupTabs need those tabs to exist. The caller uses
     * only the view from the returned pair.
     */
    private fun initUi(): Pair<HomePagerUi, View> {
        ui = HomePagerUi()
        activity?.let {
            mView = ui.createView(AnkoContext.create(it, this))
        }

        fragmentManager?.let {
            adapter = HomePagerAdapter(it)
        }
        ui.viewPager.adapter = adapter
        // Keeps up to six pages on each side of the current page alive.
        ui.viewPager.offscreenPageLimit = 6
        ui.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
                // dummy
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                // dummy
            }

            override fun onPageSelected(position: Int) {
                // Writes to companion fields, so the selected position and tab name carry over to
                // later instances.
                selectedPosition = position
                tabName = CategoryFragment.getTabTitleOrMain(position)
                Timber.d("HomePagerFragment viewpager onPageSelected: %s", selectedPosition)
                keywordTabPosition = 0

                val tabFragment = adapter.getItem(position)
                // On the follow-keyword page, the badge is hidden as INVISIBLE, its flag is
                // cleared, and a persisted flag is set to false. The preferences file and the key
                // have the same name.
                if (tabFragment is FollowKeywordFragment) {
                    ui.tabLayout.getTabAt(position)?.let {
                        val tabBadge = it.customView?.findViewById<View>(R.id.custom_tab_badge)
                        tabBadge?.visibility = View.INVISIBLE
                    }
                    val isBadgeShown = badgeStates[sortLabels[position]]
                    if (isBadgeShown == true) {
                        badgeStates[sortLabels[position]] = false
                    }

                    // The inner apply is Kotlin's scope function and returns the editor; the outer
                    // apply() is the SharedPreferences write, which saves asynchronously.
                    context?.getSharedPreferences("key_is_show_follow_tab_badge", Context.MODE_PRIVATE)?.edit()?.apply() {
                        putBoolean("key_is_show_follow_tab_badge", false)
                    }?.apply()
                }
            }
        })
        ui.tabLayout.setupWithViewPager(ui.viewPager)
        ui.tabLayout.setTabTextColors(
                AppResources.getColor(R.color.tab_text_non_focus),
                AppResources.getColor(R.color.tab_text_focus))
        updateTabLayout()
        setupTabs()
        ui.tabLayout.viewTreeObserver.addOnGlobalLayoutListener(this)

        return ui to mView
    }

    /**
     * Shows a dialog that cannot be cancelled. reviewShown is set only when a fragmentManager
     * exists, so with no manager a later call tries again.
     */
    private fun showReviewDialog() {
        if (!reviewShown) {
            fragmentManager?.let {
                CustomDialog.newInstance("review_direct").apply {
                    isCancelable = false
                    show(it, "")
                }
                reviewShown = true
            }
        }
    }

    /**
     * sortLabels is replaced before the adapter so that setupTabs indexes the new list. If the tab
     * at the saved selectedPosition now has a different name, the pager returns to page 0.
     * Example: if position 2 was "Sports" and is now "Tech", page 0 is selected.
     */
    private fun updateItems(newItems: List<SortLabel>) {
        Timber.d("HomePagerFragment items size: %s  newitems size: %s", sortLabels.size, newItems.size)
        sortLabels = newItems
        adapter.updateItems(newItems)
        ui.viewPager.adapter?.notifyDataSetChanged()
        updateTabLayout()
        setupTabs()

        if (tabName != CategoryFragment.getTabTitleOrMain(selectedPosition)) {
            ui.viewPager.currentItem = 0
        }
    }

    /**
     * Shows the reload button only while online and when DateUtils reports 30 minutes passed since
     * the stored last-update time. A missing timestamp reads as 0L.
     */
    private fun checkHomeUpdate() {
        if (LivedoorNews.instance.isOnline()) {
            Timber.d("home check start")
            val timingPref = context?.getSharedPreferences(AppResources.getString(R.string.home_pref_time), Context.MODE_PRIVATE)
            timingPref?.run {
                val lastTime = getLong(AppResources.getString(R.string.home_last_update), 0L)
                if (DateUtils.isPassingMinutes(lastTime, 30L)) {
                    ui.reloadButton.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The dialog appears only when the review is not marked done and the confirm flag is true.
     * With no context, the first check yields true and the second yields false, so nothing is
     * shown.
     */
    private fun showReviewIfNeeded() {
        val needToShowReviewDirect = context?.let {
            !(PreferenceUtils.getPreference(it, R.string.pref_review_done,
                    false) as Boolean)
        } ?: true
        if (needToShowReviewDirect) {
            val reviewConfirmed = context?.let {
                PreferenceUtils.getPreference(it, R.string.pref_review_confirm,
                        false) as Boolean
            } ?: false
            if (reviewConfirmed) {
                showReviewDialog()
            }
        }
    }

    /**
     * Returns the first badge key whose topicsId, title and keywordId equal the tab's; fields such
     * as position and isActive may differ. This is a linear scan over the keys.
     */
    private fun findMatchingLabel(tabLabel: SortLabel): SortLabel? = badgeStates.keys.find { label ->
        //不要属性を無視する
        tabLabel.topicsId == label.topicsId && tabLabel.title == label.title &&
                tabLabel.keywordId == label.keywordId
    }

    /**
     * Each stream is serialized and observed on the main thread. doOnError only logs; the error
     * still ends that subscription.
     */
    private fun subscribeEvents() {
        // Clearing first means repeated calls dispose the old subscriptions instead of doubling
        // them, while the same container is kept.
        disposables?.clear()
        disposables = disposables ?: CompositeDisposable()
        disposables?.run {
            add(EventBus.ofType(SortLabelListEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
                .doOnError(this@HomePagerFragment::onTabEventError)
                .subscribe(this@HomePagerFragment::onTabsChanged))
            add(EventBus.ofType(SortLabelEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
                .doOnError(this@HomePagerFragment::onTabActiveEventError)
                .subscribe(this@HomePagerFragment::onTabActiveChanged))
            add(EventBus.ofType(MainViewEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
                .doOnError(this@HomePagerFragment::onNetworkEventError)
                .subscribe(this@HomePagerFragment::onNetworkStateChanged))
            add(EventBus.ofType(ArticlePositionEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
                .doOnError(this@HomePagerFragment::onReviewEventError)
                .subscribe(this@HomePagerFragment::onReviewResult))
            add(EventBus.ofType(IndexFlag::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
                    .doOnError(this@HomePagerFragment::onBadgeEventError)
                    .subscribe(this@HomePagerFragment::onBadgeChanged))
            add(EventBus.ofType(OptionalFlagEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
                .doOnError(this@HomePagerFragment::onConnectionEventError)
                .subscribe(this@HomePagerFragment::onConnectionChanged))
        }
    }

    private fun onTabEventError(e: Throwable) {
        Timber.d("rx event bus error : %s", e.message)
    }

    /**
     * Keeps the main labels from the event and renumbers their positions from 1 in list order. If
     * any number changed, the tab-edited preference is set. Example: positions 1, 3, 4 become 1,
     * 2, 3 and set the flag.
     */
    private fun onTabsChanged(t: SortLabelListEvent) {
        GlobalScope.launch(Dispatchers.Main) {
            val newItems = t.items.toList()

            // show only main tab
            val tempItems = ArrayList<SortLabel>()
            newItems.forEach {
                if (TabUtils.isMainLabel(it)) {
                    Timber.d("HomePagerFragment newItem %s(%s)", it.title, it.topicsId)
                    tempItems.add(it)
                }
            }
            var isTabOrderChanged = false
            tempItems.forEachIndexed { index, label ->
                val newTabPosition = index + 1
                if (label.position != newTabPosition) {
                    isTabOrderChanged = true
                }
                // This changes the label objects that newItems also holds, so the full list saved
                // below carries the new positions.
                label.position = newTabPosition
            }
            if (isTabOrderChanged) {
                context?.getSharedPreferences("tab", Context.MODE_PRIVATE)?.edit()?.apply {
                    putBoolean("is_edit_tab", true)
                }?.apply()
            }

            updateItems(tempItems)

            // saving
            TabUtils.saveSortLabels(newItems)
            // Analytics receives only the main tabs, while the full list is saved.
            AnalyticsLogger.SortLabelEvents.updateLabels(tempItems)
        }
    }

    private fun onTabActiveEventError(e: Throwable) {
        Timber.d("rx event bus error : %s", e.message)
    }

    /**
     * Reloads the saved labels and copies the event's isActive onto the label that TabUtils treats
     * as the same. An unknown label that is active is appended to both lists. A known label being
     * deactivated is moved to the end of the saved list. A change in the active flag sets the
     * tab-edited preference.
     */
    private fun onTabActiveChanged(r: SortLabelEvent) {
        GlobalScope.launch(Dispatchers.Main) {
            val replacement = r.item

            val newItems = TabUtils.getSortLabels().toMutableList()
            val tempItems = ArrayList<SortLabel>()
            var finalReplacement: SortLabel? = null
            var isTabOrderChanged = false
            Timber.d("HomePagerFragment TabActiveChangeEvent %s(%s)", replacement.title, replacement.topicsId)
            newItems.forEach {
                if (TabUtils.isSameLabel(it, replacement)) {
                    if (it.isActive != replacement.isActive) {
                        isTabOrderChanged = true
                    }
                    it.isActive = replacement.isActive
                    finalReplacement = it
                }
                if (TabUtils.isMainLabel(it)) {
                    Timber.d("HomePagerFragment newItem %s(%s)", it.title, it.topicsId)
                    tempItems.add(it)
                }
            }

            // Example: a new keyword label arriving active with no saved match becomes the last
            // tab; the same label arriving inactive later is moved to the end of the saved list.
            if (finalReplacement == null && replacement.isActive) {
                newItems.add(replacement)
                tempItems.add(replacement)
            } else if (finalReplacement != null && !replacement.isActive) {
                finalReplacement?.let {
                    newItems.remove(it)
                    newItems.add(it)
                }
            }

            if (isTabOrderChanged) {
                context?.getSharedPreferences("tab", Context.MODE_PRIVATE)?.edit()?.apply {
                    putBoolean("is_edit_tab", true)
                }?.apply()
            }

            updateItems(tempItems)

            // saving
            TabUtils.saveSortLabels(newItems)
            AnalyticsLogger.SortLabelEvents.updateLabels(tempItems)
        }
    }

    private fun onNetworkEventError(e: Throwable) {
        Timber.d("rx event bus error : %s", e.message)
    }

    /**
     * CHECK may show the reload button, DISMISS_ONLY hides it, and FAIL_GET_ARTICLE shows the
     * failure text for 3000 ms. Every other kind is ignored. The try blocks log exceptions, such
     * as an uninitialized ui, instead of throwing them.
     */
    private fun onNetworkStateChanged(r: MainViewEvent?) {
        when (r?.event) {
            MainViewEvent.Kind.CHECK -> {
                if (context != null) {
                    try {
                        checkHomeUpdate()
                        Timber.d("Home check start")
                    } catch (ex: Exception) {
                        Timber.d("fail ui change:%s", ex.message)
                    }
                }
            }
            MainViewEvent.Kind.DISMISS_ONLY -> {
                try {
                    ui.reloadButton.visibility = View.GONE
                } catch (e: Exception) {
                    Timber.d("fail ui change %s", e.message)
                }
            }
            MainViewEvent.Kind.FAIL_GET_ARTICLE -> {
                try {
                    ui.failText.visibility = View.VISIBLE
                    // Each event schedules its own hide, so after two quick failures the text can
                    // disappear less than 3 seconds after the second one.
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(3000)
                        ui.failText.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    Timber.d("fail ui change %s", e.message)
                }
            }
            else -> { /* NOP */ }
        }
    }

    private fun onReviewEventError(e: Throwable) {
        Timber.d("rx event bus error : %s", e.message)
    }

    /**
     * Both results allow showReviewDialog to run again and clear the confirm flag. Only REVIEW_OK
     * also marks the review as done, which stops showReviewIfNeeded from showing the dialog again.
     */
    private fun onReviewResult(r: ArticlePositionEvent) {
        try {
            if (r.position == ArticlePositionEvent.Position.REVIEW_DIRECT) {
                reviewShown = false
                context?.let {
                    PreferenceUtils.putPreference(it, R.string.pref_review_confirm, false)
                }
            } else if (r.position == ArticlePositionEvent.Position.REVIEW_OK) {
                reviewShown = false
                context?.let {
                    PreferenceUtils.putPreference(it, R.string.pref_review_confirm, false)
                }
                context?.let {
                    PreferenceUtils.putPreference(it, R.string.pref_review_done, true)
                }
            }
        } catch (e: Exception) {
            Timber.d("fail homePagerFragment %s", e.message)
        }
    }

    private fun onBadgeEventError(e: Throwable) {
        Timber.d("rx event bus error : %s", e.message)
    }

    /**
     * The index refers to a position in sortLabels and to the matching tab.
     */
    private fun onBadgeChanged(s: IndexFlag) {
        updateTabBadge(s.index, s.flag)
    }

    private fun onConnectionEventError(e: Throwable) {
        Timber.d("rx event bus error : %s", e.message)
    }

    private fun onConnectionChanged(e: OptionalFlagEvent) {
        online = e.flag
    }

    /**
     * Opens the tab editor with screen=sort_tab. The tap is logged even when there is no context.
     */
    fun openTabEditor() {
        context?.run {
            startActivity<EditTabActivity>("screen" to "sort_tab")
        }
        AnalyticsLogger.EventTracker.tapEditTabButton()
    }

    /**
     * Indexes at or beyond the label count are ignored.
     */
    fun selectPage(index: Int) {
        if (index < sortLabels.size) {
            ui.viewPager.currentItem = index
        }
    }

    /**
     * Hides the offline banner, marks the app online, notifies the host if it is a MainActivity,
     * shows a snackbar and broadcasts ONLINE.
     */
    override fun onConnected() {
        ui.network.visibility = View.GONE
        LivedoorNews.instance.setOnline(true)
        (activity as? MainActivity)?.onNetworkConnected()
        SnackbarUtil.showSnackbar(ui.coordinatorLayout, AppResources.getString(R.string.information_connect_internet))
        Timber.d("HomePagerFragment changedToOnline")
        EventBus.post(MainViewEvent(MainViewEvent.Kind.ONLINE))
    }

    /**
     * Shows the banner, marks the app offline and broadcasts OFFLINE.
     */
    override fun onDisconnected() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.instance.setOnline(false)
        Timber.d("HomePagerFragment changedToOffline")
        EventBus.post(MainViewEvent(MainViewEvent.Kind.OFFLINE))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Marks the home screen as created, then builds the UI before subscribing, because the
     * handlers use ui and adapter.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        LivedoorNews.instance.setHomeCreated(true)

        val (_, view) = initUi()
        subscribeEvents()

        return view
    }

    /**
     * Only disposes subscriptions; the container stays non-null for a later subscribeEvents.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Must remove the same listener that initUi added to the view tree observer.
        ui.tabLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * Runs after every layout pass and moves the tab strip to the current pager page, so the
     * selected tab stays in view after tabs are rebuilt or the tab mode changes.
     */
    override fun onGlobalLayout() {
        ui.tabLayout.setScrollPosition(ui.viewPager.currentItem, 0f, true)
    }

    /**
     * When hidden, the app is paused. When shown, the fragment registers again as the network
     * listener, updates the banner, broadcasts OFFLINE if there is no connection, requests
     * MAKE_HISTORY, resumes the app and checks the review prompt. PAGER_PARENT_UNHIDDEN is posted
     * in both cases.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        HomePagerFragment.hidden = hidden
        Timber.d("HomePagerFragment onHiddenChanged HomePagerFragment hidden: %s", hidden)
        if (hidden) {
            LivedoorNews.instance.pause()
        } else {
            LivedoorNews.instance.networkChecker.setListener(this)
            val networkAvailable = context?.let {
                ApiConfig.isNetworkAvailable(it)
            } ?: false

            if (LivedoorNews.instance.isOnline() && networkAvailable) {
                ui.network.visibility = View.GONE
            } else {
                ui.network.visibility = View.VISIBLE
                EventBus.post(MainViewEvent(MainViewEvent.Kind.OFFLINE))
            }

            EventBus.post(MainViewEvent(MainViewEvent.Kind.MAKE_HISTORY))
            LivedoorNews.instance.resume()
            showReviewIfNeeded()
        }

        EventBus.post(MainViewEvent(MainViewEvent.Kind.PAGER_PARENT_UNHIDDEN))

        if (!hidden) {
            val tabName = CategoryFragment.getScreenName(selectedPosition)
            // A keywordId of 0 means no keyword, and then the title is dropped too. Example:
            // keywordId 0 logs (tab, null, null); keywordId 12 with title "X" logs (tab, 12, "X").
            var homeKeywordId: Int? = sortLabels[selectedPosition].keywordId
            if (homeKeywordId == 0) {
                homeKeywordId = null
            }
            var keyword: String? = sortLabels[selectedPosition].title
            if (homeKeywordId == null) {
                keyword = null
            }
            AnalyticsLogger.ScreenEvents.trackHome(tabName, homeKeywordId, keyword)
        }
    }

    override fun onPause() {
        super.onPause()
        LivedoorNews.instance.pause()
    }

    /**
     * Same banner update as onHiddenChanged, but it does not broadcast OFFLINE. The first resume
     * skips the home check. After that, needsHomeCheck, which is public and only cleared here,
     * runs one check.
     */
    override fun onResume() {
        super.onResume()

        LivedoorNews.instance.networkChecker.setListener(this)
        val networkAvailable = context?.let {
            ApiConfig.isNetworkAvailable(it)
        } ?: false

        if (LivedoorNews.instance.isOnline() && networkAvailable) {
            ui.network.visibility = View.GONE
        } else {
            ui.network.visibility = View.VISIBLE
        }

        LivedoorNews.instance.resume()
        if (firstStart) {
            firstStart = false
            Timber.d("HomePagerFragment nowScreen call start home first")
        } else if (needsHomeCheck) {
            checkHomeUpdate()
            needsHomeCheck = false
        }

        // Reads the companion hidden flag, so the review prompt is not shown while this fragment
        // is hidden.
        if (!hidden) {
            showReviewIfNeeded()
        }
    }

    /**
     * Shared by all instances and kept across fragment recreation for as long as the process
     * lives.
     */
    companion object {

        var firstStart = true
        var needsHomeCheck = false
        /**
         * Indexes sortLabels and the tabs; code that reads it assumes it is within the current
         * list.
         */
        var selectedPosition = 0
        var hidden = false
        var tabName = AppResources.getString(R.string.tab_name_main)

        var sortLabels: List<SortLabel> = ArrayList()
        /**
         * Keys are SortLabel instances, matched by findMatchingLabel on topicsId, title and
         * keywordId. A true value means that tab's badge should show while the tab is not
         * selected.
         */
        var badgeStates = mutableMapOf<SortLabel, Boolean>()

        // written on every page change, never read here
        var keywordTabPosition = 0
    }


}
