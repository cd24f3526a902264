/*
 * Pairs a sort label with one of two modes. Both are required and are null-checked in order, item
 * first and then pos; neither changes after construction.
 */
package app.event;

import com.linecorp.livedoornews.data.SortLabel;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SortLabelEvent {
    @NotNull
    private SortLabel item;
    @NotNull
    private Mode pos;

    public enum Mode {
        PREVIEW,
        EDIT_TAB
    }

    public SortLabelEvent(@NotNull SortLabel item, @NotNull Mode pos) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(pos, "pos");
        this.item = item;
        this.pos = pos;
    }

    @NotNull
    public final SortLabel getItem() {
        return this.item;
    }

    @NotNull
    public final Mode getPos() {
        return this.pos;
    }
}
