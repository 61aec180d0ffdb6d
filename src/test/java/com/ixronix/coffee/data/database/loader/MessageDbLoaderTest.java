/*
 * Tests MessageDbLoader through LoaderResult.run, which builds the loader, runs it with the given
 * parameters and waits on the main looper for its result. The first parameter is a numeric code,
 * and the effect of each code is shown only by what later calls return. Messages are built by
 * message(), which fills in the name and push topic from the user id.
 */
package com.ixronix.coffee.data.database.loader;

import com.ixronix.coffee.model.MessageHistoryModel;
import com.ixronix.coffee.model.MessageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageDbLoaderTest {

    private Object run(Object... params) throws InterruptedException {
        return LoaderResult.run(MessageDbLoader.class, params);
    }

    /**
     * The type is always 1. Only the direction, status and timestamp vary between the messages in
     * these tests.
     */
    private static MessageModel message(String userId, String text, int inOrOut, int status, long timestamp) {
        return new MessageModel(userId, "Name " + userId, "pic", 1, "android", "topic_" + userId, text, inOrOut, status, timestamp);
    }

    @Test
    public void receivedMessageIsUnreadUntilMarkedRead() throws Exception {
        run(7, message("u1", "hello", 1, 6, 1000L));
        run(7, message("u1", "reply", 2, 1, 2000L));
        // Only the first row, with direction 1 and status 6, is counted, giving 1. The reply has
        // direction 2 and is not counted.
        assertEquals(1, run(21));
        ArrayList<MessageModel> unseen = (ArrayList<MessageModel>) run(8, "u1");
        assertEquals(1, unseen.size());
        assertEquals("hello", unseen.get(0).getMessage());

        // the sent reply's status is written by its timestamp, as after onSent
        run(13, message("u1", "reply", 2, 2, 2000L));
        List<MessageModel> chat = (List<MessageModel>) run(2, "u1");
        assertEquals(2, chat.size());
        assertEquals(2, chat.get(1).getStatus());

        // After the chat list is passed back with code 9, the count returns 0. The received row's
        // status becomes 4, while the sent reply keeps status 2.
        run(9, chat);
        assertEquals(0, run(21));
        chat = (List<MessageModel>) run(2, "u1");
        assertEquals(4, chat.get(0).getStatus());
        assertEquals(2, chat.get(1).getStatus());
    }

    @Test
    public void historyHasOneRowPerPartnerWithItsUnreadCount() throws Exception {
        // u1 ends up with two received rows at status 6, so its unread count is 2. u2 has only a
        // sent row, so its count is 0. u3's received row already has status 4, so its count is
        // also 0.
        run(7, message("u1", "first", 1, 6, 1000L));
        run(7, message("u1", "answer", 2, 2, 2000L));
        run(7, message("u1", "latest", 1, 6, 3000L));
        run(7, message("u2", "hi", 2, 2, 4000L));
        run(7, message("u3", "seen", 1, 4, 500L));

        ArrayList<MessageHistoryModel> history = (ArrayList<MessageHistoryModel>) run(19);
        assertEquals(3, history.size());
        // History is ordered by each partner's newest timestamp: u2 at 4000, then u1 at 3000, then
        // u3 at 500.
        assertEquals("u2", history.get(0).getUserId());
        assertEquals(0, history.get(0).getUnreadCount());
        assertEquals("u1", history.get(1).getUserId());
        // u1's single row carries its newest message and timestamp, not the first message.
        assertEquals("latest", history.get(1).getMessage());
        assertEquals(3000L, history.get(1).getTimestamp());
        assertEquals(2, history.get(1).getUnreadCount());
        assertEquals("u3", history.get(2).getUserId());
        assertEquals(0, history.get(2).getUnreadCount());
    }
}
