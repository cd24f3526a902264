package app.event;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;
import io.reactivex.subjects.Subject;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class EventBus {
    @NotNull
    public static final EventBus INSTANCE = new EventBus();
    @NotNull
    private static final Subject<Object> eventBus;

    static {
        // toSerialized lets several threads call post concurrently; emissions are serialized, so
        // subscribers never run in parallel.
        Subject<Object> serialized = PublishSubject.create().toSerialized();
        Intrinsics.checkNotNullExpressionValue(serialized, "create<Any>().toSerialized()");
        eventBus = serialized;
    }

    private EventBus() {
    }

    public final void post(@NotNull Object event) {
        Intrinsics.checkNotNullParameter(event, "event");
        eventBus.onNext(event);
    }

    /**
     * Subscribers receive only events that are instances of tClass, subclasses included.
     */
    @NotNull
    public final <T> Observable<T> ofType(@NotNull Class<T> tClass) {
        Intrinsics.checkNotNullParameter(tClass, "tClass");
        Observable<T> ofType = eventBus.ofType(tClass);
        Intrinsics.checkNotNullExpressionValue(ofType, "eventBus.ofType(tClass)");
        return ofType;
    }
}
