/*
 * Carries a single Place value borrowed from ProgressEvent, required at construction and read back
 * through getType.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class TypeEvent {
    @NotNull
    private ProgressEvent.Place type;

    public TypeEvent(@NotNull ProgressEvent.Place type) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
    }

    @NotNull
    public final ProgressEvent.Place getType() {
        return type;
    }
}
