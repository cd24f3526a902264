/*
 * Supplies the singleton init function that GoogleAdCell passes to createMediaView; invoke casts
 * its argument to MediaView, calls configure and returns Unit, as Function1 requires.
 */
package com.linecorp.livedoornews.common.recycler.cell;

import com.google.android.gms.ads.nativead.MediaView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class MediaViewConfigurator extends Lambda implements Function1 {
    /**
     * One shared instance is enough because the function keeps no state.
     */
    public static final MediaViewConfigurator instance = new MediaViewConfigurator();

    MediaViewConfigurator() {
        super(1);
    }

    // The media view needs no extra setup.
    public final void configure(@NotNull MediaView $this$mediaView) {
    }

    @Override
    public Object invoke(Object o) {
        configure((MediaView) o);
        return Unit.INSTANCE;
    }
}
