/*
 * Orders message histories newest first by timestamp; Long.compare avoids the overflow that
 * subtracting two longs could cause.
 */
package com.ixronix.coffee.utility;

import com.ixronix.coffee.model.MessageHistoryModel;

import java.util.Comparator;

public class SortByTimestamp implements Comparator<MessageHistoryModel> {
    @Override
    public int compare(MessageHistoryModel o1, MessageHistoryModel o2) {
        return Long.compare(o2.getTimestamp(),o1.getTimestamp());
    }
}
