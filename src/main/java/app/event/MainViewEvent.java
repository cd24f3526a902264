/*
 * Carries a single signal for the main view, chosen from twelve fixed kinds. It has no payload, so
 * subscribers branch on getEvent alone.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class MainViewEvent {
    @NotNull
    private Kind event;

    public enum Kind {
        CHECK,
        REFRESH_ADAPTOR,
        DISMISS_ONLY,
        ONLINE,
        OFFLINE,
        TAP_SAME,
        MAKE_HISTORY,
        FAIL_GET_ARTICLE,
        HOME_READ_FINISH,
        PULL_REFRESH,
        CHANGE_CAROUSEL_MODE,
        PAGER_PARENT_UNHIDDEN
    }

    public MainViewEvent(@NotNull Kind event) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.event = event;
    }

    @NotNull
    public final Kind getEvent() {
        return this.event;
    }
}
