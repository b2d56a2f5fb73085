package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationStartsAndOnlyLogsUncaughtExceptions() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getAppContext());
        Thread worker = new Thread(() -> { throw new IllegalStateException("boom"); });
        worker.start();
        worker.join();
        assertTrue(ShadowLog.getLogsForTag("MizuDroid").stream()
                .anyMatch(l -> l.throwable instanceof IllegalStateException));
    }
}
