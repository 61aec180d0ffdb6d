/*
 * Provides the Room schema steps from version 1 up to 5, one factory method per step. Each step
 * creates or alters tables with raw SQL to match the layout that DaoHelper_Impl checks at version
 * 5. Room applies the steps in order, so a version 2 file runs 2→3, 3→4 and then 4→5.
 */
package com.ixronix.coffee.data.database.helpers;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public class Migrator {
    public static Migration getMigration_1_2(){
        return new Migration(1,2) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                try {
                    // The PRIMARY KEY(id) form yields the same column description as the
                    // AUTOINCREMENT id that createAllTables uses, so the schema check sees no
                    // difference.
                    database.execSQL("CREATE TABLE UserPrivacyModel " +
                            "(id INTEGER NOT NULL, userId TEXT, name TEXT, " +
                            "profilePic TEXT, status INTEGER NOT NULL, PRIMARY KEY(id))");
                }catch (Exception e){
                    // The exception is printed and not rethrown, so the upgrade goes on; any table
                    // that is missing or wrong is then reported by validateMigration.
                    e.printStackTrace();
                }
            }
        };
    }

    public static Migration getMigration_2_3(){
        return new Migration(2,3) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                try {
                    database.execSQL("CREATE TABLE ProfilePhotoDbModel " +
                            "(id INTEGER NOT NULL, userId TEXT, photoIndex TEXT, photoUrl TEXT, PRIMARY KEY(id))");
                    // UserDbModel is created here without lastActive; that column only arrives in
                    // the 4→5 step.
                    database.execSQL("CREATE TABLE UserDbModel " +
                            "(id INTEGER NOT NULL, userId TEXT, name TEXT, phone TEXT, phoneLocal TEXT, " +
                            "email TEXT, profilePic TEXT, gender TEXT, age TEXT, birthDate TEXT, " +
                            "visibility TEXT, address TEXT, country TEXT, latitude TEXT, longitude TEXT, " +
                            "aboutMe TEXT, jobTitle TEXT, company TEXT, school TEXT, showAge TEXT, " +
                            "showMyDistance TEXT, userType TEXT, osName TEXT, messageKey TEXT, " +
                            "distance TEXT, entryType INTEGER NOT NULL, reaction INTEGER NOT NULL, PRIMARY KEY(id))");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    public static Migration getMigration_3_4(){
        return new Migration(3,4) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                try {
                    database.execSQL("CREATE TABLE ReactionDbModel " +
                            "(id INTEGER NOT NULL, actionUserId TEXT, targetUserId TEXT, " +
                            "reactionType INTEGER NOT NULL, timestamp INTEGER NOT NULL, PRIMARY KEY(id))");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    public static Migration getMigration_4_5(){
        return new Migration(4,5) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                try {
                    // ALTER TABLE ADD appends a nullable TEXT column, so existing rows get null
                    // for lastActive.
                    database.execSQL("ALTER TABLE UserDbModel ADD lastActive TEXT");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }
}
