package com.ralneria.coolplay;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the stand-in servers start before Robolectric creates the application,
 * so the app's settings point at them from its first request.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void startServers() {
        TestEnv.server();
    }
}
