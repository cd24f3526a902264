/*
 * Logs the ad loader's load, click and load-failure callbacks for GoogleAdCell without touching
 * any cell state, so a failed load leaves the row as bind left it: hidden and empty.
 */
package com.linecorp.livedoornews.common.recycler.cell;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import timber.log.Timber;

import org.jetbrains.annotations.NotNull;

public final class GoogleAdListener extends AdListener {
    GoogleAdListener() {}

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Timber.d("AdvertisementForGoogleCellUI home onAdLoaded");
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        Timber.d("AdvertisementForGoogleCellUI home onAdClicked");
    }

    @Override
    public void onAdFailedToLoad(@NotNull LoadAdError errorCode) {
        Timber.d("AdvertisementForGoogleCellUI home onAdFailedToLoad code:%s", errorCode);
    }
}
