/*
 * Carries one boolean flag that defaults to false when no argument is given.
 */
package app.event;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OptionalFlagEvent {
    private boolean flag;

    public OptionalFlagEvent() {
        // A mask of 1 gives 1 & 1 = 1, so the bridge passes false; the false argument here is
        // ignored anyway.
        this(false, 1, null);
    }

    public OptionalFlagEvent(boolean flag) {
        this.flag = flag;
    }

    // Default-argument bridge: bit 1 of the mask makes the flag false.
    public OptionalFlagEvent(boolean flag, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : flag);
    }

    public final boolean getFlag() {
        return this.flag;
    }
}
