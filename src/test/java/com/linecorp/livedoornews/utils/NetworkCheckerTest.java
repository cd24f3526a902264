package com.linecorp.livedoornews.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.event.EventBus;
import app.event.FlagEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A connectivity change reaches the bus as a FlagEvent (NetworkChecker2 posts one when a network
 * is lost or comes back); the listening NetworkChecker tells its screen on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCheckerTest {
    @Test
    public void offlineThenOnlineTellsTheScreenBoth() {
        List<String> calls = new ArrayList<>();
        NetworkChecker checker = new NetworkChecker();
        checker.setListener(new NetworkChecker.NetworkListener() {
            @Override
            public void onConnected() {
                calls.add("connected");
            }

            @Override
            public void onDisconnected() {
                calls.add("disconnected");
            }
        });
        checker.startListening();
        try {
            EventBus.post(new FlagEvent(false));
            EventBus.post(new FlagEvent(true));
            shadowOf(Looper.getMainLooper()).idle();

            List<String> expected = new ArrayList<>();
            expected.add("disconnected");
            expected.add("connected");
            assertEquals(expected, calls);
        } finally {
            checker.dispose();
        }
    }
}
