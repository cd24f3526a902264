/*
 * Wraps a single mutable flag for ConfigSwitch; setState replaces it and getState returns it.
 * Because equals and hashCode read the flag each time, an instance's equality and hash shift when
 * the flag is changed.
 */
package com.linecorp.livedoornews.app.config;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NotificationEvent implements ConfigSwitch {
    private boolean state;

    public NotificationEvent() {
        // Calls through with mask 1; bit 0 being set makes the delegate use true, so this
        // constructor yields an enabled switch regardless of the false passed.
        this(false, 1, null);
    }

    public NotificationEvent(final boolean state) {
        this.state = state;
    }

    // Defaults to enabled when the state argument is omitted
    public NotificationEvent(final boolean state, final int mask, final DefaultConstructorMarker marker) {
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
        // Only another NotificationEvent can be equal; the remaining check compares the two flags.
        if (!(o instanceof NotificationEvent)) {
            return false;
        }
        return getState() == ((NotificationEvent) o).getState();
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
        return "ConfigNotificationEvent(state=" + getState() + ")";
    }
}
