/*
 * Reports a progress status for one screen place, with an optional start and end pair. The short
 * constructor sets both numbers to zero, so subscribers cannot tell an omitted range from an
 * explicit zero range. TypeEvent reuses the Place enum, so adding or renaming a constant here
 * changes both events.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ProgressEvent {
    @NotNull
    private Status event;
    private long start;
    @NotNull
    private Place position;
    private long end;

    /**
     * Ordinals follow declaration order, so inserting a constant shifts the ordinal of every
     * constant after it, and any code relying on ordinal() would see that shift.
     */
    public enum Place {
        HOME,
        HOME_SUMMARY,
        HOME_DIGEST,
        HOME_FEATURE,
        HOME_DOMESTIC,
        HOME_OVERSEA,
        HOME_IT,
        HOME_SPORT,
        HOME_ENTERTAINMENT,
        HOME_PEACHY,
        HOME_TREND,
        HOME_TOPICS_KEYWORD,
        HOME_GOVERNMENT,
        HOME_KOREA,
        HOME_CHINA,
        HOME_IT_SUB,
        HOME_GADGET,
        HOME_TV,
        HOME_ANIMATION,
        HOME_GAME,
        HOME_MOVIE,
        HOME_MUSIC,
        HOME_BOOK,
        HOME_KOREAN_POP_CULTURE,
        HOME_BASEBALL,
        HOME_WORLD_BASEBALL,
        HOME_SOCCER,
        HOME_J_LEAGUE,
        HOME_SOCCER_INTERNATIONAL,
        HOME_WORLD_SOCCER,
        HOME_TENNIS,
        HOME_GOLF,
        HOME_FIGHTING_SPORT,
        HOME_WRESTLING,
        HOME_HORSE_RACING,
        HOME_CAR,
        HOME_HEALTH,
        HOME_LIFE,
        HOME_FASHION_BEATUTY,
        HOME_LIFESTYLE,
        HOME_LOVE,
        HOME_SPECIAL,
        SEARCH,
        CATEGORY,
        ARTICLE_TOP,
        ARTICLE_BOTTOM,
        ARTICLE_UNDER,
        INFO,
        REGULARLY_NOTIFICATION,
        ALL_TAB,
        FOLLOW,
        SUMMARY_BLOG,
        STORY
    }

    public enum Status {
        INDETERMINATE,
        LEVEL,
        END
    }

    public ProgressEvent(@NotNull Status event, @NotNull Place position) {
        // Delegating sets start and end to zero; for example, new ProgressEvent(Status.END,
        // Place.HOME) returns 0 from both getStart() and getEnd().
        this(event, position, 0, 0);
    }

    /**
     * No relation between start and end is enforced; both are stored as given, including negative
     * values or a start greater than the end.
     */
    public ProgressEvent(@NotNull Status event, @NotNull Place position, long start, long end) {
        Intrinsics.checkNotNullParameter(event, "mEventType");
        Intrinsics.checkNotNullParameter(position, "mPosition");
        this.event = event;
        this.position = position;
        this.start = start;
        this.end = end;
    }

    public final long getStart() {
        return this.start;
    }

    @NotNull
    public final Status getEvent() {
        return this.event;
    }

    @NotNull
    public final Place getPosition() {
        return this.position;
    }

    public final long getEnd() {
        return this.end;
    }
}
