/*
 * Carries one of four scroll states as an event object; the state is required, set once by the
 * constructor and read back through getEvent.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ScrollStateEvent {
    @NotNull
    private Kind event;

    public enum Kind {
        IDLE,
        SCROLL,
        FLING,
        RESTART
    }

    public ScrollStateEvent(@NotNull Kind mEventType) {
        Intrinsics.checkNotNullParameter(mEventType, "mEventType");
        this.event = mEventType;
    }

    @NotNull
    public final Kind getEvent() {
        return this.event;
    }
}
