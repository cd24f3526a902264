/*
 * Configure step passed to GoogleNativeAdCell.createMediaViewFor when the media view is built; it
 * checks its argument and changes nothing. invoke adapts the untyped Function1 call to
 * configureMediaView and returns Unit.
 */
package com.linecorp.livedoornews.common.recycler.cell;

import com.google.android.gms.ads.nativead.MediaView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Lambda with arity one, matching the single view it receives.
 */
final class MediaViewConfigurer extends Lambda implements Function1 {

    /**
     * Single shared instance made in the static block; the class holds no state.
     */
    public static final MediaViewConfigurer INSTANCE;

    MediaViewConfigurer() {
        super(1);
    }

    // The media view needs no extra configuration
    public final void configureMediaView(@NotNull MediaView receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$this$mediaView");
    }

    @Override
    public Object invoke(Object p1) {
        // A non-MediaView argument would throw ClassCastException at this cast.
        configureMediaView((MediaView) p1);
        return Unit.INSTANCE;
    }


    static {
        MediaViewConfigurer instance = new MediaViewConfigurer();
        INSTANCE = instance;
    }
}
