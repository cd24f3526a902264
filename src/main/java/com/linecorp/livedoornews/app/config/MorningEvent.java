/*
 * Keeps a single mutable boolean for the ConfigSwitch contract: getState reads it and setState
 * overwrites it. Two instances are equal exactly when their flags match, and hashCode and toString
 * are derived from the same flag.
 */
package com.linecorp.livedoornews.app.config;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MorningEvent implements ConfigSwitch {
    private boolean state;

    public MorningEvent() {
        // Mask 1 sets bit 0, so the delegated constructor swaps the false argument for true; a
        // fresh instance is therefore on.
        this(false, 1, null);
    }

    public MorningEvent(final boolean state) {
        this.state = state;
    }

    // Defaults to enabled when the state argument is omitted
    public MorningEvent(final boolean state, final int mask, final DefaultConstructorMarker marker) {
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
        if (!(o instanceof MorningEvent)) {
            return false;
        }
        return getState() == ((MorningEvent) o).getState();
    }

    @Override
    public boolean getState() {
        return state;
    }

    @Override
    public int hashCode() {
        // true maps to 1 and false to 0, so only two hash values occur.
        final int hash = getState() ? 1 : 0;
        return hash != 0 ? 1 : hash;
    }

    @NotNull
    @Override
    public String toString() {
        return "ConfigMorningEvent(state=" + getState() + ")";
    }
}
