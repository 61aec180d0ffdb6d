package com.ixronix.coffee.data.database.loader;

import android.os.Looper;

import com.ixronix.coffee.data.database.helpers.DbLoaderInterface;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: receives a loader's result the way the app does, on the main looper.
 */
public class LoaderResult implements DbLoaderInterface {
    private boolean done;
    private Object result;

    @Override
    public void onFinished(Object object) {
        result = object;
        done = true;
    }

    /** Idles the main looper until the background work has posted its result. */
    public Object await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done) Thread.sleep(5);
        }
        assertTrue("loader did not finish", done);
        return result;
    }
}
