/*
 * Declares the persistence operations for chat messages: inserting, updating and deleting rows,
 * listing the whole history or one user's messages, searching one user's messages by text,
 * clearing all or per user, and filtering by status and direction. Individual messages are changed
 * or removed by timestamp. The implementation is not part of these files.
 */
package com.ixronix.coffee.data.database.dao;

import com.ixronix.coffee.model.MessageModel;

import java.util.List;

public interface MessageDao {

    void insert(MessageModel model);

    void update(List<MessageModel> updatedList);

    void delete(MessageModel model);

    List<MessageModel> messageHistory();

    List<MessageModel> findById(String userId);

    List<MessageModel> findByIdAndMessage(String userId, String searched);

    void clearAll();

    void clearAllMessage(String userId);

    List<MessageModel> getUnseenMessageCount(int status, int incomingOrOutgoing);

    List<MessageModel> getUnseenReceivedMessages(String userId, int status, int incomingOrOutgoing);

    /**
     * Only a status and a timestamp are passed, so the timestamp alone is what selects the rows to
     * change.
     */
    void updateStatus(int status, long timestamp);

    List<MessageModel> getMessageCount(String userId, int status, int incomingOrOutgoing);

    void updateMessage(String message, long timestamp);

    void deleteSingle(String userId, long timestamp);

    MessageModel getLastMessage(String userId);
}
