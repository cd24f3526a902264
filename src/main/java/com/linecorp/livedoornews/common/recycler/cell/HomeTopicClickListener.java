/*
 * Ad listener that AdLoaderHelper.loadAds attaches to the HOME_TOPICS_KEYWORD preload; it only
 * writes debug logs and changes no state.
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
public final class HomeTopicClickListener extends AdListener {


    /**
     * Place of the preload, used only in log lines.
     */
    final Place event;

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        // Same log text as HomeTopicAdListener, so only the Place shows which request a line came
        // from.
        Timber.d("AdGoogleCellHomeTopicUI(%s) onAdClicked", event);
    }


    @Override
    public void onAdFailedToLoad(@NotNull LoadAdError errorCode) {
        // Fails fast if the SDK ever passes a null error.
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        Timber.d("AdGoogleCellHomeTopicUI(%s) onAdFailedToLoad code:%s", event, errorCode);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Timber.d("AdGoogleCellHomeTopicUI(%s) onAdLoaded", event);
    }

    HomeTopicClickListener(Place event) {
        this.event = event;
    }
}
