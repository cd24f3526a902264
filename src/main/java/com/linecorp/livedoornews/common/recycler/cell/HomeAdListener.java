/*
 * Ad listener that GoogleNativeAdCell.loadAd attaches to each request a row sends; it only writes
 * debug logs for clicks, load failures and loads and changes no state.
 */
package com.linecorp.livedoornews.common.recycler.cell;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

import org.jetbrains.annotations.NotNull;

/**
 * Google Admob AdMobListener
 */
public final class HomeAdListener extends AdListener {

    /**
     * Package-private, so only classes in this package create it.
     */
    HomeAdListener() {
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        Timber.d("AdGoogleCellHomeTopicUI home onAdClicked");
    }


    @Override
    public void onAdFailedToLoad(@NotNull LoadAdError errorCode) {
        // Fails fast if the SDK ever passes a null error.
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        Timber.d("AdGoogleCellHomeTopicUI home onAdFailedToLoad code:%s", errorCode);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Timber.d("AdGoogleCellHomeTopicUI home onAdLoaded");
    }


}
