package com.linecorp.livedoornews.app.config;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances are equal when their state matches. Changing state alters equals and hashCode, even
 * for an object already held in a hash-based collection.
 */
public final class ConfigEveningSwitch  implements ConfigSwitch {
    private boolean state;

    public ConfigEveningSwitch(boolean state) {
        super();
        this.state = state;
    }

    @Override
    public boolean getState() {
        return this.state;
    }

    @Override
    public void setState(boolean state) {
        this.state = state;
    }

    /**
     * Passes mask 1, so a no-argument instance starts with state true, not false.
     */
    public ConfigEveningSwitch() {
        this(false, 1, null);
    }

    @Override
    @NotNull
    public String toString() {
        return "ConfigEveningEvent(state=" + this.state + ")";
    }

    @Override
    public int hashCode() {
        // The hash is 1 when on and 0 when off.
        int stateHash = getState() ? 1 : 0;
        return stateHash != 0 ? 1 : stateHash;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ConfigEveningSwitch)) {
            return false;
        } else {
            ConfigEveningSwitch item = (ConfigEveningSwitch) other;
            return getState() == item.getState();
        }
    }

    // Bit 0 of the mask selects the default state (on)
    public ConfigEveningSwitch(boolean state, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? true : state);
    }


}
