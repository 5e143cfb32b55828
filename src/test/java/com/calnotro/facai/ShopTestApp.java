/*
 * Robolectric calls these hooks around each test; only afterTest does work, blocking until the
 * app's HTTP pool is quiet.
 */
package com.calnotro.facai;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app as the tests run it (robolectric.properties names it). After each test it waits until
 * the calls that the test's screens made are answered and their callbacks have run, so that none
 * of them lands in the next test (where, say, no user is logged in).
 */
public class ShopTestApp extends App implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            ShopTestSupport.idleUntilAnswered();
        } catch (Exception e) {
            // A reflection failure in the wait becomes an unchecked exception, since afterTest
            // cannot declare checked ones.
            throw new IllegalStateException(e);
        }
    }
}
