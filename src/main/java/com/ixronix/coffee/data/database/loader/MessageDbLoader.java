/*
 * Runs message-table operations off the main thread and hands any result to a listener. A caller
 * builds the task with a Context, optionally sets a DbLoaderInterface, and executes it with an
 * integer action code followed by that action's arguments. doInBackground picks one branch by the
 * code, calls the MessageDao obtained through AppDb, and returns either a query result or null.
 * onPostExecute then passes that value to the listener on the main thread, and as an AsyncTask an
 * instance can be executed only once.
 */
package com.ixronix.coffee.data.database.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.database.dao.MessageDao;
import com.ixronix.coffee.data.database.helpers.AppDb;
import com.ixronix.coffee.data.database.helpers.DbLoaderInterface;
import com.ixronix.coffee.model.MessageHistoryModel;
import com.ixronix.coffee.model.MessageModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageDbLoader extends AsyncTask<Object, Void, Object> {

    /**
     * Held weakly so the task does not keep the Context alive; get() may then return null once the
     * Context is collected, and that null is passed on to AppDb.getAppDb.
     */
    private WeakReference<Context> weakContext;
    /**
     * Optional; when it is unset, results are still computed but then dropped.
     */
    private DbLoaderInterface dbLoaderInterface;

    public MessageDbLoader(Context context) {
        weakContext = new WeakReference<>(context);
    }

    public void setDbLoaderInterface(DbLoaderInterface dbLoaderInterface) {
        this.dbLoaderInterface = dbLoaderInterface;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Context context = weakContext.get();
        // params[0] is the action code, the remaining entries are its arguments
        int action = (int) params[0];
        if (action == 7) {
            MessageModel messageModel = (MessageModel) params[1];
            AppDb.getAppDb(context).getMessageDao().insert(messageModel);
        } else if (action == 5) {
            List<MessageModel> messageModelList = (List<MessageModel>) params[1];
            AppDb.getAppDb(context).getMessageDao().update(messageModelList);
        } else if (action == 2) {
            String targetUserId = (String) params[1];
            return AppDb.getAppDb(context).getMessageDao().findById(targetUserId);
        } else if (action == 16) {
            MessageModel messageModel = (MessageModel) params[1];
            // Only the model's text and timestamp are handed to the DAO, so no other field of the
            // model is written by this branch.
            AppDb.getAppDb(context).getMessageDao().updateMessage(messageModel.getMessage(), messageModel.getTimestamp());
        } else if (action == 4) {
            String targetUserId = (String) params[1];
            // Here the timestamp argument is a String, unlike the branch for code 15, whose second
            // argument must be a boxed Long.
            String timeStamp = (String) params[2];
            return AppDb.getAppDb(context).getMessageDao().findByIdAndMessage(targetUserId, timeStamp);
        } else if (action == 3) {
            MessageModel messageModel = (MessageModel) params[1];
            AppDb.getAppDb(context).getMessageDao().delete(messageModel);

        } else if (action == 6) {
            AppDb.getAppDb(context).getMessageDao().clearAll();

        } else if (action == 8) {
            String userId = (String) params[1];
            return AppDb.getAppDb(context).getMessageDao().getUnseenReceivedMessages(userId, AppConstants.RECEIVED, AppConstants.INCOMING);
        } else if (action == 9) {
            List<MessageModel> messageModels = (List<MessageModel>) params[1];
            // Incoming entries are marked SEEN in memory before the whole list is written back, so
            // outgoing entries are saved too, with their fields unchanged.
            for (MessageModel item : messageModels) {
                if (item.getIncomingOrOutgoing() == AppConstants.INCOMING) {
                    item.setStatus(AppConstants.SEEN);
                }
            }
            AppDb.getAppDb(context).getMessageDao().update(messageModels);
        } else if (action == 13) {
            MessageModel messageModel = (MessageModel) params[1];
            AppDb.getAppDb(context).getMessageDao().updateStatus(messageModel.getStatus(), messageModel.getTimestamp());
        } else if (action == 19) {
            MessageDao messageDao = AppDb.getAppDb(context).getMessageDao();
            List<MessageModel> messages = messageDao.messageHistory();
            ArrayList<MessageHistoryModel> messageHistoryModelArrayList = new ArrayList<>();
            for (MessageModel item : messages) {
                // This runs one count query per history row, and the unread figure is the size of
                // the returned list; a conversation with 3 matching received incoming messages
                // gets 3.
                int unreadMessage = messageDao.getMessageCount(item.getUserId(), AppConstants.RECEIVED, AppConstants.INCOMING).size();
                messageHistoryModelArrayList.add(new MessageHistoryModel(item.getUserId(), item.getName(), item.getProfilePic(), item.getOs(), item.getPushTopic(), item.getTimestamp(), unreadMessage, item.getMessage(), item.getIncomingOrOutgoing(), item.getType()));
            }
            return messageHistoryModelArrayList;
        } else if (action == 14) {
            String userId = (String) params[1];
            AppDb.getAppDb(context).getMessageDao().clearAllMessage(userId);
        } else if (action == 15) {
            String userId = (String) params[1];
            // The cast needs a boxed Long; an Integer here throws ClassCastException on the
            // background thread.
            long timestamp = (long) params[2];
            AppDb.getAppDb(context).getMessageDao().deleteSingle(userId, timestamp);

        } else if (action == 21) {
            // The count is the size of the list the DAO returns, boxed as an Integer for the
            // listener.
            return AppDb.getAppDb(context).getMessageDao().getUnseenMessageCount(AppConstants.RECEIVED, AppConstants.INCOMING).size();

        }
        // Write branches and any unrecognised code all end here, so the listener receives null.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (dbLoaderInterface != null) {
            // Called on the main thread with the value doInBackground returned.
            dbLoaderInterface.onFinished(result);
        }
    }
}
