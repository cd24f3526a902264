/*
 * Carries a list of sort labels. The list reference is stored directly, so any changes the sender
 * makes to it after posting are visible to subscribers reading getItems.
 */
package app.event;

import com.linecorp.livedoornews.data.SortLabel;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SortLabelListEvent {
    @NotNull
    private List<SortLabel> items;

    public SortLabelListEvent(@NotNull List<SortLabel> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.items = items;
    }

    @NotNull
    public final List<SortLabel> getItems() {
        return this.items;
    }
}
