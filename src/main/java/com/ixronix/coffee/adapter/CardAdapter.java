/*
 * Backs a swipeable card stack with one card per UserModel, each card layout holding both a user
 * view and an ad banner view. getView reuses recycled card views through a ViewHolder stored as
 * the view's tag. It then either shows the banner for "user_ad" entries or fills the user view: a
 * photo pager with a tappable counter, the name, a distance and age line, and an online indicator.
 * The distance unit text is picked once in the constructor from the stored "distance_unit"
 * preference, so a later change to that preference shows only in a new adapter. Tapping the name
 * or the profile button opens the user's profile.
 */
package com.ixronix.coffee.adapter;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ixronix.coffee.R;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.utility.ActivityUtils;
import com.ixronix.coffee.utility.AdUtils;
import com.ixronix.coffee.utility.Utils;

import java.util.ArrayList;

public class CardAdapter extends ArrayAdapter<UserModel> {

    private Activity context;
    /**
     * Unit suffix appended straight after the distance value.
     */
    private String awayMessage;

    public CardAdapter(Activity context, ArrayList<UserModel> users) {
        super(context, 0, users);

        this.context = context;
        String distanceType = AppPreference.getInstance(context.getApplicationContext()).getString("distance_unit");
        // Only the exact value "mile" selects miles; null, empty or any other value falls back to
        // kilometres.
        if (distanceType != null && distanceType.equals("mile")) {
            awayMessage = context.getApplicationContext().getResources().getString(R.string.miles_away);
        } else {
            awayMessage = context.getApplicationContext().getResources().getString(R.string.km_away);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Views are inflated and looked up only for a fresh card; a recycled card reuses the
        // holder from its tag, so each branch below sets the visibility of both layouts.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_card, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UserModel userModel = getItem(position);

        String userType = userModel.getUserType();
        // Ad cards hide the user content and reuse the same card layout, so one recycled view can
        // serve either kind of entry.
        if (userType != null && !userType.isEmpty() && userType.equals("user_ad")) {
            viewHolder.rlContentView.setVisibility(View.GONE);
            viewHolder.rlAdView.setVisibility(View.VISIBLE);
            AdUtils.getInstance(context).showBannerAd(viewHolder.adView);
        } else {
            viewHolder.rlContentView.setVisibility(View.VISIBLE);
            viewHolder.rlAdView.setVisibility(View.GONE);

            setUserBio(viewHolder.tvTitle, viewHolder.tvSubtitle, viewHolder.llOnlineStatus, userModel);

            // A new pager adapter is made on every bind, so a recycled card never shows the
            // previous user's photos.
            final ImageSliderAdapter imageSliderAdapter = new ImageSliderAdapter(context, userModel.getPhotos());
            viewHolder.viewPager.setAdapter(imageSliderAdapter);

            final int count = userModel.getPhotos().size();
            // The counter is one-based, e.g. page index 0 of 3 photos shows "1/3".
            int currentItem = (viewHolder.viewPager.getCurrentItem() + 1);
            viewHolder.tvCounter.setText(currentItem + "/" + count);

            viewHolder.llCounter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Recomputed at tap time from the current page, and each tap advances one
                    // photo with wrap-around. With 3 photos at index 1 it moves to index 2 and
                    // shows "3/3". At index 2 the next value 3 equals the count, so it goes to
                    // index 0 and shows "1/3".
                    int count = userModel.getPhotos().size();
                    int currentItem = (viewHolder.viewPager.getCurrentItem() + 1);

                    if (currentItem == count) {
                        currentItem = 0;
                    }
                    viewHolder.viewPager.setCurrentItem(currentItem, true);
                    viewHolder.tvCounter.setText((currentItem + 1) + "/" + count);
                }
            });

            // The profile button and the name open the same profile screen with the same
            // arguments.
            viewHolder.ibProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUtils.getInstance().invokeUserProfileActivity(context, userModel, false, viewHolder.viewPager);
                }
            });

            viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUtils.getInstance().invokeUserProfileActivity(context, userModel, false, viewHolder.viewPager);
                }
            });
        }
        return convertView;
    }

    /**
     * set user info
     *
     * @param userModel
     */
    private void setUserBio(TextView tvTitle, TextView tvSubtitle, LinearLayout llOnlineStatus, UserModel userModel) {
        if (userModel != null) {
            tvTitle.setText(userModel.getName());

            // Each part is added only if the user allows it, and " | " goes between them only when
            // both are present. E.g. distance "4" and age "29" give "4" plus the unit text, then "
            // | 29" plus the years text; with distance hidden only the age part is shown.
            String distance = "";
            if (userModel.getShowMyDistance().equals("1")) {
                distance = userModel.getDistance() + awayMessage;
            }

            if (userModel.getShowAge().equals("1")) {
                String age = userModel.getAge();
                // An empty or "0" age is left out even when showing age is allowed.
                if (age != null && !age.isEmpty() && !age.equals("0")) {
                    if (!distance.isEmpty()) {
                        distance += " | ";
                    }
                    distance += (age + context.getApplicationContext().getResources().getString(R.string.years_old));
                }
            }
            tvSubtitle.setText(distance);

            // Visibility is set both ways because the card may be recycled from an online user.
            if (Utils.isOnline(userModel.getLastActive())) {
                llOnlineStatus.setVisibility(View.VISIBLE);
            } else {
                llOnlineStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds each card's child views so they are looked up once per inflated card rather than on
     * every getView.
     */
    public class ViewHolder {
        private ViewPager viewPager;
        private TextView tvCounter;
        private ImageButton ibProfile;
        private TextView tvTitle;
        private TextView tvSubtitle;
        private LinearLayout llCounter;
        private LinearLayout llOnlineStatus;
        private AdView adView;
        private RelativeLayout rlContentView;
        private RelativeLayout rlAdView;

        public ViewHolder(View view) {
            viewPager = view.findViewById(R.id.viewPager);
            tvCounter = view.findViewById(R.id.tvCounter);
            ibProfile = view.findViewById(R.id.ibProfile);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvSubtitle = view.findViewById(R.id.tvSubtitle);
            llCounter = view.findViewById(R.id.llCounter);
            llOnlineStatus = view.findViewById(R.id.llOnlineStatus);
            adView = view.findViewById(R.id.adView);
            rlContentView = view.findViewById(R.id.rlContentView);
            rlAdView = view.findViewById(R.id.rlAdView);
        }
    }
}
