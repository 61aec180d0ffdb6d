/*
 * Checks the launcher screen. With no saved sign-in it shows a three-page intro that turns its
 * pages on a timer and waits for Get Started. With a sign-in it shows the splash panel and opens
 * the home screen. A further test builds each custom font TextView with a framework style
 * attribute and checks that its Paint is left plain.
 */
package com.ixronix.coffee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.view.MontserratTextView;
import com.ixronix.coffee.view.RobotoLightTextView;
import com.ixronix.coffee.view.RobotoMediumTextView;
import com.ixronix.coffee.view.RobotoTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** J1: the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void newUserSeesTheIntroAndGetStartedOpensPhoneSignIn() throws Exception {
        // No login preference is set here, so the intro panel shows.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlIntro).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());

        // the intro advances by itself (first after 4 s) and wraps from the last page to the first
        pager.setCurrentItem(2, false);
        // Each turn moves the looper clock 100 ms and sleeps the same in real time, so about 40
        // turns pass before the first advance. The 10 s real-time limit ends the wait if the page
        // never changes.
        long end = System.currentTimeMillis() + 10000;
        while (pager.getCurrentItem() == 2 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(0, pager.getCurrentItem());
        // A further second passes without the intro starting any screen by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btnGetStarted).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneInputActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the real Typeface and Paint
    public void fontViewsBuiltWithADefaultStyleAttributeDrawPlainText() {
        Context context = RuntimeEnvironment.getApplication();
        int attr = android.R.attr.autoCompleteTextViewStyle; // its id's low bits read as bold and italic
        for (TextView view : new TextView[] {new MontserratTextView(context, null, attr), new RobotoTextView(context, null, attr),
                new RobotoLightTextView(context, null, attr), new RobotoMediumTextView(context, null, attr)}) {
            // Paint fakes bold by thickening strokes and italic by skewing, so both must stay off.
            assertFalse(view.getPaint().isFakeBoldText());
            assertEquals(0f, view.getPaint().getTextSkewX(), 0f);
        }
    }

    @Test
    public void signedInUserReachesMain() {
        // A saved login sends the launcher to the splash panel and, within a second, to
        // MainActivity.
        AppPreference.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setBoolean("login", true);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlSplash).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
