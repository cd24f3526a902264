/*
 * Wraps one of three click actions in an event object; the action is required, fixed at
 * construction and read back through getType.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ClickEvent {
    @NotNull
    private Action type;

    public enum Action {
        OPEN,
        CLICK,
        ALLOW
    }

    public ClickEvent(@NotNull Action type) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
    }

    @NotNull
    public final Action getType() {
        return this.type;
    }
}
