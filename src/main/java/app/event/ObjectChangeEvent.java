/*
 * Reports that an object of any type was added or deleted; both the change type and the object are
 * required. The object is typed as Object, so subscribers must check and cast it themselves.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ObjectChangeEvent {

    @NotNull
    private Object any;
    @NotNull
    private ChangeType event;

    public enum ChangeType {
        DEL,
        ADD
    }

    public ObjectChangeEvent(@NotNull ChangeType mEventType, @NotNull Object any) {
        Intrinsics.checkNotNullParameter(mEventType, "mEventType");
        Intrinsics.checkNotNullParameter(any, "any");
        this.event = mEventType;
        this.any = any;
    }

    @NotNull
    public final Object getAny() {
        return any;
    }

    @NotNull
    public final ChangeType getEvent() {
        return this.event;
    }
}
