package app.home.cell;

import kotlin.b0.d.j_2;
import kotlin.b0.d.r;
import kotlin.u;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoadingCellItem implements HomeCellItem {

    @NotNull
    private final u content;

    public LoadingCellItem() {
        // Mask bit 1 makes the three-argument constructor use u.a instead of the null passed here.
        // Every no-argument cell therefore holds that same default content.
        this(null, 1, null);
    }

    public LoadingCellItem(@NotNull u content) {
        r.f(content, "content");
        this.content = content;
    }

    // Default-argument constructor: content falls back to u.a when bit 1 is set
    public LoadingCellItem(u unit, int defaultsMask, j_2 marker) {
        this((defaultsMask & 1) != 0 ? u.a : unit);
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
        if (!r.a(this.content, other.content)) {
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
