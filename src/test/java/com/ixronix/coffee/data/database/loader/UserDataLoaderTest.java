/*
 * Exercises UserDataLoader's user lists through LoaderResult.run. Operation 1 stores a batch of
 * discovery users and returns the stored total, operation 7 stores one matched user, operation 23
 * lists discovery users and operation 22 lists matches, with operation 15 taking one out of them.
 * The tests pin down two things: a repeated user keeps its first stored row and photos, and the
 * order in which the discovery list comes back.
 */
package com.ixronix.coffee.data.database.loader;

import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserDataLoaderTest {

    private Object run(Object... params) throws InterruptedException {
        return LoaderResult.run(UserDataLoader.class, params);
    }

    /**
     * Builds a user with a fixed picture, platform and distance, a topic made from the id
     * ("topic_a" for "a"), and the given photos in order.
     */
    private static UserModel user(String userId, String name, String lastActive, ProfilePhotoModel... photos) {
        UserModel user = new UserModel(userId, name, "pic", "android", "topic_" + userId);
        user.setDistance("5");
        user.setLastActive(lastActive);
        user.setPhotos(new ArrayList<>(Arrays.asList(photos)));
        return user;
    }

    @Test
    public void discoveryUsersAreStoredOnceAndListedApartFromMatches() throws Exception {
        ArrayList<UserModel> first = new ArrayList<>(Arrays.asList(
                user("a", "Ann", "2024-01-01 10:00:00", new ProfilePhotoModel("0", "a0"), new ProfilePhotoModel("1", "a1")),
                user("b", "Bea", "2024-01-03 10:00:00")));
        assertEquals(2, run(1, first, 1, -1));
        ArrayList<UserModel> second = new ArrayList<>(Arrays.asList(
                user("a", "Ann again", "2024-01-01 10:00:00", new ProfilePhotoModel("0", "new")),
                user("c", "Cat", "2024-01-02 10:00:00")));
        // The total is 3, not 4, because Ann's second copy adds no row.
        assertEquals(3, run(1, second, 1, -1));
        run(7, user("m", "Mia", "2024-01-04 10:00:00"), 2, 2);

        // Mia, stored with operation 7, stays out of this list; the rest come as Bea, Cat, then
        // Ann, from the latest last-active time to the earliest.
        ArrayList<UserModel> discovery = (ArrayList<UserModel>) run(23);
        assertEquals(3, discovery.size());
        assertEquals("b", discovery.get(0).getUserId());
        assertEquals("c", discovery.get(1).getUserId());
        UserModel ann = discovery.get(2);
        // Ann keeps her first name and both first photos; the later copy, with its one replaced
        // photo, changed nothing.
        assertEquals("Ann", ann.getName());
        assertEquals(2, ann.getPhotos().size());
        assertEquals("a1", ann.getPhotos().get(1).getPhotoUrl());
        assertTrue(discovery.get(0).getPhotos().isEmpty());

        ArrayList<UserModel> matches = (ArrayList<UserModel>) run(22);
        assertEquals(1, matches.size());
        assertEquals("m", matches.get(0).getUserId());
        // Operation 15 with Mia's id takes her out of the matches, which then list no one.
        run(15, "m", 2);
        assertTrue(((ArrayList<UserModel>) run(22)).isEmpty());
    }

    @Test
    public void discoveryUsersWithoutALastActiveTimeComeAfterTheActiveOnes() throws Exception {
        UserModel ann = user("a", "Ann", "2024-01-01 10:00:00"), cat = user("c", "Cat", "2024-01-02 10:00:00");
        ann.setDistance("10");
        cat.setDistance("1");
        run(1, new ArrayList<>(Arrays.asList(ann, user("b", "Bea", null), cat)), 1, -1);
        ArrayList<UserModel> discovery = (ArrayList<UserModel>) run(23);
        // Cat, active later and nearer than Ann, comes first; Bea, whose last-active time is null,
        // comes last.
        assertEquals("cab", discovery.get(0).getUserId() + discovery.get(1).getUserId() + discovery.get(2).getUserId());
    }
}
