/*
 * Supplies the fragments for a stepped profile setup pager, with the page count taken from the
 * constructor. getItem builds a new fragment for each requested position and hands it the user
 * model. Steps that need more also get the photo list, the profile photo or the interest keys.
 * Every fragment receives the same object references held by this adapter.
 */
package com.ixronix.coffee.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixronix.coffee.fragment.InterestFragment;
import com.ixronix.coffee.fragment.LookingForFragment;
import com.ixronix.coffee.fragment.MatrimonyFragment;
import com.ixronix.coffee.fragment.ProfileInfoFragment;
import com.ixronix.coffee.fragment.ProfilePhotoFragment;
import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.model.UserModel;

import java.util.ArrayList;

public class ProfilingPagerAdapter extends FragmentStatePagerAdapter {
    private int steps;
    private UserModel userModel;
    private ArrayList<ProfilePhotoModel> photosToUpload;
    private ArrayList<String> interestKeys;
    private String profilePhoto;

    public ProfilingPagerAdapter(FragmentManager fm, int steps, UserModel userModel,
                                 ArrayList<ProfilePhotoModel> photosToUpload, String profilePhoto,
                                 ArrayList<String> interestKeys) {
        super(fm);
        this.steps = steps;
        this.userModel = userModel;
        this.photosToUpload = photosToUpload;
        this.profilePhoto = profilePhoto;
        this.interestKeys = interestKeys;
    }

    /**
     * Positions 0 to 4 map to the info, photo, looking-for, interest and matrimony steps in that
     * order. Any other position, such as 5 when steps is 6, gets another info fragment.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            ProfileInfoFragment profileInfoFragment = new ProfileInfoFragment();
            profileInfoFragment.setData(userModel);
            return profileInfoFragment;
        }
        else if (position == 1) {
            ProfilePhotoFragment profilePhotoFragment = new ProfilePhotoFragment();
            profilePhotoFragment.setData(userModel, photosToUpload, profilePhoto);
            return profilePhotoFragment;
        }
        else if (position == 2) {
            LookingForFragment lookingForFragment = new LookingForFragment();
            lookingForFragment.setData(userModel);
            return lookingForFragment;
        }
        else if (position == 3) {
            InterestFragment interestFragment = new InterestFragment();
            interestFragment.setData(userModel, interestKeys);
            return interestFragment;
        }
        else if (position == 4) {
            MatrimonyFragment matrimonyFragment = new MatrimonyFragment();
            matrimonyFragment.setData(userModel);
            return matrimonyFragment;
        }
        else {
            ProfileInfoFragment profileInfoFragment = new ProfileInfoFragment();
            profileInfoFragment.setData(userModel);
            return profileInfoFragment;
        }
    }

    @Override
    public int getCount() {
        // steps alone decides how many pages exist, not the five mapped positions. With steps set
        // to 3, the interest and matrimony pages are never requested.
        return steps;
    }
}
