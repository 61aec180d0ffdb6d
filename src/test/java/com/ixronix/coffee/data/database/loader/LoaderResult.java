package com.ixronix.coffee.data.database.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixronix.coffee.data.database.helpers.DbLoaderInterface;

import org.robolectric.RuntimeEnvironment;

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

    /**
     * Runs a database loader of that type (MessageDbLoader, UserDataLoader, ...) with these
     * parameters, as the app runs one, and returns what it delivers.
     */
    public static Object run(Class<? extends AsyncTask<Object, Void, Object>> type, Object... params)
            throws InterruptedException {
        LoaderResult result = new LoaderResult();
        try {
            AsyncTask<Object, Void, Object> loader = type.getConstructor(Context.class).newInstance(RuntimeEnvironment.getApplication());
            type.getMethod("setDbLoaderInterface", DbLoaderInterface.class).invoke(loader, result);
            loader.execute(params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result.await();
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
