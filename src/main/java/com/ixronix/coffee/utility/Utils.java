/*
 * Groups stateless helpers: date formatting and parsing against the AppConstants formats, intents
 * for web, store, mail, SMS and sharing, system notifications, the daily follow-up alarm, and
 * small UI calls. Each date helper builds a fresh SimpleDateFormat, so no formatter is shared
 * across threads. Several helpers catch ActivityNotFoundException, so a missing handler app leaves
 * the screen as it is instead of crashing.
 */
package com.ixronix.coffee.utility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixronix.coffee.R;
import com.ixronix.coffee.activity.MatchHistoryActivity;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.preference.AppPreference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens, services and adapters. Dates use Locale.US so the digits
 * stay ASCII whatever the device language.
 */
public class Utils {

    /**
     * A user whose last activity is at most this old is shown as online.
     */
    private static final long ONLINE_WINDOW = 15 * 60 * 1000L;

    public static String buildFileUrl(String fileName, String dirName) {
        // The path is under the root of external storage, in the named subfolder.
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        // Creates any missing folders. The result is ignored, so the path is returned even if
        // creation failed.
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * Whole years from a yyyy-MM-dd birth date until today, or 0 when the date cannot be read.
     */
    public static int calculateAge(String birthDate) {
        try {
            Calendar dob = Calendar.getInstance();
            dob.setTime(new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).parse(birthDate));
            Calendar today = Calendar.getInstance();
            // Starts from the difference in calendar years and then drops one if this year's
            // birthday is still ahead. With a year difference of 24 and today's month earlier than
            // the birth month, the age is 23. Calendar months count from 0, which does not matter
            // because only their order is compared.
            int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            return age;
        } catch (Exception e) {
            // An unparsable or null date gives 0 rather than an exception.
            return 0;
        }
    }

    /**
     * Time of day for a message sent today, otherwise the date and the time.
     */
    public static String chatTime(long millis) {
        // Compares the message's date with today's date as two strings in the same pattern. A
        // message from earlier today shows only the time, for example hh:mm with AM or PM. An
        // older one also gets the day and the abbreviated month.
        String pattern = getToday().equals(new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).format(new Date(millis)))
                ? "hh:mm a" : "dd MMM, hh:mm a";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static String getFileName(String url) {
        // With no '/', lastIndexOf gives -1 and the whole string comes back. A URL ending in '/'
        // gives an empty string.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * The same user always gets the same id, so a new message replaces that user's notification.
     */
    public static int getNotificationId(String userId) {
        // hashCode may be negative, and two different user ids can share a value.
        return userId.hashCode();
    }

    public static String getToday() {
        return getToday(AppConstants.DATE_FORMAT);
    }

    public static String getToday(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    public static String getUtcTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.WEB_DB_DATE_TIME_FORMAT, Locale.US);
        // The time zone is forced to UTC, so the result does not depend on the device's zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Schedules the daily alarm that runs FollowUpReceiver. Scheduling again replaces the alarm,
     * since the PendingIntent is the same.
     */
    public static void initFollowUp(Context context) {
        Intent intent = new Intent(context, FollowUpReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first run is one day after scheduling, and later runs follow daily. Inexact
        // repeating lets the system shift each run to batch alarms. RTC_WAKEUP wakes the device
        // for it.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void invokeWeb(Activity activity, String url) {
        // When no app can open the URL, the exception is logged and nothing else happens.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when there is no active network, as well as when one exists but is not connected.
        return info != null && info.isConnected();
    }

    /**
     * lastActive is yyyy-MM-dd HH:mm:ss; a missing or unreadable value counts as offline.
     */
    public static boolean isOnline(String lastActive) {
        try {
            Date date = new SimpleDateFormat(AppConstants.WEB_DB_DATE_TIME_FORMAT, Locale.US).parse(lastActive);
            // Seen 10 minutes ago gives 600000 ms, which is within the 900000 ms window, so the
            // user is online. Seen 20 minutes ago is not. A time in the future gives a negative
            // difference and also counts as online.
            return System.currentTimeMillis() - date.getTime() <= ONLINE_WINDOW;
        } catch (Exception e) {
            return false;
        }
    }

    public static void noInternetWarning(View anchor, Context context) {
        // Shows nothing while connected.
        if (!isNetworkAvailable(context)) {
            Snackbar.make(anchor, context.getString(R.string.no_internet), Snackbar.LENGTH_LONG).show();
        }
    }

    public static void openCustomWeb(Activity activity, String url) {
        invokeWeb(activity, url);
    }

    public static void rateThisApp(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // Tries the store app first. If no app handles market links, it falls back to the
            // store's web page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            invokeWeb(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void removeNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    public static void sendEmail(Activity activity, String[] to, String subject, String body) {
        // The mailto URI limits the chooser to email apps. Recipients, subject and body go in as
        // extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the SMS composer; the caller's onActivityResult gets requestCode when it returns.
     */
    public static void sendSmsViaIntent(Activity activity, String number, String body, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", body);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read by FollowUpReceiver with getLong, so it is stored as a long.
     */
    public static void setLastActiveTime(Context context) {
        AppPreference.getInstance(context).setLong("last_active_time", System.currentTimeMillis());
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // Always shows the chooser, even if the user has set a default app for plain text.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    /**
     * A notification that opens target. MatchHistoryActivity also gets "from_noti", so its back
     * button leads to MainActivity.
     */
    public static void showGlobalNotification(Context context, Class<?> target, String title, String message) {
        Intent intent = new Intent(context, target);
        if (target == MatchHistoryActivity.class) {
            intent.putExtra(AppConstants.FROM_NOTIFICATION, true);
        }
        // Starts target in a fresh task, clearing any screens that were already open.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Keeps the low 28 bits of the clock, giving a non-negative int that wraps about every
        // three days. Each notification gets its own request code and id, so earlier notifications
        // and their intents are not replaced.
        int id = (int) (System.currentTimeMillis() & 0xfffffffL);
        // ONE_SHOT lets the intent fire only once, and the notification is also cancelled on tap
        // through setAutoCancel.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_ONE_SHOT | immutableFlag());

        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating an existing channel again is a no-op, so
        // calling this on every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setColor(Color.RED)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent);

        // Uses the same id as the PendingIntent request code.
        manager.notify(id, builder.build());
    }

    public static void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showSnackbar(View view, Context context, String message) {
        showSnackbar(view, message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toggleKeyboard(Activity activity, boolean show, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // Focus is requested first because showSoftInput acts on the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * From API 23 a PendingIntent says whether it can be changed; API 31 requires it.
     */
    private static int immutableFlag() {
        // Below API 23 no immutability flag exists, so no extra bit is added.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}
