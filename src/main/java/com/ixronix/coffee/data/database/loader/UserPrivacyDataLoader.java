/*
 * Keeps per-user privacy records through the UserPrivacyDao from AppDb, running each operation in
 * the background and handing its result to an optional listener on the main thread. Code 7 upserts
 * one record, codes 2 and 20 read, and code 3 deletes.
 */
package com.ixronix.coffee.data.database.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.ixronix.coffee.data.database.helpers.AppDb;
import com.ixronix.coffee.data.database.helpers.DbLoaderInterface;
import com.ixronix.coffee.model.UserPrivacyModel;

import java.lang.ref.WeakReference;

public class UserPrivacyDataLoader extends AsyncTask<Object, Void, Object> {

    private WeakReference<Context> weakContext;
    private DbLoaderInterface dbLoaderInterface;

    public UserPrivacyDataLoader(Context context) {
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
            UserPrivacyModel userPrivacyModel = (UserPrivacyModel) params[1];
            // A null status for the user id is taken to mean no record exists, so the model is
            // inserted; otherwise only its status is written to the existing record.
            if (AppDb.getAppDb(context).getUserPrivacyDao().getStatus(userPrivacyModel.getUserId()) == null) {
                AppDb.getAppDb(context).getUserPrivacyDao().insert(userPrivacyModel);
            } else {
                AppDb.getAppDb(context).getUserPrivacyDao().updateStatus(userPrivacyModel.getUserId(), userPrivacyModel.getStatus());

            }
        } else if (action == 2) {
            // Returned as the DAO gives it, without conversion.
            return AppDb.getAppDb(context).getUserPrivacyDao().getAll();
        } else if (action == 3) {
            String userId = (String) params[1];
            AppDb.getAppDb(context).getUserPrivacyDao().deleteSingle(userId);

        } else if (action == 20) {
            String userId = (String) params[1];
            // Whatever getStatus yields, including null, reaches the listener unchanged; code 7
            // treats a null from this call as no record.
            return AppDb.getAppDb(context).getUserPrivacyDao().getStatus(userId);

        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (dbLoaderInterface != null) {
            dbLoaderInterface.onFinished(result);
        }
    }


}
