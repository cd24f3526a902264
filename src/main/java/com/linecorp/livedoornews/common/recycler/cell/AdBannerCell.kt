package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * Banner ad row of the notice list, like TopBannerAdCell; the ad is requested each time the row
 * is bound.
 */
class AdBannerCell : AnkoComponent<Context> {
    private var adView: AdManagerAdView? = null

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            adView = AdManagerAdView(context).also { addView(it) }
            adView?.setAdSizes(AdSize.BANNER)
            // Only a flavor string equal to "production" selects the production ad unit.
            adView?.adUnitId = when (AppResources.getString(R.string.flavor_production)) {
                "production" -> AppResources.getString(R.string.google_mobile_ads_notify_bottom_banner)
                else -> AppResources.getString(R.string.google_mobile_ads_dev_banner)
            }
        }
    }

    fun onResume(position: Int) {
        adView?.loadAd(AdManagerAdRequest.Builder().build())
    }
}
