/*
 * Ad listener that AdLoaderHelper.loadAds attaches to the middle-unit preload, the request that
 * fills the second slot; it only writes logs, tagged "2" to tell them apart from the first slot's.
 */
package com.linecorp.livedoornews.common.recycler.cell;

import app.event.ProgressEvent.Place;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

import org.jetbrains.annotations.NotNull;

/**
 * Google Admob AdMobListener
 */
public final class HomeTopicAdListenerV2 extends AdListener {

    /**
     * Place of the preload, used only in log lines.
     */
    final Place event;

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        Timber.d("AdGoogleCellHomeTopicUI2(%s) onAdClicked", event);
    }


    @Override
    public void onAdFailedToLoad(@NotNull LoadAdError errorCode) {
        // Fails fast if the SDK ever passes a null error.
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        Timber.d("AdGoogleCellHomeTopicUI2(%s) onAdFailedToLoad code:%s", event, errorCode);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Timber.d("AdGoogleCellHomeTopicUI2(%s) onAdLoaded", event);
    }

    /**
     * Created per request, so each log line carries its own Place.
     */
    HomeTopicAdListenerV2(Place event) {
        this.event = event;
    }
}
