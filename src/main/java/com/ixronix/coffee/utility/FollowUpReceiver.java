/*
 * Posts a notification that opens MainActivity when a broadcast arrives on a day matching one of
 * five milestones since the stored last active time. The milestone is chosen purely by the whole
 * number of days elapsed, and each has its own title and message string.
 */
package com.ixronix.coffee.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixronix.coffee.R;
import com.ixronix.coffee.activity.MainActivity;
import com.ixronix.coffee.data.preference.AppPreference;

public class FollowUpReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        long currentTime= System.currentTimeMillis();
        long prevTime=AppPreference.getInstance(context).getLong("last_active_time");

        // Math.abs makes a stored time in the future count like a past one, and integer division
        // drops the remainder: 47 hours is 169,200,000 ms, which divided by 86,400,000 gives 1
        // day.
        long milis=Math.abs(currentTime-prevTime);
        long days=milis/(1000 * 60 * 60 * 24);

        // Only exact counts of 1, 3, 7, 15 and 30 days produce a notification; any other count,
        // such as 2 or 31, does nothing.
        if(days==1){
            Utils.showGlobalNotification(context, MainActivity.class,context.getResources().getString(R.string.follow_up_title_1),
            context.getResources().getString(R.string.follow_up_message_1));

        }else if(days==3){
            Utils.showGlobalNotification(context, MainActivity.class,context.getResources().getString(R.string.follow_up_title_2),
                    context.getResources().getString(R.string.follow_up_message_2));

        }else if(days==7){
            Utils.showGlobalNotification(context, MainActivity.class,context.getResources().getString(R.string.follow_up_title_3),
                    context.getResources().getString(R.string.follow_up_message_3));

        }else if(days==15){
            Utils.showGlobalNotification(context, MainActivity.class,context.getResources().getString(R.string.follow_up_title_4),
                    context.getResources().getString(R.string.follow_up_message_4));
        }else if(days==30){
            Utils.showGlobalNotification(context, MainActivity.class,context.getResources().getString(R.string.follow_up_title_5),
                    context.getResources().getString(R.string.follow_up_message_5));

        }
    }
}
