package app.home.cell;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoadingCellItem implements HomeCellItem {

    @NotNull
    private final Unit content;

    public LoadingCellItem() {
        // Mask bit 1 makes the three-argument constructor use Unit.INSTANCE instead of the null passed here.
        // Every no-argument cell therefore holds that same default content.
        this(null, 1, null);
    }

    public LoadingCellItem(@NotNull Unit content) {
        Intrinsics.checkNotNullParameter(content, "content");
        this.content = content;
    }

    // Default-argument constructor: content falls back to Unit.INSTANCE when bit 1 is set
    public LoadingCellItem(Unit unit, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? Unit.INSTANCE : unit);
    }

    @Override
    @Nullable
    public Object getData() {
        return this.content;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoadingCellItem)) {
            return false;
        }
        LoadingCellItem other = (LoadingCellItem) obj;
        if (!Intrinsics.areEqual(this.content, other.content)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.content.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        return "LoadingCellItem(content=" + this.content + ')';
    }
}
