/*
 * Reports that a story was added or deleted. The kind is required, but the story may be null and
 * is kept as given, so subscribers must null-check getStory before using it.
 */
package app.event;

import com.linecorp.livedoornews.data.Story;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StoryEvent {
    @NotNull
    private Kind event;
    @Nullable
    private Story story;

    public enum Kind {
        ADD,
        DELETE
    }

    public StoryEvent(@NotNull Kind event, @Nullable Story story) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.event = event;
        this.story = story;
    }

    @NotNull
    public final Kind getEvent() {
        return this.event;
    }

    @Nullable
    public final Story getStory() {
        return this.story;
    }
}
