/*
 * Callback for an action that either succeeds or fails, with no result passed back.
 */
package com.ixronix.coffee.listeners;

public interface BasicActionListener {
    void onSuccess();

    void onFailed();
}
