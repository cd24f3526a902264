/*
 * Process-wide publish-subscribe channel. Every posted object goes into one shared subject, and
 * listeners get a stream filtered to a single class. post, publish and send are interchangeable,
 * as are ofType and listen.
 */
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
        // Serializing lets post be called from several threads without overlapping onNext calls. A
        // publish subject delivers only to observers already subscribed, so earlier events are not
        // replayed.
        Subject<Object> serialized = PublishSubject.create().toSerialized();
        Intrinsics.checkNotNullExpressionValue(serialized, "create<Any>().toSerialized()");
        eventBus = serialized;
    }

    private EventBus() {
    }

    public static void post(@NotNull Object event) {
        Intrinsics.checkNotNullParameter(event, "event");
        eventBus.onNext(event);
    }

    @NotNull
    public static <T> Observable<T> ofType(@NotNull Class<T> tClass) {
        Intrinsics.checkNotNullParameter(tClass, "tClass");
        // Filtering keeps instances of tClass and its subclasses, cast to T.
        Observable<T> ofType = eventBus.ofType(tClass);
        Intrinsics.checkNotNullExpressionValue(ofType, "eventBus.ofType(tClass)");
        return ofType;
    }

    public static void publish(@NotNull Object event) {
        post(event);
    }

    public static void send(@NotNull Object event) {
        post(event);
    }

    @NotNull
    public static <T> Observable<T> listen(@NotNull Class<T> tClass) {
        return ofType(tClass);
    }
}
