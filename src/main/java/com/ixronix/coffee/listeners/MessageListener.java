package com.ixronix.coffee.listeners;

import com.ixronix.coffee.model.MessageModel;

/**
 * onSaved follows the local insert, onSent the server's reply.
 */
public interface MessageListener {
    void onSaved(MessageModel message);

    void onSent(MessageModel message);
}
