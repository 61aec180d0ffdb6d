/*
 * Both tests seed or read privacy records through privacy(), which hands its arguments to
 * LoaderResult.run for UserPrivacyDataLoader; the first drives BlockListActivity under Robolectric
 * and polls with until() for background loads and removals, the second binds BlockListAdapter rows
 * directly.
 */
package com.ixronix.coffee.activity;

import static com.ixronix.coffee.TestViews.reboundWhileThePictureLoads;
import static com.ixronix.coffee.TestViews.row;
import static com.ixronix.coffee.TestViews.text;
import static com.ixronix.coffee.TestViews.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.adapter.BlockListAdapter;
import com.ixronix.coffee.data.database.loader.LoaderResult;
import com.ixronix.coffee.data.database.loader.UserPrivacyDataLoader;
import com.ixronix.coffee.model.UserPrivacyModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * J14's block list: blocked users (not muted ones) are listed and unblocked on remove.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockListActivityTest {

    @Test
    public void blockedUserIsListedAndUnblockedOnRemove() throws Exception {
        // Two records are seeded with statuses 1 and 2; the asserts below expect only the status-1
        // user, Ann, to be listed.
        privacy(7, new UserPrivacyModel("u1", "Ann", null, 1));
        privacy(7, new UserPrivacyModel("u3", "Cid", null, 2));

        final BlockListActivity activity = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        final RecyclerView rows = activity.findViewById(R.id.rvBlockList);
        // The loader view turning GONE marks the end of loading; counting rows before that could
        // see an empty adapter.
        until("the list is loaded", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return activity.findViewById(R.id.loaderView).getVisibility() == View.GONE;
            }
        });
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Ann", text(row(rows, 0), R.id.tvName));

        // row() lays the list out again so a holder exists at position 0 to click.
        row(rows, 0).findViewById(R.id.ibRemove).performClick();
        until("the row is removed", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return rows.getAdapter().getItemCount() == 0;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        // Ann's record is gone after the remove, while Cid's stays at status 2, so removing one
        // row touches only that user.
        assertNull(privacy(20, "u1"));
        assertEquals(2, ((UserPrivacyModel) privacy(20, "u3")).getStatus());
    }

    @Test
    public void aRowReboundToAUserWithoutNameOrPictureShowsNeither() throws Exception {
        // Ann has a picture and u2 has an empty name and no picture; the helper binds one row to
        // Ann, rebinds it to u2 while Ann's picture still loads, and returns it once Ann's picture
        // has landed on another row.
        View row = reboundWhileThePictureLoads(new BlockListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                new UserPrivacyModel("u1", "Ann", OnboardingActivityTest.photo("ann.png").getAbsolutePath(), 1),
                new UserPrivacyModel("u2", "", null, 1)))));
        assertFalse(((ImageView) row.findViewById(R.id.ivProfile)).getDrawable() instanceof BitmapDrawable);
        assertEquals("", text(row, R.id.tvHeader));
    }

    /**
     * The arguments go straight to LoaderResult.run; callers cast the Object result to what they
     * expect.
     */
    private Object privacy(Object... params) throws InterruptedException {
        return LoaderResult.run(UserPrivacyDataLoader.class, params);
    }
}
