/*
 * Keeps one on/off flag for the ConfigSwitch interface, exposed by getState and replaced by
 * setState. Equality, hash and the text form are computed from the flag at call time.
 */
package com.linecorp.livedoornews.app.config;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReportEvent implements ConfigSwitch {
    private boolean state;

    public ReportEvent() {
        // With mask 1 the delegate takes the true branch, so a ReportEvent made this way starts on
        // and the false literal has no effect.
        this(false, 1, null);
    }

    public ReportEvent(final boolean state) {
        this.state = state;
    }

    // Defaults to enabled when the state argument is omitted
    public ReportEvent(final boolean state, final int mask, final DefaultConstructorMarker marker) {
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
        if (!(o instanceof ReportEvent)) {
            return false;
        }
        return getState() == ((ReportEvent) o).getState();
    }

    @Override
    public boolean getState() {
        return state;
    }

    @Override
    public int hashCode() {
        final int hash = getState() ? 1 : 0;
        // Hash is 1 when on and 0 when off.
        return hash != 0 ? 1 : hash;
    }

    @NotNull
    @Override
    public String toString() {
        return "ConfigReportEvent(state=" + getState() + ")";
    }
}
