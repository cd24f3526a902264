/*
 * Carries one position value, chosen from a fixed set of five, set once in the constructor; the
 * Kotlin runtime check there rejects a null position.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ArticlePositionEvent {

    @NotNull
    private Position position;

    public enum Position {
        ARTICLE,
        AGREE_YES,
        AGREE_NO,
        REVIEW_DIRECT,
        REVIEW_OK
    }

    public ArticlePositionEvent(@NotNull Position position) {
        Intrinsics.checkNotNullParameter(position, "position");
        this.position = position;
    }

    @NotNull
    public final Position getPosition() {
        return position;
    }
}
