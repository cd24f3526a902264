/*
 * Shows one level of the weather location picker as a list: an Area lists its prefectures, and a
 * Prefecture lists its points. Tapping a prefecture pushes a new instance of this fragment for
 * that prefecture into the same container. Tapping a point fetches the weather for that point's
 * pinpoint code, stores the LocationEvent to send, and pops the back stack through the location
 * settings entry. The event is only posted from onDestroy. onCreateView must run before
 * clearViews, because it sets up ui and adapter.
 */
package com.linecorp.livedoornews.app.config.weather.location

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
import app.event.EventBus
import app.event.LocationEvent
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.config.weather.WeatherConfigAction
import com.linecorp.livedoornews.app.config.weather.WeatherConfigAdapter
import com.linecorp.livedoornews.app.config.weather.WeatherConfigListener
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.data.Area
import com.linecorp.livedoornews.data.Point
import com.linecorp.livedoornews.data.Prefecture
import com.linecorp.livedoornews.data.httpGetWeather
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import androidx.appcompat.app.AppCompatActivity
import org.jetbrains.anko.AnkoContext

/**
 * 地域選択、地点リスト表示
 */
class WeatherListFragment(private val containerId: Int, private val content:Any) : ViewFragment(), WeatherConfigListener {
    /**
     * With Unit as content, no branch below matches, so the list holds only the top spacer and the
     * title is empty.
     */
    constructor() : this(0, Unit)
    private lateinit var myActivity:AppCompatActivity
    lateinit var ui:RecyclerUi
    private lateinit var adapter:WeatherConfigAdapter
    /**
     * Stays null unless a point was tapped and its request finished, so in that case nothing is
     * posted on destroy.
     */
    private var onDestroyAction: (()->Unit)? = null // Fragment消滅時に行う処理

    private fun createPrefectureItems(prefectures:List<Prefecture>): MutableList<WeatherConfigAdapter.ConfigItem> {
        val res = mutableListOf<WeatherConfigAdapter.ConfigItem>()
        for (prefecture in prefectures) {
            // Each prefecture becomes a button whose tap comes back to dispatchAction as
            // OPEN_PREFECTURE.
            res.add(WeatherConfigAdapter.ConfigAreaButton(prefecture, WeatherConfigAction.OPEN_PREFECTURE))
        }
        return res
    }

    private fun createPointItems(points:List<Point>): MutableList<WeatherConfigAdapter.ConfigItem> {
        val res = mutableListOf<WeatherConfigAdapter.ConfigItem>()
        for (point in points) {
            // Each point becomes a button whose tap comes back as SELECT_POINT.
            res.add(WeatherConfigAdapter.ConfigAreaButton(point, WeatherConfigAction.SELECT_POINT))
        }
        return res
    }

    private fun createItems(): MutableList<WeatherConfigAdapter.ConfigItem> {
        val res = mutableListOf<WeatherConfigAdapter.ConfigItem>()
        // Set blank item of toolbar height to top of list.
        res.add(
            WeatherConfigAdapter.ConfigBlank(
                DisplayHelper.converter
                    .toPixel(AppResources.getInteger(R.integer.setting_ui_height))))
        // Any other content adds nothing, which leaves just the spacer.
        when (content) {
            is Area -> { // 地域配下の都道府県一覧表示
                res.addAll(createPrefectureItems(content.prefectures))
            }
            is Prefecture -> { // 都道府県配下の地点一覧表示
                res.addAll(createPointItems(content.points))
            }
        }
        return res
    }

    /**
     * The item is cast with as?, so an item of the wrong type for its action is silently ignored.
     */
    override fun dispatchAction(event: WeatherConfigAction, item:Any?) {
        when(event) {
            WeatherConfigAction.OPEN_PREFECTURE -> {
                (item as? Prefecture)?.also { prefecture ->
                    AnalyticsLogger.EventTracker.tapPrefecture(prefecture.name)

                    // If there is no fragment manager, the tap is logged but no navigation
                    // happens.
                    fragmentManager?.beginTransaction()?.let {
                        it.addToBackStack(null)
                        it.setCustomAnimations(
                            R.anim.enter_from_right,
                            R.anim.exit_to_left,
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right
                        )
                        // The new list reuses containerId, and back navigation plays the slide
                        // animations in reverse.
                        it.replace(containerId, WeatherListFragment(containerId, prefecture))
                        it.commit()
                    }
                }
            }
            WeatherConfigAction.SELECT_POINT -> {
                (item as? Point)?.also { point ->
                    AnalyticsLogger.EventTracker.trackCityTap(point.name)

                    // 地点選択
                    httpGetWeather(MainActivity.userId, point.pinpointCode) { _, _, result->
                        result.success { newWeather->
                            if (newWeather.location != null) {
                                // A response with a location gives SELECT_AREA; a response without
                                // one is treated like a failure.
                                onDestroyAction = {
                                    EventBus.post(LocationEvent(LocationEvent.Kind.SELECT_AREA, newWeather.location))
                                }
                            } else {
                                onDestroyAction = {
                                    EventBus.post(LocationEvent(LocationEvent.Kind.FAILED_SET_AREA, null))
                                }
                            }
                            // Inclusive pop removes every entry down to and including the location
                            // settings tag, so the picker screens close together.
                            fragmentManager?.popBackStack(LocationSettingFragment.getTag(), POP_BACK_STACK_INCLUSIVE)
                        }
                        result.failure {
                            // A failed request posts the same FAILED_SET_AREA event as a response
                            // with no location.
                            onDestroyAction = {
                                EventBus.post(LocationEvent(LocationEvent.Kind.FAILED_SET_AREA, null))
                            }
                            fragmentManager?.popBackStack(LocationSettingFragment.getTag(), POP_BACK_STACK_INCLUSIVE)
                        }
                    }
                }
            }
            else -> Unit
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Throws ClassCastException if the host activity is not an AppCompatActivity.
        myActivity = getActivity() as AppCompatActivity
        ui = RecyclerUi()
        val view = ui.createView(AnkoContext.create(myActivity, this))
        adapter = WeatherConfigAdapter(myActivity, this)

        // Each list instance sets its own toolbar as the action bar, with an up arrow.
        myActivity.setSupportActionBar(ui.getToolbar())
        myActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ui.recycler.adapter = adapter

        // The screen analytics event fires each time the view is created, not only once per
        // fragment.
        ui.title = when(content) {
            is Area -> {
                AnalyticsLogger.ScreenEvents.trackPrefectureList()
                content.name
            }
            is Prefecture -> {
                AnalyticsLogger.ScreenEvents.trackCityList()
                content.name
            }
            else -> ""
        }
        setHasOptionsMenu(true)
        // Items are assigned after the adapter is attached to the recycler.
        adapter.items = createItems()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun clearViews() {
        // Detaching the adapter and swapping in a fresh RecyclerUi drops references to the old
        // view tree.
        ui.recycler.adapter = null
        ui = RecyclerUi()
    }

    override fun onDestroy() {
        // Runs the event stored by SELECT_POINT before the normal teardown.
        onDestroyAction?.invoke()
        super.onDestroy()
    }
}
