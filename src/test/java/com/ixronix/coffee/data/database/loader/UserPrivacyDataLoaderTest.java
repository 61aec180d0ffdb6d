/*
 * Checks UserPrivacyDataLoader's per-user privacy rows through LoaderResult.run: operation 7
 * stores a row, 20 reads one user's row or null, 2 lists all rows and 3 deletes one user's row.
 */
package com.ixronix.coffee.data.database.loader;

import com.ixronix.coffee.model.UserPrivacyModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UserPrivacyDataLoaderTest {

    private Object run(Object... params) throws InterruptedException {
        return LoaderResult.run(UserPrivacyDataLoader.class, params);
    }

    @Test
    public void blockAndMuteAreStoredReadBackAndRemoved() throws Exception {
        assertNull(run(20, "u1"));
        run(7, new UserPrivacyModel("u1", "Ann", "pic", 1));
        assertEquals(1, ((UserPrivacyModel) run(20, "u1")).getStatus());
        // Storing u1 again replaces its row: the status and name read back are the new ones, and
        // the list below holds two rows, not three.
        run(7, new UserPrivacyModel("u1", "Ann", "pic", 2));
        UserPrivacyModel muted = (UserPrivacyModel) run(20, "u1");
        assertEquals(2, muted.getStatus());
        assertEquals("Ann", muted.getName());
        run(7, new UserPrivacyModel("u2", "Bea", null, 1));
        assertEquals(2, ((ArrayList<UserPrivacyModel>) run(2)).size());

        // After u1 is deleted, reading it gives null and the list holds only u2.
        run(3, "u1");
        assertNull(run(20, "u1"));
        ArrayList<UserPrivacyModel> left = (ArrayList<UserPrivacyModel>) run(2);
        assertEquals(1, left.size());
        assertEquals("u2", left.get(0).getUserId());
    }
}
