/*
 * Decides which screen follows the splash and passes incoming launch extras on to it. On each
 * resume, a posted runnable runs navigateNext, which first reads a stored user id. When no id is
 * stored and the network is up, it requests one from the users/init endpoint, saves it and sets it
 * for analytics. On every route, a first-time flag from preferences chooses between the tutorial,
 * which is started only after a Remote Config fetch completes, and MainActivity. Each route starts
 * one activity and then finishes the splash.
 */
package com.linecorp.livedoornews.app.main

import timber.log.Timber
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.tutorial.TutorialActivity
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.PreferenceUtils
import com.linecorp.livedoornews.utils.StatusBarUtils
import org.jetbrains.anko.intentFor

class SplashActivity : Activity() {
    /**
     * Minimum fetch interval given to Remote Config, in seconds. With 3600, a cached config
     * younger than one hour is used instead of being fetched again.
     */
    private val cacheExpirationSeconds: Long = 3600
    /**
     * Assigned in onCreate, so fetchRemoteConfig must not run before that point or the lateinit
     * access throws.
     */
    private lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * Applies the fetch settings, fetches and activates the config, then passes afterTask the
     * string stored under the key named by the ab_test_tutorial_type resource. The complete
     * listener fires whether the fetch succeeded or failed, so navigation still goes on when
     * offline.
     */
    private fun fetchRemoteConfig(afterTask: (tutorialType: String) -> Unit) {
        val configSettings = FirebaseRemoteConfigSettings.Builder().apply {
            this.setMinimumFetchIntervalInSeconds(cacheExpirationSeconds)
        }.build()
        // This settings call is not awaited; fetchAndActivate starts straight after it.
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            afterTask(remoteConfig.getString(AppResources.getString(R.string.ab_test_tutorial_type)))
        }
    }

    /**
     * Handler() with no Looper binds to the thread that builds the activity, which is the main
     * thread, so the posted runnable runs on the UI thread.
     */
    private val handler = Handler()
    private val launchRunnable = Runnable {
        navigateNext(activity = this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTransparentStatusBar(this)
        remoteConfig = FirebaseRemoteConfig.getInstance()
    }

    override fun onResume() {
        super.onResume()
        // Even with a delay of 0, navigation waits until the current main-thread message is done,
        // so onResume returns before any activity is started.
        handler.postDelayed(launchRunnable, 0)
    }

    companion object {
        /**
         * Splits into three routes: no stored id with network, no stored id without network, and
         * an id already stored.
         */
        private fun navigateNext(activity: SplashActivity) {
            // The "userId" file and the "USER_ID" key match what saveUserId writes, so an id saved
            // after a successful request is found here on the next launch.
            val sharedPreference = activity.getSharedPreferences("userId", Context.MODE_PRIVATE)
            val userId = sharedPreference.getString("USER_ID", "")

            // Declared as var so each route can assign it, including from inside the callbacks
            // that run later.
            var intent: Intent

            if (userId == "") {
                val context = activity.applicationContext
                if (ApiConfig.isNetworkAvailable(context)) {
                    val request = (ApiConfig.apiBaseUrl + "/users/init").httpGet()
                    // Both the connect timeout and the read timeout are 300 milliseconds.
                    request.timeout(300)
                    request.timeoutRead(300)
                    request.header(ApiConfig.requestHeaders())
                    // This callback runs after navigateNext has already returned, so navigation on
                    // this route happens asynchronously.
                    request.responseString { _, _, result ->
                            when (result) {
                                is Result.Failure -> {
                                    // Nothing is stored on failure, so the next launch tries the
                                    // request again.
                                    Timber.d("WARNING FAIL")
                                    // pIsFirstTime defaults to true when it is unset, so a fresh
                                    // install goes to the tutorial.
                                    if (PreferenceUtils.getPreference(activity, R.string.pIsFirstTime, true)) {
                                        activity.fetchRemoteConfig {
                                            intent = Intent(activity, TutorialActivity::class.java).apply {
                                                // Only this tutorial route adds the init error flag,
                                                // the fetched tutorial type and the push extras; the
                                                // other tutorial routes send only SINGLE_TOP.
                                                putExtra(AppResources.getString(R.string.intent_key_init_error), true)
                                                putExtra(AppResources.getString(R.string.ab_test_tutorial_type), it)
                                                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                                attachPushExtras(activity, this)
                                            }
                                            activity.startActivity(intent)
                                            activity.finish()
                                        }
                                    } else {
                                        intent = Intent(activity, MainActivity::class.java).apply {
                                            attachPushExtras(activity, this)
                                        }
                                        activity.startActivity(intent)
                                        activity.finish()
                                    }
                                }
                                is Result.Success -> {
                                    // The user id is the text between the first ':' and the first '}' of the body
                                    val newUserId = result.get().substring(result.get().indexOf(":") + 1, result.get().indexOf("}"))
                                    // The id is saved before navigating, so later launches take
                                    // the stored-id route and skip the request.
                                    storeUserId(activity, newUserId)
                                    AnalyticsLogger.setUserId(newUserId)
                                    if (PreferenceUtils.getPreference(activity, R.string.pIsFirstTime, true)) {
                                        activity.fetchRemoteConfig {
                                            activity.startActivity(activity.intentFor<TutorialActivity>().also {
                                                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                            })
                                            activity.finish()
                                        }
                                    } else {
                                        intent = Intent(activity, MainActivity::class.java).apply {
                                            attachPushExtras(activity, this)
                                        }
                                        activity.startActivity(intent)
                                        activity.finish()
                                    }
                                }
                            }
                        }
                } else {
                    // Offline with no id: nothing is requested or stored, and the first-time flag
                    // alone picks the target.
                    if (PreferenceUtils.getPreference(activity, R.string.pIsFirstTime, true)) {
                        activity.fetchRemoteConfig {
                            activity.startActivity(activity.intentFor<TutorialActivity>().also {
                                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            })
                            activity.finish()
                        }
                        // Returning here keeps the MainActivity start below from running, because
                        // the tutorial is started later, from the fetch callback.
                        return
                    }
                    intent = Intent(activity, MainActivity::class.java).apply {
                        attachPushExtras(activity, this)
                    }
                    activity.startActivity(intent)
                    activity.finish()
                }
            } else {
                if (PreferenceUtils.getPreference(activity, R.string.pIsFirstTime, true)) {
                    activity.fetchRemoteConfig {
                        activity.startActivity(activity.intentFor<TutorialActivity>().also {
                            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        })
                        activity.finish()
                    }
                    return
                }

                intent =
                        if (activity.intent.extras != null) {
                            Intent(activity, MainActivity::class.java)
                        } else {
                            Intent(activity, MainActivity::class.java)
                        }
                // Push extras, if present, are copied onto the MainActivity intent before it
                // starts.
                attachPushExtras(activity, intent)
                activity.startActivity(intent)
                activity.finish()

            }
        }

        /**
         * Copies "type" and "url" when they are non-empty, then puts every non-null extra as text
         * into a Bundle under "extras" and sets ACTION_VIEW. Without extras, the intent is
         * returned unchanged. For example, extras {type="news", id=5} give type="news" and extras
         * {type:"news", id:"5"}.
         */
        private fun attachPushExtras(activity: SplashActivity, intent: Intent): Intent {
            if (activity.intent != null && activity.intent.extras != null) {
                val type = activity.intent.getStringExtra("type")
                if (!TextUtils.isEmpty(type)) {
                    intent.putExtra("type", type)
                }
                val url = activity.intent.getStringExtra("url")
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("url", url)
                }
                val data = Bundle()
                activity.intent.extras?.keySet()?.forEach {
                    val value = activity.intent.extras?.get(it)
                    if (value != null) {
                        // Values are stored as their toString text, so an Int 5 arrives as "5" and
                        // its type is lost.
                        data.putString(it, value.toString())
                    }
                    Timber.d("data call pushData value: %s", value?.toString())
                }
                intent.putExtra("extras", data)
                // The action is set only when extras exist, so a plain launch opens its target
                // with no action.
                intent.action = Intent.ACTION_VIEW
            }
            return intent
        }

        /**
         * Lets companion code save through the given activity instance.
         */
        private fun storeUserId(activity: SplashActivity, userId: String?) {
            activity.saveUserId(userId)
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after it already sees the new id.
     */
    private fun saveUserId(userId: String?) {
        val sharedPreference = getSharedPreferences("userId", Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.putString("USER_ID", userId)
        editor.apply()
    }
}
