/*
 * Stores one on/off flag behind ConfigSwitch, with getState and setState as its way in and out.
 * equals, hashCode and toString read the flag at call time, so a later setState changes all three.
 */
package com.linecorp.livedoornews.app.config;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NightEvent implements ConfigSwitch {
    private boolean state;

    public NightEvent() {
        // Bit 0 of mask 1 is set, which makes the three-argument constructor pass true on; the
        // literal false is not used.
        this(false, 1, null);
    }

    public NightEvent(final boolean state) {
        this.state = state;
    }

    // Defaults to enabled when the state argument is omitted
    public NightEvent(final boolean state, final int mask, final DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? true : state);
    }

    @Override
    public void setState(final boolean state) {
        this.state = state;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NightEvent)) {
            return false;
        }
        // Compares flags only; an object of any other type, including the other ConfigSwitch
        // classes here, is unequal.
        return getState() == ((NightEvent) o).getState();
    }

    @Override
    public boolean getState() {
        return state;
    }

    @Override
    public int hashCode() {
        final int hash = getState() ? 1 : 0;
        return hash != 0 ? 1 : hash;
    }

    @NotNull
    @Override
    public String toString() {
        return "ConfigNightEvent(state=" + getState() + ")";
    }
}
