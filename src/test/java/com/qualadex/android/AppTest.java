package com.qualadex.android;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Base of the tests that run the app: after each test the app's static singletons are dropped,
 * so the next test starts the app as a new process would (Robolectric keeps classes loaded).
 */
@RunWith(RobolectricTestRunner.class)
// One sandbox for all (one stand-in on 443 per JVM): StartTest draws screenshots.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /** The stand-in runs before the first application starts (the SDK registers from onCreate). */
    @BeforeClass
    public static void startStandIn() {
        // Started before the first test's application is created.
        AppHost.server();
    }

    /**
     * Runs after every test, so each test starts with the app's singletons empty.
     */
    @After
    public void endProcess() {
        AppHost.startNewProcess();
    }
}
