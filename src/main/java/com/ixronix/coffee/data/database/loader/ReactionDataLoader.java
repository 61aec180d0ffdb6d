/*
 * Runs reaction-table operations in the background through the ReactionDao from AppDb and reports
 * the result to an optional listener on the main thread. The integer in params[0] selects an
 * upsert, a status-only update or an existence check. The existence check returns a Boolean, and
 * every other path returns null.
 */
package com.ixronix.coffee.data.database.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.database.helpers.AppDb;
import com.ixronix.coffee.data.database.helpers.DbLoaderInterface;
import com.ixronix.coffee.model.ReactionDbModel;

import java.lang.ref.WeakReference;

public class ReactionDataLoader extends AsyncTask<Object, Void, Object> {

    private WeakReference<Context> weakContext;
    private DbLoaderInterface dbLoaderInterface;

    public ReactionDataLoader(Context context) {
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
            ReactionDbModel reactionDbModel = (ReactionDbModel) params[1];
            // The check receives the action and target user ids plus both the like and love
            // constants, and a zero count decides between inserting a new row and updating the
            // existing one's reaction type.
            long exist = AppDb.getAppDb(context)
                    .getReactionDao()
                    .exists(
                            reactionDbModel.getActionUserId(),
                            reactionDbModel.getTargetUserId(),
                            AppConstants.REACTION_LIKE,
                            AppConstants.REACTION_LOVE);
            if (exist == 0) {
                AppDb.getAppDb(context).getReactionDao().insert(reactionDbModel);
            } else {
                // Only the reaction type is passed to the DAO here, and this path never inserts.
                AppDb.getAppDb(context)
                        .getReactionDao()
                        .updateStatus(
                                reactionDbModel.getActionUserId(),
                                reactionDbModel.getTargetUserId(),
                                reactionDbModel.getReactionType());
            }

        } else if (action == 5) {
            ReactionDbModel reactionDbModel = (ReactionDbModel) params[1];
            // Unlike code 7, this branch does no existence check and never inserts.
            AppDb.getAppDb(context)
                    .getReactionDao()
                    .updateStatus(
                            reactionDbModel.getActionUserId(),
                            reactionDbModel.getTargetUserId(),
                            reactionDbModel.getReactionType());


        } else if (action == 22) {
            String userId = (String) params[1];
            String targetId = (String) params[2];
            long exist = AppDb.getAppDb(context)
                    .getReactionDao()
                    .exists(
                            userId,
                            targetId,
                            AppConstants.REACTION_LIKE,
                            AppConstants.REACTION_LOVE);

            // Boxed as a Boolean: true when the count for the pair is above zero.
            return exist > 0;

        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (dbLoaderInterface != null) {
            // Receives the Boolean from code 22, or null from the other branches.
            dbLoaderInterface.onFinished(result);
        }
    }
}
