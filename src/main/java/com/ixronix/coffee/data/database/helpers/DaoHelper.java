package com.ixronix.coffee.data.database.helpers;

import android.arch.persistence.room.RoomDatabase;

import com.ixronix.coffee.data.database.dao.MessageDao;
import com.ixronix.coffee.data.database.dao.ProfilePhotoDao;
import com.ixronix.coffee.data.database.dao.ReactionDao;
import com.ixronix.coffee.data.database.dao.UserDao;
import com.ixronix.coffee.data.database.dao.UserPrivacyDao;

/**
 * The app's Room database. Room builds DaoHelper_Impl, found by this class's name with "_Impl"
 * appended, so the name and package must stay.
 */
public abstract class DaoHelper extends RoomDatabase {

    public abstract MessageDao getMessageDao();

    public abstract UserPrivacyDao getUserPrivacyDao();

    public abstract UserDao getUserDao();

    public abstract ProfilePhotoDao getProfilePhotoDao();

    public abstract ReactionDao getReactionDao();
}
