/*
 * Looks up the advertising ID on a background coroutine and keeps it, with the limit-ad-tracking
 * flag, in two shared fields. Callers should read them only after init's coroutine has run.
 */
package com.linecorp.livedoornews.utils

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

object AdUtils {
    /**
     * Stays empty while tracking is limited or when the lookup has failed.
     */
    var adId = ""
    var limitAdTracking = false

    fun init(context: Context) {
        GlobalScope.launch {
            try
            {
                setPackageName(context.packageName)

                AdvertisingIdClient.getAdvertisingIdInfo(context).run {
                    limitAdTracking = isLimitAdTrackingEnabled

                    if (!isLimitAdTrackingEnabled) {
                        adId = id
                    }

                    Timber.d("AdUtils adid : %s", adId)
                    Timber.d("AdUtils isLimitAdTrackingEnabled : %s", limitAdTracking)
                }
            }
            catch(e: Exception)
            {
                // A failure is only logged, and both fields keep their previous values.
                Timber.e("Error getAdvertisingIdInfo : %s", e.message)
            }
        }
    }

    // The package name is accepted but not stored.
    fun setPackageName(packageName: String): Unit {}
}
