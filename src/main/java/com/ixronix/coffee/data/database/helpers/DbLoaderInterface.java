/*
 * A single-method callback that passes one untyped Object result to the listener.
 */
package com.ixronix.coffee.data.database.helpers;

public interface DbLoaderInterface {
    void onFinished(Object object);
}
