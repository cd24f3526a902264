/*
 * Checks that EventBus routes events by their class: a FlagEvent list subscribes through ofType
 * and an IndexFlag list through listen, one FlagEvent is posted, and only the FlagEvent list
 * receives it, as the very instance that was posted.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bus hands each posted event to the subscribers of its type, and only to them. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    @Test
    public void deliversAnEventOnlyToSubscribersOfItsType() {
        List<FlagEvent> flags = new ArrayList<>();
        List<IndexFlag> indexFlags = new ArrayList<>();
        Disposable flagSubscription = EventBus.ofType(FlagEvent.class).subscribe(flags::add);
        Disposable indexSubscription = EventBus.listen(IndexFlag.class).subscribe(indexFlags::add);
        try {
            FlagEvent flag = new FlagEvent(true);
            EventBus.post(flag);

            assertEquals(1, flags.size());
            assertSame(flag, flags.get(0));
            assertEquals(0, indexFlags.size());
        } finally {
            // Both subscriptions are disposed in finally, so that even after a failed assertion
            // the lists stop receiving events that later tests post.
            flagSubscription.dispose();
            indexSubscription.dispose();
        }
    }
}
