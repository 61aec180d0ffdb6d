/*
 * Stores and reads cached user profiles and their photos on a background thread, then passes the
 * result to an optional listener on the main thread. params[0] selects a branch: a batch or single
 * insert, a delete by id or by entry type, or a read of the matched or discovery list. Inserts go
 * through insertData, which writes a user row and its photo rows only for unseen user ids. Reads
 * go through getUserModel, which rebuilds each UserModel with its photos, and the discovery read
 * is then ordered by sortUserByActiveTime.
 */
package com.ixronix.coffee.data.database.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.database.helpers.AppDb;
import com.ixronix.coffee.data.database.helpers.DbLoaderInterface;
import com.ixronix.coffee.model.ProfilePhotoDbModel;
import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.model.UserDbModel;
import com.ixronix.coffee.model.UserModel;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class UserDataLoader extends AsyncTask<Object, Void, Object> {

    private WeakReference<Context> weakContext;
    private DbLoaderInterface dbLoaderInterface;

    public UserDataLoader(Context context) {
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
        if (action == 1) {

            // The cast is unchecked, so an element of the wrong type only fails when the loop
            // reaches it.
            ArrayList<UserModel> users = (ArrayList<UserModel>) params[1];
            // params[2] and params[3] must be boxed Integers. They are stored on every inserted
            // row as its entry type and reaction.
            int entryType = (int) params[2];
            int reaction = (int) params[3];
            for (UserModel userModel : users) {
                // Users already stored are skipped inside insertData, so repeating a batch adds
                // nothing.
                insertData(context, userModel, entryType, reaction);
            }
            // After the batch is inserted, this returns the stored count for the given entry type,
            // including rows that were already there.
            return AppDb.getAppDb(context).getUserDao().count(entryType);
        } else if (action == 7) {
            // Same insert as one element of a batch, but this returns null instead of a count.
            insertData(context, (UserModel) params[1], (int) params[2], (int) params[3]);
        } else if (action == 15) {
            String id = (String) params[1];
            int entryType = (int) params[2];
            // Deletes by id together with entry type; params[2] must be a boxed Integer.
            AppDb.getAppDb(context).getUserDao().deleteSingle(id, entryType);
        } else if (action == 22) {
            // Returned in DAO order as a list of UserModel, each with its photos attached.
            return getUserModel(context, AppDb.getAppDb(context).getUserDao().getAll(AppConstants.MATCHED_USERS));
        } else if (action == 23) {
            ArrayList<UserModel> userDbModelArrayList = getUserModel(context, AppDb.getAppDb(context).getUserDao().getAll(AppConstants.DISCOVERY_USERS));
            // Only the discovery list is sorted; action 22 keeps the order the DAO returns.
            sortUserByActiveTime(userDbModelArrayList);
            return userDbModelArrayList;
        } else if (action == 6) {
            int entryType = (int) params[1];
            // Here params[1] is the entry type, not a list, and the rows for it are deleted
            // through the DAO.
            AppDb.getAppDb(context).getUserDao().deleteAll(entryType);
        }
        // Insert and delete branches and unknown codes return null to the listener.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (dbLoaderInterface != null) {
            dbLoaderInterface.onFinished(result);
        }
    }

    /**
     * Inserts one user only when count(userId) reports no row for that id. An existing user is
     * left untouched: its fields, entry type, reaction and photos are not refreshed, so calling
     * this again with new data for the same id changes nothing.
     */
    private void insertData(Context context, UserModel item, int entryType, int reaction) {
        if (AppDb.getAppDb(context).getUserDao().count(item.getUserId()) == 0) {
            // The entry type and reaction come from the caller, not from the UserModel; every
            // other column is copied from the model.
            UserDbModel usersEntity = new UserDbModel(
                    item.getUserId(),
                    item.getName(),
                    item.getPhone(),
                    item.getPhoneLocal(),
                    item.getEmail(),
                    item.getProfilePic(),
                    item.getGender(),
                    item.getAge(),
                    item.getBirthDate(),
                    item.getVisibility(),
                    item.getAddress(),
                    item.getCountry(),
                    item.getLatitude(),
                    item.getLongitude(),
                    item.getAboutMe(),
                    item.getJobTitle(),
                    item.getCompany(),
                    item.getSchool(),
                    item.getShowAge(),
                    item.getShowMyDistance(),
                    item.getUserType(),
                    item.getOsName(),
                    item.getMessageKey(),
                    item.getDistance(),
                    entryType,
                    reaction,
                    item.getLastActive());
            AppDb.getAppDb(context).getUserDao().insert(usersEntity);
            ArrayList<ProfilePhotoModel> photos = item.getPhotos();
            // A null or empty photo list stores the user with no photo rows; otherwise one row is
            // inserted per photo, keyed by the user id and carrying the photo's index and URL.
            if (!(photos == null || photos.isEmpty())) {
                for (ProfilePhotoModel photoModel : photos) {
                    ProfilePhotoDbModel photoDbModel = new ProfilePhotoDbModel(
                            item.getUserId(),
                            photoModel.getPhotoIndex(),
                            photoModel.getPhotoUrl());
                    AppDb.getAppDb(context).getProfilePhotoDao().insert(photoDbModel);
                }
            }
        }
    }

    /**
     * Converts stored rows back to UserModel in the same order, issuing one photo query per user,
     * so a list of 20 users costs 20 extra queries.
     */
    private ArrayList<UserModel> getUserModel(Context context, List<UserDbModel> data) {
        ArrayList<UserModel> userModels = new ArrayList<>();
        for (UserDbModel userDbEntity : data) {
            UserModel userModel;
            userModel = new UserModel(
                    userDbEntity.getUserId(),
                    userDbEntity.getName(),
                    userDbEntity.getPhone(),
                    userDbEntity.getPhoneLocal(),
                    userDbEntity.getEmail(),
                    userDbEntity.getProfilePic(),
                    userDbEntity.getGender(),
                    userDbEntity.getAge(),
                    userDbEntity.getBirthDate(),
                    userDbEntity.getVisibility(),
                    userDbEntity.getAddress(),
                    userDbEntity.getCountry(),
                    userDbEntity.getLatitude(),
                    userDbEntity.getLongitude(),
                    userDbEntity.getAboutMe(),
                    userDbEntity.getJobTitle(),
                    userDbEntity.getCompany(),
                    userDbEntity.getSchool(),
                    userDbEntity.getShowAge(),
                    userDbEntity.getShowMyDistance(),
                    userDbEntity.getUserType(),
                    userDbEntity.getOsName(),
                    userDbEntity.getMessageKey());
            // Distance and last-active are set after construction because the constructor call
            // here does not take them, and sortUserByActiveTime depends on both.
            userModel.setDistance(userDbEntity.getDistance());
            userModel.setLastActive(userDbEntity.getLastActive());
            // Every returned user gets a non-null photo list, which is empty when no photo rows
            // exist.
            ArrayList<ProfilePhotoModel> photos = new ArrayList<>();
            List<ProfilePhotoDbModel> profilePhotos = AppDb.getAppDb(context).getProfilePhotoDao().getAll(userDbEntity.getUserId());
            if (!(profilePhotos == null || profilePhotos.isEmpty())) {
                for (ProfilePhotoDbModel photoDbModel : profilePhotos) {
                    ProfilePhotoModel photoModel = new ProfilePhotoModel(
                            photoDbModel.getPhotoIndex(),
                            photoDbModel.getPhotoUrl());
                    photos.add(photoModel);
                }
            }
            userModel.setPhotos(photos);
            userModels.add(userModel);
        }
        return userModels;
    }


    private void addAdItems(ArrayList<UserModel> users) {
        ArrayList<Integer> positions = new ArrayList<>();
        for (UserModel user : users) {
            int index = users.indexOf(user);
            if (index != 0 && index % AppConstants.AD_INTERVAL == 0) {
                positions.add(index);
            }
        }
        for (int position : positions) {
            users.add(position, new UserModel("user_ad"));
        }
    }

    /**
     * Sorts in place, most recently active first, then by ascending numeric distance; the
     * Comparator keeps one SimpleDateFormat, which this single sort uses from one thread.
     */
    private void sortUserByActiveTime(ArrayList<UserModel> users) {
        Collections.sort(
                users,
                new Comparator<UserModel>() {
                    // Last-active strings must match this layout; one in any other layout, or a
                    // missing one, sorts after every one that matches.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                    // Used only when the paired parse fails, to find which of the two values is
                    // readable.
                    boolean parses(UserModel user) {
                        try {
                            sdf.parse(user.getLastActive());
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    }

                    public int compare(UserModel user1, UserModel user2) {
                        int result = 0;
                        try {
                            // user2 is parsed first so that later times sort earlier. When a
                            // last-active value fails to parse, the one that parses comes first;
                            // when both fail, the pair falls through to the distance check.
                            result = sdf.parse(user2.getLastActive()).compareTo(sdf.parse(user1.getLastActive()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // For example, if user1 parses and user2 does not,
                            // Boolean.compare(false, true) is -1, so user1 sorts first.
                            result = Boolean.compare(parses(user2), parses(user1));
                        }
                        if (result == 0) {
                            try {
                                // Distances compare as integers, so "3" sorts before "12", though
                                // a text comparison would put "12" first. If either fails to
                                // parse, the result stays 0 and the stable sort keeps the pair in
                                // its input order.
                                result = Integer.valueOf(Integer.parseInt(user1.getDistance())).compareTo(Integer.parseInt(user2.getDistance()));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return result;
                    }
                });
    }

}
