/*
 * Immutable value for a spacer row of a given height. Equality and hashing depend only on height,
 * so two spacers of the same height are interchangeable; for example, new
 * ConfigBlankItem(8).equals(new ConfigBlankItem(8)) is true.
 */
package com.linecorp.livedoornews.app.config;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigBlankItem  implements ConfigItem {

    private final int height;

    public ConfigBlankItem(int height) {
        super();
        this.height = height;
    }

    public final int getHeight() {
        return this.height;
    }

    @Override
    @NotNull
    public String toString() {
        return "ConfigBlank(height=" + this.height + ")";
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so a height of 8 hashes to 8.
        return Integer.hashCode(this.height);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ConfigBlankItem)) {
            return false;
        } else {
            ConfigBlankItem item = (ConfigBlankItem) other;
            return this.height == item.height;
        }
    }


}
