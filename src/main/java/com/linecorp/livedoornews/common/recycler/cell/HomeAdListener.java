package com.linecorp.livedoornews.common.recycler.cell;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import kotlin.jvm.internal.Intrinsics;

import l.a.a;

import org.jetbrains.annotations.NotNull;

/**
 * Google Admob AdMobListener
 */
public final class HomeAdListener extends AdListener {

    /**
     * Listener for a single cell's own request in loadAd; every callback only logs.
     */
    HomeAdListener() {
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        a.a("AdGoogleCellHomeTopicUI home onAdClicked");
    }


    @Override
    public void onAdFailedToLoad(@NotNull LoadAdError errorCode) {
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        a.a("AdGoogleCellHomeTopicUI home onAdFailedToLoad code:%s", errorCode);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        a.a("AdGoogleCellHomeTopicUI home onAdLoaded");
    }


}
