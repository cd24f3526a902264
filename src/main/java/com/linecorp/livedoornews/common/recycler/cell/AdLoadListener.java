package com.linecorp.livedoornews.common.recycler.cell;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import timber.log.Timber;

import org.jetbrains.annotations.NotNull;

/**
 * Only logs ad callbacks. A failed load is requested again only when bind() runs while the cell
 * holds no ad.
 */
public final class AdLoadListener extends AdListener {

    /**
     * Package-private, so it is created only within this package.
     */
    AdLoadListener() {}

    @Override
    public void onAdClicked() {
        // Code to be executed when the user clicks on an ad.
        super.onAdClicked();
        Timber.d("AdvertisementForGoogleOtherListCellUI home onAdClicked");
    }

    @Override
    public void onAdFailedToLoad(@NotNull LoadAdError errorCode) {
        // Code to be executed when an ad request fails.
        Timber.d("AdvertisementForGoogleOtherListCellUI home onAdFailedToLoad code:%s", errorCode);
    }

    @Override
    public void onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        super.onAdLoaded();
        Timber.d("AdvertisementForGoogleOtherListCellUI home onAdLoaded");
    }
}
