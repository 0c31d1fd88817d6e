package com.qualadex.android;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the app: after each test the app's static singletons are dropped,
 * so the next test starts the app as a new process would (Robolectric keeps classes loaded).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void endProcess() {
        AppHost.startNewProcess();
    }
}
