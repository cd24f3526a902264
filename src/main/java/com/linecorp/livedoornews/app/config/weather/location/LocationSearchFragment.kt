/*
 * Lets the user type a place name, narrows a local list of points to match it after a short pause,
 * and when a point is picked, fetches its weather and closes the screen. Each keystroke schedules
 * filterPoints on the shared handler, and filterPoints refills points and gives the list to the
 * adapter. The adapter gets this fragment as its listener, and dispatchAction handles SELECT_POINT
 * with a Point by calling httpGetWeather. The HTTP callback only stores pendingAction and pops the
 * back stack; onDestroy then runs that action to post a LocationEvent. onCreateView must run
 * first, since it sets myActivity, searchUi and adapter.
 */
package com.linecorp.livedoornews.app.config.weather.location

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.config.weather.WeatherConfigAction
import com.linecorp.livedoornews.app.config.weather.WeatherConfigAdapter
import com.linecorp.livedoornews.app.config.weather.WeatherConfigListener
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.data.Point
import com.linecorp.livedoornews.data.WeatherContent
import com.linecorp.livedoornews.data.getNoPrefecturePoints
import com.linecorp.livedoornews.data.httpGetWeather
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.TextUtility
import com.linecorp.livedoornews.utils.ViewUtils
import app.event.EventBus
import app.event.LocationEvent
import org.jetbrains.anko.AnkoContext
import java.text.Normalizer
import java.util.Locale

/**
 * Serves as the WeatherConfigListener of its own adapter, so row actions come back here through
 * dispatchAction.
 */
class LocationSearchFragment : ViewFragment(), WeatherConfigListener {

    private lateinit var myActivity: AppCompatActivity
    private lateinit var mView: View
    private lateinit var adapter: WeatherConfigAdapter

    lateinit var searchUi: SearchUi

    private var searchEnabled = false
    /**
     * One handler serves both the 600 ms filter delay and the 300 ms enableSearch delay, so
     * removeCallbacksAndMessages(null) in onQueryTextChange cancels both.
     */
    private val handler = Handler()
    private var searchText = ""

    /**
     * The same list instance is cleared, refilled and then reassigned to adapter.items on every
     * filter run or clear.
     */
    private var points = mutableListOf<WeatherConfigAdapter.ConfigItem>()
    /**
     * Filled in by the weather callback and run in onDestroy; it stays null when no weather
     * request has completed, and then leaving posts no event.
     */
    private var pendingAction: (() -> Unit)? = null


    /**
     * Wraps the fragment so that onResult can be passed to httpGetWeather as a function reference.
     */
    class HttpGetWeatherCallback(private val fragment: LocationSearchFragment) {

        class WeatherContentHandler(private val fragment: LocationSearchFragment) {

            /**
             * A response whose location is null counts as failure. The event is not posted here:
             * it is stored, and the pop makes it run when the fragment is destroyed.
             */
            fun onWeatherLoaded(weatherContent: WeatherContent) {
                fragment.pendingAction = if (weatherContent.location != null) {
                    SelectAreaAction(weatherContent)
                } else {
                    FailedSetAreaAction
                }
                fragment.fragmentManager?.popBackStack()
            }


            /**
             * Keeps the loaded content so that its location can be posted later, once the fragment
             * is being destroyed.
             */
            class SelectAreaAction(private val weatherContent: WeatherContent) : () -> Unit {
                override fun invoke() {
                    dispatchSelectArea()
                }

                private fun dispatchSelectArea() {
                    EventBus.post(
                        LocationEvent(LocationEvent.Kind.SELECT_AREA, weatherContent.location)
                    )
                }

            }

            /**
             * Stateless, so a single object serves every missing-location result.
             */
            object FailedSetAreaAction : () -> Unit {
                override fun invoke() {
                    dispatchFailure()
                }

                private fun dispatchFailure() {
                    EventBus.post(LocationEvent(LocationEvent.Kind.FAILED_SET_AREA, null))
                }
            }

        }

        class FuelErrorHandler(private val fragment: LocationSearchFragment) {

