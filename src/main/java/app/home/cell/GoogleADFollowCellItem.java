/*
 * Home feed ad cell carrying one int as its content. getData returns it boxed, and equality and
 * hashing use the raw int value.
 */
package app.home.cell;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GoogleAD のセル
 */
public final class GoogleADFollowCellItem implements HomeCellItem {

    private final int content;

    public GoogleADFollowCellItem(int content) {
        this.content = content;
    }

    public final int getContent() {
        return this.content;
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
        if (!(obj instanceof GoogleADFollowCellItem)) {
            return false;
        }
        GoogleADFollowCellItem other = (GoogleADFollowCellItem) obj;
        if (this.content != other.content) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is the int itself; for example, content 3 hashes to 3.
        return this.content;
    }

    @Override
    @NotNull
    public String toString() {
        return "GoogleADFollowCellItem(content=" + this.content + ')';
    }
}
