/*
 * Shows the weather location settings screen as a list, and lets the user set the saved weather
 * location in three ways: from the device's current position, through a search screen, or by
 * picking an area. Adapter taps arrive in dispatchAction. The current-location path checks
 * permissions, takes one fix from the fused location client, sends the coordinates to
 * httpGetPinpointCode and stores the returned location in WeatherUtils. Area picks made on other
 * screens come back as LocationEvent through an EventBus subscription that is renewed in onResume
 * and cleared in onPause. onCreateView must run before anything else, because it sets up the
 * activity, client, callback, ui and adapter that every other method uses.
 */
package com.linecorp.livedoornews.app.config.weather.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.event.EventBus
import app.event.LocationEvent
import app.ui.feedback.SnackbarUtil
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.config.weather.WeatherConfigAction
import com.linecorp.livedoornews.app.config.weather.WeatherConfigAdapter
import com.linecorp.livedoornews.app.config.weather.WeatherConfigListener
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.app.weather.WeatherForecastActivity
import com.linecorp.livedoornews.data.Area
import com.linecorp.livedoornews.data.httpGetPinpointCode
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.WeatherUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import org.jetbrains.anko.AnkoContext

/**
 * containerId is the view id that the search and area screens replace this fragment in; the
 * no-argument constructor passes 0.
 */
class LocationSettingFragment(private val containerId: Int) : ViewFragment(), WeatherConfigListener {
  constructor() : this(0)

  companion object {
    private val BACK_STACK_TAG = "back_stack_tag"

    // Returns the name under which the OPEN_AREA transaction is pushed onto the back stack.
    fun getTag(): String = BACK_STACK_TAG
  }

  private val intervalMs: Long = 3000
  /**
   * Asks for updates every 3000 ms at high accuracy, but the callback removes itself after its
   * first result, so only one fix is used per tap. If create() returns null, startLocationUpdates
   * treats the null request like a missing permission.
   */
  private val locationRequest: LocationRequest? = LocationRequest.create()?.apply {
    interval = intervalMs
    fastestInterval = intervalMs
    priority = LocationRequest.PRIORITY_HIGH_ACCURACY
  }
  /**
   * Matched in onRequestPermissionsResult so that only this fragment's own permission request
   * starts location updates.
   */
  private val permissionRequestCode: Int = 1000

  private lateinit var myActivity: LDNActivity
  private lateinit var fusedLocationClient: FusedLocationProviderClient
  private lateinit var locationCallback: LocationCallback
  /**
   * Created on first use in subscribeEventBus; clear() disposes the subscriptions but keeps the
   * container usable, so onResume can add to it again.
   */
  private var disposables: CompositeDisposable? = null
  private lateinit var adapter: WeatherConfigAdapter
  lateinit var ui: RecyclerUi
  /**
   * Set while a current-location lookup is running, so repeated taps on USE_CURRENT_LOCATION are
   * ignored. The denial, error, success and toast paths clear it again.
   */
  private var isLocating: Boolean = false

