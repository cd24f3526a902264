/*
 * Holds one mutable on/off flag for ConfigSwitch, read through getState and changed through
 * setState. Equality, hash and text form all follow the current flag, so they change whenever
 * setState is called.
 */
package com.linecorp.livedoornews.app.config;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class KeywordEvent implements ConfigSwitch {
    private boolean state;

    public KeywordEvent() {
        // Passes mask 1, so the three-argument constructor ignores the false given here and the
        // instance starts with state true.
        this(false, 1, null);
    }

    public KeywordEvent(final boolean state) {
        this.state = state;
    }

    // Defaults to enabled when the state argument is omitted
    public KeywordEvent(final boolean state, final int mask, final DefaultConstructorMarker marker) {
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
        if (!(o instanceof KeywordEvent)) {
            return false;
        }
        return getState() == ((KeywordEvent) o).getState();
    }

    @Override
    public boolean getState() {
        return state;
    }

    @Override
    public int hashCode() {
        // Yields 1 for true and 0 for false; the second step leaves those values as they are.
        final int hash = getState() ? 1 : 0;
        return hash != 0 ? 1 : hash;
    }

    @NotNull
    @Override
    public String toString() {
        return "ConfigKeywordEvent(state=" + getState() + ")";
    }
}
