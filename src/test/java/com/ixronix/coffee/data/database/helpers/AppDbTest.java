/*
 * Writes a version-1 coffee_db file by hand, with one message row, and then opens it through the
 * app's loaders so that the upgrade runs. The test checks that the old row survives with its
 * unread count, that the privacy table accepts a write and returns it, and that a user's
 * last-active value round-trips through UserDataLoader.
 */
package com.ixronix.coffee.data.database.helpers;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixronix.coffee.data.database.loader.LoaderResult;
import com.ixronix.coffee.data.database.loader.MessageDbLoader;
import com.ixronix.coffee.data.database.loader.UserDataLoader;
import com.ixronix.coffee.data.database.loader.UserPrivacyDataLoader;
import com.ixronix.coffee.model.MessageHistoryModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.model.UserPrivacyModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppDbTest {

    @Test
    public void versionOneFileIsUpgradedAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // version 1 held only the message table; Migrator adds the others from 1 to 2 onwards
        SQLiteDatabase v1 = app.openOrCreateDatabase("coffee_db", Context.MODE_PRIVATE, null);
        v1.execSQL("CREATE TABLE `MessageModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `name` TEXT, `profilePic` TEXT, `type` INTEGER NOT NULL, `os` TEXT, `pushTopic` TEXT, `message` TEXT, `incomingOrOutgoing` INTEGER NOT NULL, `status` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)");
        // The row has incomingOrOutgoing 1 and status 6. After the upgrade, the history reports it
        // with an unread count of 1.
        v1.execSQL("INSERT INTO MessageModel (userId, name, type, message, incomingOrOutgoing, status, timestamp) VALUES (?, ?, 1, ?, 1, 6, 500)",
                new Object[]{"old", "Old friend", "kept"});
        // The file is marked as version 1 so that the app's open treats it as an upgrade of an old
        // database rather than as a new one.
        v1.setVersion(1);
        // The handle is closed so that the app's own helper opens the file and runs the upgrade
        // steps.
        v1.close();

        // This first loader call is what opens the database and runs the upgrade.
        ArrayList<MessageHistoryModel> rows = (ArrayList<MessageHistoryModel>) LoaderResult.run(MessageDbLoader.class, 19);
        assertEquals(1, rows.size());
        assertEquals("kept", rows.get(0).getMessage());
        assertEquals(1, rows.get(0).getUnreadCount());

        // tables and the column added by the later steps are usable
        new UserPrivacyDataLoader(app).execute(7, new UserPrivacyModel("old", "Old friend", null, 1));
        // The status written through the privacy loader is read back, which shows its table exists
        // after the upgrade.
        assertEquals(1, ((UserPrivacyModel) LoaderResult.run(UserPrivacyDataLoader.class, 20, "old")).getStatus());

        UserModel user = new UserModel("m", "Mia", "pic", "android", "topic_m");
        user.setLastActive("2024-01-04 10:00:00");
        new UserDataLoader(app).execute(7, user, 2, 2);
        // The last-active value returns unchanged, which shows the column added by a later step
        // exists.
        assertEquals("2024-01-04 10:00:00", ((ArrayList<UserModel>) LoaderResult.run(UserDataLoader.class, 22)).get(0).getLastActive());
    }
}
