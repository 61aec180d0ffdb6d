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
        v1.execSQL("INSERT INTO MessageModel (userId, name, type, message, incomingOrOutgoing, status, timestamp) VALUES (?, ?, 1, ?, 1, 6, 500)",
                new Object[]{"old", "Old friend", "kept"});
        v1.setVersion(1);
        v1.close();

        LoaderResult history = new LoaderResult();
        MessageDbLoader messages = new MessageDbLoader(app);
        messages.setDbLoaderInterface(history);
        messages.execute(19);
        ArrayList<MessageHistoryModel> rows = (ArrayList<MessageHistoryModel>) history.await();
        assertEquals(1, rows.size());
        assertEquals("kept", rows.get(0).getMessage());
        assertEquals(1, rows.get(0).getUnreadCount());

        // tables and the column added by the later steps are usable
        UserPrivacyDataLoader privacy = new UserPrivacyDataLoader(app);
        privacy.execute(7, new UserPrivacyModel("old", "Old friend", null, 1));
        LoaderResult status = new LoaderResult();
        privacy = new UserPrivacyDataLoader(app);
        privacy.setDbLoaderInterface(status);
        privacy.execute(20, "old");
        assertEquals(1, ((UserPrivacyModel) status.await()).getStatus());

        UserModel user = new UserModel("m", "Mia", "pic", "android", "topic_m");
        user.setLastActive("2024-01-04 10:00:00");
        new UserDataLoader(app).execute(7, user, 2, 2);
        LoaderResult matches = new LoaderResult();
        UserDataLoader users = new UserDataLoader(app);
        users.setDbLoaderInterface(matches);
        users.execute(22);
        assertEquals("2024-01-04 10:00:00", ((ArrayList<UserModel>) matches.await()).get(0).getLastActive());
    }
}