  @SuppressLint("MissingPermission")
  private fun requestLocationPermission() {
    // Set before the permission branch, so a second tap while the system permission dialog is open
    // is ignored as well.
    isLocating = true

    // Both permissions must be granted; if either is missing, both are requested and the flow
    // continues in onRequestPermissionsResult.
    if (myActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
      || myActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), permissionRequestCode)
    } else {
      startLocationUpdates()
    }
  }

  /**
   * Returns an empty list when WeatherUtils has no area index. Otherwise it returns one heading
   * followed by one OPEN_AREA button per area, in the index's order.
   */
  private fun buildAreaItems(): List<WeatherConfigAdapter.ConfigItem> {
    val configItems: MutableList<WeatherConfigAdapter.ConfigItem> = mutableListOf()

    WeatherUtils.getAreaIndex()?.let {
      val selectAreaText = getString(R.string.config_weather_select_area)
      configItems.add(WeatherConfigAdapter.ConfigBlankLabel(selectAreaText))
      for (area in it.areas) {
        configItems.add(WeatherConfigAdapter.ConfigAreaButton(area, WeatherConfigAction.OPEN_AREA))
      }
    }

    return configItems
  }

  /**
   * The saved-location block (label, delete button, spacer) appears only when a location is saved.
   * For example, with a saved location and three areas the list has 1+3+2+1+1+3 = 11 items;
   * without a saved location it has 8.
   */
  private fun buildItems(): List<WeatherConfigAdapter.ConfigItem> {
    val configItems: MutableList<WeatherConfigAdapter.ConfigItem> = mutableListOf()

    configItems.add(WeatherConfigAdapter.ConfigBlank(DisplayHelper.dpToPx(AppResources.getInteger(R.integer.setting_ui_height))))

    WeatherUtils.getLocation()?.let {
      configItems.add(WeatherConfigAdapter.ConfigLabel(it.point))
      configItems.add(WeatherConfigAdapter.ConfigLabelButton(AppResources.getString(R.string.config_weather_delete_location), WeatherConfigAction.DELETE_SAVED_LOCATION))
      configItems.add(WeatherConfigAdapter.ConfigBlank(DisplayHelper.dpToPx(AppResources.getInteger(R.integer.setting_ui_height))))
    }
    configItems.add(WeatherConfigAdapter.ConfigLabelButton(
        text = AppResources.getString(R.string.config_weather_current_location),
        event = WeatherConfigAction.USE_CURRENT_LOCATION,
        leftIcon = AppResources.getDrawable(myActivity, R.drawable.location),
        rightIcon = AppResources.getDrawable(myActivity, R.drawable.ic_action_forward_button)))
    configItems.add(WeatherConfigAdapter.ConfigLabelButton(
        text = AppResources.getString(R.string.config_weather_search_location),
        event = WeatherConfigAction.SEARCH_LOCATION,
        leftIcon = AppResources.getDrawable(myActivity, R.drawable.search_area),
        rightIcon = AppResources.getDrawable(myActivity, R.drawable.ic_action_forward_button)))

    configItems.add(WeatherConfigAdapter.ConfigBlank(DisplayHelper.dpToPx(AppResources.getInteger(R.integer.setting_ui_height))))

    configItems.addAll(buildAreaItems())

    return configItems
  }

  @SuppressLint("MissingPermission")
  private fun startLocationUpdates() {
    // Permission is checked again because this also runs from onRequestPermissionsResult, which
    // only looks at the first grant result.
    val hasPermission = myActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && myActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    val message = if (hasPermission && locationRequest != null) {
      // 位置情報設定がONの場合のみ通信する
      if (isGpsEnabled()) {
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
        // Returning here keeps isLocating true; the location callback or the pinpoint request
        // clears it later.
        return
      }
      R.string.error_gps_disabled
    } else {
      R.string.error_gps_permission
    }
    // Reached when GPS is off, when a permission is missing, or when locationRequest is null; each
    // of these ends the lookup at once.
    Toast.makeText(myActivity, AppResources.getString(message), Toast.LENGTH_SHORT).show()
    isLocating = false
  }

  /**
   * On success the returned location is stored even when it is null, and the list is rebuilt. The
   * snackbar that links to the forecast screen is shown only when a location came back. On failure
   * an error is shown and the flag is cleared.
   */
  private fun fetchWeatherForLocation(location: Location) {
    // 検出した座標をもとにピンポイントコードの取得を行う
    httpGetPinpointCode(MainActivity.userId, location.latitude, location.longitude) { _, _, result ->
      result.success { weatherContent ->
        // 現在地が取得されたので位置情報の設定はOK
        WeatherUtils.setLocation(weatherContent.location)
        adapter.items = buildItems()
        isLocating = false

        weatherContent.location?.let {
          SnackbarUtil.showSnackbar(ui.root, AppResources.getFormattedString(R.string.config_weather_set_message, it.point), {
            // Snackbarをタップしたら即時に天気画面に遷移する
            if (WeatherUtils.getLocation() != null) {
              myActivity.startActivityForResult(Intent(myActivity, WeatherForecastActivity::class.java), 8902)
            }
            isLocating = false
          })
        }
      }
      result.failure {
        SnackbarUtil.show(this, ui.relativeFrame, getString(R.string.error_setting_location))
        isLocating = false
      }
    }
  }

  private fun subscribeEventBus() {
    // Disposing the old subscription first means that calling this from both onCreateView and
    // onResume never leaves two subscriptions running.
    disposables?.clear()
    if (disposables == null) {
      disposables = CompositeDisposable()
    }
    //EventBus経由での地域選択イベント
    disposables?.add(EventBus.ofType(LocationEvent::class.java)
        .serialize()
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError { onEventBusError(it) }
        .subscribe { handleWeatherEvent(it) })
  }

  private fun onEventBusError(e: Throwable) {
    Timber.d("rx event bus error : %s", e.message)
  }

  private fun handleWeatherEvent(v: LocationEvent) {
    // Other event kinds are ignored, and a SELECT_AREA event with no location changes nothing.
    if (v.type == LocationEvent.Kind.SELECT_AREA) {
      // 天気予報一覧のオープン前までに位置情報を取得できているかの確認
      v.location?.let { area ->
        WeatherUtils.setLocation(area)
        adapter.items = buildItems()

        if (WeatherUtils.getLocation() != null) {
          SnackbarUtil.showSnackbar(ui.root, AppResources.getFormattedString(R.string.config_weather_set_message, area.point), {
            // Snackbarをタップしたら即時に天気画面に遷移する
            if (WeatherUtils.getLocation() != null) {
              myActivity.startActivityForResult(Intent(myActivity, WeatherForecastActivity::class.java), 8902)
            }
          })
        }
        return
      }
    } else if (v.type == LocationEvent.Kind.FAILED_SET_AREA) {
      // A failed area selection only shows a message; the saved location and the list stay as they
      // were.
      SnackbarUtil.showSnackbar(ui.root, AppResources.getString(R.string.config_weather_failed_set))
    }
  }

  /**
   * GPSの設定がONかどうかをチェックする
   * ONでない場合は, 位置情報の取得に失敗する為APIを叩かない
   */
  private fun isGpsEnabled(): Boolean {
    // Only the GPS provider is checked, so network-based location alone does not let the request
    // go out.
    val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
  }

  /**
   * Called by the adapter when an item is tapped; value carries the Area for OPEN_AREA and is not
   * used by the other actions.
   */
  override fun dispatchAction(event: WeatherConfigAction, value: Any?) {
    when (event) {
      WeatherConfigAction.USE_CURRENT_LOCATION -> {
        if (!isLocating) {
          AnalyticsLogger.EventTracker.trackCurrentLocationTap()
          requestLocationPermission()
        }
      }
      WeatherConfigAction.SEARCH_LOCATION -> {
        AnalyticsLogger.EventTracker.tapWeatherSearchLocation()
        // When the fragment has no fragment manager the tap does nothing. This transaction goes
        // onto the back stack with a null name, unlike OPEN_AREA.
        val ft = fragmentManager?.beginTransaction() ?: return


        ft.addToBackStack(null)
        ft.setCustomAnimations(
            R.anim.enter_from_right,
            R.anim.exit_to_left,
            android.R.anim.slide_in_left,
            android.R.anim.slide_out_right)
        ft.replace(containerId, LocationSearchFragment())
        ft.commit()
      }
      WeatherConfigAction.DELETE_SAVED_LOCATION -> {
        AnalyticsLogger.EventTracker.trackDeleteWeatherLocation()

        // The old location is read before it is cleared, so the snackbar can name the deleted
        // point; when nothing was saved, no snackbar is shown.
        val location = WeatherUtils.getLocation()
        WeatherUtils.setLocation(null)
        adapter.items = buildItems()
        // 保存地域を削除しましたスナックバー表示
        location?.let {
          SnackbarUtil.showSnackbar(ui.root, AppResources.getFormattedString(R.string.config_weather_delete_message, it.point))
        }
      }
      WeatherConfigAction.OPEN_AREA -> {
        // Any value that is not an Area is ignored, so nothing is logged or opened.
        if (value is Area) {
          AnalyticsLogger.EventTracker.logWeatherArea(value.name)

          // The area list replaces this fragment in the same container and gets containerId, so it
          // can open further screens there.
          val ft = fragmentManager?.beginTransaction() ?: return
          ft.addToBackStack(BACK_STACK_TAG)
          ft.setCustomAnimations(
              R.anim.enter_from_right,
              R.anim.exit_to_left,
              android.R.anim.slide_in_left,
              android.R.anim.slide_out_right)
          ft.replace(containerId, WeatherListFragment(containerId, value))
          ft.commit()
        }
      }
      else -> Unit
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Later calls use myActivity as an LDNActivity, for example setSupportActionBar.
    myActivity = activity as LDNActivity

    fusedLocationClient = LocationServices.getFusedLocationProviderClient(myActivity)
    locationCallback = object : LocationCallback() {
      override fun onLocationResult(result: LocationResult?) {
        // Removed on the first result, so the 3000 ms interval never produces a second fix for the
        // same tap.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        result?.let {
          fetchWeatherForLocation(it.lastLocation)
          return
        }
        // A null result ends the lookup with the same error that the pinpoint failure shows.
        SnackbarUtil.show(this@LocationSettingFragment, ui.relativeFrame, getString(R.string.error_setting_location))
        isLocating = false
      }
    }

    // Subscribed here and again in onResume; subscribeEventBus clears first, so these calls do not
    // stack.
    subscribeEventBus()

    ui = RecyclerUi()
    val view = ui.createView(AnkoContext.create(myActivity, this))

    adapter = WeatherConfigAdapter(myActivity, this)

    ui.title = getString(R.string.config_weather_title)

    with(myActivity) {
      setSupportActionBar(ui.toolbar)
      supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    ui.recycler.adapter = adapter
    // Items are set after the adapter is attached, so the first list appears without a separate
    // refresh.
    adapter.items = buildItems()

    AnalyticsLogger.ScreenEvents.trackWeatherSetting()
    return view
  }

  override fun onPause() {
    super.onPause()
    // While paused, this fragment does not handle LocationEvent because the subscription is
    // disposed.
    disposables?.clear()
  }

  override fun onDestroyView() {
    // Stops any pending request so no callback arrives after the view is gone, and resets the flag
    // so a recreated view accepts taps again.
    fusedLocationClient.removeLocationUpdates(locationCallback)
    isLocating = false
    super.onDestroyView()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if (requestCode == permissionRequestCode) {
      // 許可ダイアログが中断された場合は結果が空で返る
      if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startLocationUpdates()
      } else {
        Toast.makeText(myActivity, AppResources.getString(R.string.error_gps_permission), Toast.LENGTH_SHORT).show()
        isLocating = false
      }
    }
  }

  override fun onResume() {
    super.onResume()
    subscribeEventBus()
  }

  /**
   * Left empty.
   */
  override fun clearViews() {}
}
