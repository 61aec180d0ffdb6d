/*
 * Checks ReactionDataLoader's match query through LoaderResult.run, which takes an operation
 * number and its arguments: operation 7 stores another user's reaction toward me, and operation 22
 * answers whether it makes a match.
 */
package com.ixronix.coffee.data.database.loader;

import com.ixronix.coffee.model.ReactionDbModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReactionDataLoaderTest {

    private Object run(Object... params) throws InterruptedException {
        return LoaderResult.run(ReactionDataLoader.class, params);
    }

    @Test
    public void matchOnlyWhenTheOtherLikedMe() throws Exception {
        // the stored reactions are the other users' toward me; my own like is the swipe itself
        assertEquals(false, run(22, "them", "me"));
        run(7, new ReactionDbModel("them", "me", 3, 1000L));
        assertEquals(false, run(22, "them", "me"));
        // Only the reaction stored with value 2 turns the answer true; the earlier one with value
        // 3 left it false.
        run(7, new ReactionDbModel("them", "me", 2, 2000L));
        assertEquals(true, run(22, "them", "me"));
        // Swapping the two ids gives false, so the direction of the stored reaction counts.
        assertEquals(false, run(22, "me", "them"));
    }
}
