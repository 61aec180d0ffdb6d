package com.ixronix.coffee.data.database.helpers;

import android.arch.persistence.room.Room;
import android.content.Context;

/**
 * Builds the database once, on first use, with every Migrator step so that older files are
 * upgraded to version 5 in place. Queries must run off the main thread, as the loaders do.
 */
public class AppDb {

    private static final String DB_NAME = "coffee_db";

    private static DaoHelper appDb;

    public static synchronized DaoHelper getAppDb(Context context) {
        if (appDb == null) {
            appDb = Room.databaseBuilder(context.getApplicationContext(), DaoHelper.class, DB_NAME)
                    .addMigrations(Migrator.getMigration_1_2(),
                            Migrator.getMigration_2_3(),
                            Migrator.getMigration_3_4(),
                            Migrator.getMigration_4_5())
                    .build();
        }
        return appDb;
    }
}
