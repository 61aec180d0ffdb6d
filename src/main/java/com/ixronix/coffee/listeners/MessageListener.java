package com.ixronix.coffee.listeners;

import com.ixronix.coffee.model.MessageModel;

/**
 * onSaved follows the local insert, onSent the server's reply; onFailed follows a send that the
 * server refused or that did not reach it, and the message keeps its status 1.
 */
public interface MessageListener {
    void onSaved(MessageModel message);

    void onSent(MessageModel message);

    void onFailed(MessageModel message);
}
