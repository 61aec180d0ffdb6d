package com.ixronix.coffee.listeners;

/**
 * Receivers cast the result to the type they expect.
 */
public interface DataLoaderListener {
    void onSuccess(Object object);

    void onFailed(Object object);
}
