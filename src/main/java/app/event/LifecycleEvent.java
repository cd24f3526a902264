/*
 * Carries a pause or resume lifecycle signal as an event object; the kind is required and cannot
 * change after construction.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class LifecycleEvent {
    @NotNull
    private Kind cycle;

    public enum Kind {
        ON_PAUSE,
        ON_RESUME
    }

    public LifecycleEvent(@NotNull Kind cycle) {
        Intrinsics.checkNotNullParameter(cycle, "cycle");
        this.cycle = cycle;
    }

    @NotNull
    public final Kind getCycle() {
        return this.cycle;
    }
}
