/*
 * Runs the app interactively: the single test method prepares the device, launches the launcher
 * activity, then reads one command per line from standard input until quit or end of input. The
 * activity stack is kept by hand in a deque of Robolectric controllers; each 50 ms tick advances
 * the main looper, sleeps so background threads run, then starts requested activities and destroys
 * finished ones, passing their results back. Commands act on the top activity's window, or on its
 * showing dialog, found by resource id or by exact text. Native graphics gives shots real pixels,
 * and the qualifiers fix a 360 by 640 dp screen.
 */
package com.ixronix.coffee.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import apiserver.ApiServer;

/**
 * The app's host on this machine (there is no emulator): starts the local API replacement, points
 * the app at it, launches the launcher activity under Robolectric and obeys typed commands, so a
 * user can read the screen, tap, type, go back and save screenshots. Not a test: plain `mvn test`
 * skips it (its name does not end in Test); build-tools/start.sh runs {@link #main}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

    private static final String HELP = "commands: screen | click <id> | tap <text> | type <id> <text> | back | wait <seconds>"
            + " | shot <file.png> | log | quit";

    /**
     * The top of the deque is the visible activity; only start and follow push or pop it.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Text of the last toast printed, so report shows each new toast text once.
     */
    private String lastToast;
    /**
     * How many log entries printLogs has already walked past, so each call prints only newer ones.
     */
    private int logsShown;

    /**
     * Runs this class through JUnit so the Robolectric runner sets the app up, prints the trace of
     * any failure, then ends the process with status 0 whatever the outcome.
     */
    public static void main(String[] args) {
        for (Failure failure : JUnitCore.runClasses(AppHost.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        // Starts the local API server and has it store its people before the app makes any
        // request; the coffee.api.url property is then printed for the user.
        ApiServer.startOnce().storePeople();
        System.out.println("local API server: " + System.getProperty("coffee.api.url"));
        actAsDevice();
        // Resolves the app's own MAIN/LAUNCHER activity and starts the first one found; get(0)
        // throws when the package declares none.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        start(launch.setClassName(launch.getPackage(), found.get(0).activityInfo.name));
        // Two seconds let the first screen's startup work, and any screen it moves on to, land
        // before the report.
        tick(2000);
        report();
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        System.out.flush();
        while ((line = in.readLine()) != null) {
            // A limit of 3 keeps everything after the second word as one piece, so "type msg hello
            // there" types "hello there"; an empty line becomes a single empty word.
            String[] words = line.trim().split("\\s+", 3);
            try {
                // A failing command, such as click without an id or with an unknown one, prints
                // its exception and the loop keeps reading.
                if (!obey(words)) break;
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            System.out.print("> ");
            System.out.flush();
        }
    }

    /**
     * What the user and the device give the app: the permissions it asks for are allowed, and the GPS
     * has a fix (setting coffee.gps=lat,lng; by default in Dhaka, where people.json's people are),
     * and the gallery holds one photo to pick.
     */
    private void actAsDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so the app's permission checks pass
        // without a prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        String[] gps = System.getProperty("coffee.gps", "23.7806,90.4070").split(",");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(gps[0]));
        fix.setLongitude(Double.parseDouble(gps[1]));
        // The fix carries the current time, and the GPS provider is enabled before the fix is
        // simulated.
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(fix);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the Pictures directory if absent, then writes a 400 by 500 single-colour JPEG
        // there as my_photo.jpg.
        pictures.mkdirs();
        Bitmap photo = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(181, 101, 29));
        try (OutputStream out = new FileOutputStream(new File(pictures, "my_photo.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Returns false only for quit. Commands that change the app (click, tap, type, back, wait)
     * break out of the switch to let 1.5 s pass and report the screen; screen, shot, log, an empty
     * line and unknown words return at once without moving time.
     */
    private boolean obey(String[] words) throws Exception {
        switch (words[0]) {
            case "quit":
                return false;
            case "screen":
                print(root(), 0);
                return true;
            case "click":
                find(words[1]).performClick();
                break;
            case "tap":
                // Rejoins the words and drops "tap " so the whole text, spaces included, is
                // matched.
                tap(root(), line(words).substring(4).trim());
                break;
            case "type":
                ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "back":
                current().onBackPressed();
                break;
            case "wait":
                // Seconds may be fractional: "wait 0.5" ticks 500 ms, and the shared tail then
                // adds 1500 ms more.
                tick((long) (Double.parseDouble(words[1]) * 1000));
                break;
            case "shot":
                shot(words[1]);
                return true;
            case "log":
                printLogs();
                return true;
            case "":
                return true;
            default:
                System.out.println(HELP);
                return true;
        }
        tick(1500);
        report();
        return true;
    }

    /** Lets real time pass: the main looper's clock advances with it and background work lands. */
    private void tick(long millis) throws InterruptedException {
        // Requests round up to whole 50 ms steps: 120 ms runs three steps, 150 ms in all, and zero
        // runs none. Calling follow after every step means an activity started or finished
        // mid-wait is handled before the next step.
        for (long spent = 0; spent < millis; spent += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            follow();
        }
    }

    /** Starts the activities the app asked for and drops the ones that finished. */
    private void follow() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents with no component, or with a component in another package, are only printed
            // and never started.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("[handed to another app: " + next + "]");
                continue;
            }
            // A clear-task start destroys the whole stack first; any other start pauses and stops
            // the current top beneath the new one.
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
            } else if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            start(next);
        }
        boolean popped = false;
        // Pops every finishing activity from the top in turn, so a chain of finishes unwinds in
        // one pass.
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                // The finished activity's result code and data go to the activity now on top,
                // paired with the intent that started the finished one.
                int code = shadowOf(done.get()).getResultCode();
                Intent data = shadowOf(done.get()).getResultIntent();
                shadowOf(stack.peek().get()).receiveResult(done.getIntent(), code, data);
            }
            popped = true;
        }
        // Only an activity revealed by a pop is restarted and resumed; after a plain start, setup
        // has already resumed the new top.
        if (popped && !stack.isEmpty()) stack.peek().restart().resume();
        // An empty stack means the last screen finished, so the host ends the process with status
        // 0.
        if (stack.isEmpty()) {
            System.out.println("[the app has no screen left]");
            System.exit(0);
        }
    }

    /**
     * Needs an intent whose explicit component names an activity class in this process. setup
     * drives the new activity through create, start and resume until it is visible, and only then
     * does it become the top.
     */
    private void start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    /** The window of the screen's top dialog when one shows, else the screen's. */
    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog whose context unwraps to the current activity counts, so a dialog
        // left from a screen below is ignored.
        if (dialog != null && dialog.isShowing() && ownerOf(dialog.getContext()) == current()) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    /**
     * Unwraps ContextWrapper layers down to an Activity, or to the innermost base context when
     * there is none.
     */
    private static Context ownerOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static String line(String[] words) {
        return String.join(" ", words);
    }

    /** Taps the first shown view with that text: a list row through its list, else the view or its clickable parent. */
    private void tap(View root, String text) {
        View view = withText(root, text);
        if (view == null) throw new IllegalArgumentException("no view shows \"" + text + "\"");
        // Walks up from the matched view. A list parent gets an item click at the child's position
        // with its item id; otherwise the first clickable view on the way, starting with the match
        // itself, is clicked.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
            if (child.isClickable()) {
                child.performClick();
                return;
            }
        }
        // With no clickable ancestor before the top of the view tree, the matched view is clicked
        // anyway.
        view.performClick();
    }

    /**
     * Searches depth-first in child order; a view that is not VISIBLE hides its whole subtree, and
     * the text must equal the target exactly.
     */
    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View find(String idName) {
        // Looks the id name up in the app's resources, then among the platform's android ids, and
        // searches the top dialog or screen before the activity's own views.
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        if (id == 0) id = current().getResources().getIdentifier(idName, "id", "android");
        View view = root().findViewById(id);
        if (view == null) view = current().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view with id " + idName + " on this screen");
        return view;
    }

    /**
     * Names the top activity's class, and shows the latest toast only when its text is new.
     */
    private void report() {
        System.out.println("[screen: " + current().getClass().getSimpleName() + "]");
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.toString().equals(lastToast)) {
            lastToast = toast.toString();
            System.out.println("[toast: " + lastToast + "]");
        }
    }

    /**
     * Prints one line per visible view, indented two spaces per level: its class, id name, quoted
     * text or else its hint, checked state and a disabled flag. An invisible view skips its
     * children too.
     */
    private void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) line.append(" \"").append(text.getText()).append('"');
            else if (text.getHint() != null) line.append(" (hint: ").append(text.getHint()).append(')');
        }
        if (view instanceof Checkable) line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
        if (!view.isEnabled()) line.append(" [disabled]");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1);
        }
    }

    private void shot(String file) throws Exception {
        View view = root();
        // Width and height are at least 1 because createBitmap rejects a zero size, which a view
        // not yet laid out reports; a showing dialog is drawn instead of the screen.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[saved " + file + "]");
    }

    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = logsShown; i < logs.size(); i++) {
            ShadowLog.LogItem item = logs.get(i);
            // Only INFO and above are printed, but logsShown still moves past the skipped entries.
            if (item.type >= Log.INFO) System.out.println(item.tag + ": " + item.msg);
        }
        logsShown = logs.size();
    }
}