            /**
             * Any Fuel error gives the same FAILED_SET_AREA event as a response without a
             * location, and it is posted in the same deferred way.
             */
            fun onWeatherError(error: FuelError) {
                fragment.pendingAction = FailedSetAreaErrorAction
                fragment.fragmentManager?.popBackStack()
            }


            object FailedSetAreaErrorAction : () -> Unit {
                override fun invoke() {
                    dispatchFailure()
                }

                private fun dispatchFailure() {
                    EventBus.post(LocationEvent(LocationEvent.Kind.FAILED_SET_AREA, null))
                }
            }

        }


        /**
         * For a given Result only one of success or failure calls its handler; each call builds a
         * new handler bound to the fragment.
         */
        fun onResult(request: Request, response: Response, result: Result<WeatherContent, FuelError>) {
            result.success(WeatherContentHandler(fragment)::onWeatherLoaded)
            result.failure(FuelErrorHandler(fragment)::onWeatherError)
        }
    }

    /**
     * Losing focus hides the close icon, drops focus from the text field, hides the soft keyboard
     * and sets searchEnabled again after 300 ms; a keystroke within that time cancels the delayed
     * call.
     */
    private fun SearchUi.onSearchFocusChanged(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            search.findViewById<ImageView>(R.id.search_close_btn).setImageResource(R.drawable.ic_action_close)
            searchEnabled = false
        } else {
            search.findViewById<ImageView>(R.id.search_close_btn).setImageDrawable(null)
            search.findViewById<EditText>(R.id.search_src_text).clearFocus()
            handler.postDelayed({
                enableSearch()
            }, 300)
            val inputMethodManager = search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(search.windowToken, 0)
        }
    }

    private fun enableSearch() {
        searchEnabled = true
    }

    private fun onNavigateUp(view: View) {
        activity?.finish()
    }

    /**
     * Builds the view through Anko with this fragment as owner and returns this SearchUi with its
     * root. mView is assigned only when activity is non-null, and myActivity must already be set
     * for the toolbar calls.
     */
    private fun SearchUi.createSearchUi(): Pair<SearchUi, View> {
        activity?.let {
            mView = createView(AnkoContext.create(it, this@LocationSearchFragment, false))
        }
        search.queryHint = AppResources.getString(R.string.config_weather_search_hint)
        title = getString(R.string.config_search_location_title)
        myActivity.setSupportActionBar(toolbar)
        myActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        return Pair(this, mView)
    }


    /**
     * Example: "トウキョウ" is all katakana, so it becomes "とうきょう", a hiragana token matched against
     * fullNameKana. "Tokyo shi" becomes the tokens "tokyo" and "shi", both matched against the
     * lowercased fullNameEn. Each token narrows the previous matches, so a point must contain
     * every token.
     */
    private fun filterPoints(text: String?) {
        var queryText = text ?: return
        if (queryText.isEmpty()) return
        // The whole query must lie in U+30A0–U+30FF, so mixed input such as "トウキョウ1" is left as
        // katakana.
        val matchResultKatakana = "^[\\u30A0-\\u30FF]+\$".toRegex().matches(queryText)
        queryText = if (matchResultKatakana) katakanaToHiragana(queryText) else queryText
        // An empty query stops the filter here.
        queryText = queryText.lowercase(Locale.getDefault()).takeIf { it.isNotEmpty() } ?: return
        // "a, b" splits into "a", "" and "b"; the empty token matches the ASCII pattern, and
        // contains("") is true, so that token keeps every entry.
        val queries = queryText.split(",", " ").map { it.trim() }

        // The search always starts again from the full point list, so a result never depends on
        // the previous query.
        var entries = getNoPrefecturePoints()
        queries.forEach { item ->
            entries = entries.filter {
                // The kind of token picks the field it is compared with: hiragana goes to
                // fullNameKana, ASCII letters, digits and symbols go to the lowercased fullNameEn,
                // and anything else, such as kanji, goes to fullName.
                val labelString = when {
                    "^[\\u3041-\\u3096]+$".toRegex().matches(item) -> it.fullNameKana
                    "^[a-zA-Z0-9!-/:-@¥[-`{-~]]*$".toRegex().matches(item) -> it.fullNameEn.lowercase()
                    else -> it.fullName
                }
                labelString.contains(item)
            }
        }
        // Matches keep the order of getNoPrefecturePoints; when nothing matches the list is left
        // empty, and onQueryTextSubmit treats that as not found.
        points.clear()
        entries.forEach {
            points.add(
                WeatherConfigAdapter.ConfigAreaButton(it, WeatherConfigAction.SELECT_POINT, true)
            )
        }
        adapter.items = points
    }


    /**
     * Katakana U+30A1–U+30F6 sits 0x60 above hiragana, so 'カ' (U+30AB) becomes 'か' (U+304B). Other
     * characters pass unchanged, such as the long mark 'ー', so "ケーキ" becomes "けーき".
     */
    private fun katakanaToHiragana(text: String): String =
        text.map { if (it in '\u30A1'..'\u30F6') it - 0x60 else it }.joinToString("")

    override fun dispatchAction(event: WeatherConfigAction, data: Any?) {

        when (event) {

            WeatherConfigAction.SELECT_POINT -> {
                // 再更新処理
                if (data !is Point) return
                // The typed text and the point name are logged before the request; the result
                // arrives through HttpGetWeatherCallback.onResult.
                AnalyticsLogger.EventTracker.tapWeatherSearch(searchText, data.name)
                httpGetWeather(MainActivity.userId, data.pinpointCode, HttpGetWeatherCallback(this)::onResult)
            }

            else -> {
                // nothing
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        myActivity = getActivity() as AppCompatActivity
        // The root view built by createSearchUi is returned at the end of onCreateView; the ui
        // fields are usable from this point on.
        val (ui, viewRooot) = SearchUi().run { createSearchUi() }
        ui.run {
            searchUi = ui
            recycler.requestFocus()
            search.setOnQueryTextFocusChangeListener { v, hasFocus ->
                onSearchFocusChanged(
                    v,
                    hasFocus
                )
            }
            search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // A non-empty change cancels the pending filter and schedules a new one 600 ms
                // later, so a fast burst of typing is filtered once, with the last text. Clearing
                // the text empties the list at once; returning false keeps the SearchView's own
                // handling.
                override fun onQueryTextChange(newText: String?): Boolean {
                    // 入力クリア
                    if (newText == "") {
                        points.clear()
                        adapter.items = points
                    } else {
                        searchEnabled = true
                        searchText = newText ?: ""
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed({ filterPoints(newText) }, 600)
                        recycler.visibility = View.VISIBLE
                    }
                    return false
                }

                // If the list is empty on submit, it is hidden and a not-found dialog is shown.
                // The query is then written back in NFC form, and this goes through the field's
                // text watcher, so the text is filtered again.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    if (query != null && query.isNotEmpty()) {
                        if (points.size < 1) {
                            recycler.visibility = View.GONE
                            AlertDialog.Builder(requireContext())
                                .setMessage(AppResources.getString(R.string.config_weather_locale_not_found))
                                .setPositiveButton("OK") { dialog, which -> }
                                .show()
                        }
                        searchEnabled = true
                        search.clearFocus()
                        search.findViewById<EditText>(R.id.search_src_text).apply {
                            setText(Normalizer.normalize(query, Normalizer.Form.NFC))
                        }
                    }
                    return false
                }
            })
            // RecyclerView
            context?.let {
                adapter = WeatherConfigAdapter(it, this@LocationSearchFragment)
            }
            recycler.adapter = adapter
            ViewUtils.setSupportToolbar(this@LocationSearchFragment, toolbar)

            // With screen_target_link set to true, the back arrow finishes the whole activity
            // instead of popping this fragment.
            arguments?.let {
                val isTargetLink = it.getBoolean("screen_target_link")
                if (isTargetLink) {
                    with(toolbar) {
                        setNavigationIcon(R.drawable.ic_action_arrow_back)
                        setNavigationOnClickListener { onNavigateUp(it) }
                    }
                }
            }
            AnalyticsLogger.ScreenEvents.trackWeatherSearchLocation()
        }

        return viewRooot
    }

    /**
     * The stored LocationEvent is posted here, before super, so listeners learn the outcome only
     * once the screen is gone.
     */
    override fun onDestroy() {
        pendingAction?.invoke()
        super.onDestroy()
    }

    override fun clearViews() {}

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
