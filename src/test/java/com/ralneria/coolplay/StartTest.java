/*
 * Plays the app's launch as a user would: on a first launch the splash screen shows a consent
 * dialog, and agreeing starts the main screen, whose four tab labels are then checked. A second
 * launch in the same test shows no dialog and goes straight to main, so the agreement outlives the
 * first splash. The second test sets the first-open preference to false beforehand, skipping
 * consent, and checks that the splash finishes after starting main.
 */
package com.ralneria.coolplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.SplashActivity;
import com.ralneria.coolplay.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchAsksConsentThenLaterLaunchesGoStraightToMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The consent dialog is the latest one Robolectric recorded during setup().
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.btn_agree).performClick();
        Intent next = TestEnv.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("首页", ((TextView) main.findViewById(R.id.tv_earth)).getText().toString());
        assertEquals("发布", ((TextView) main.findViewById(R.id.tv_live)).getText().toString());
        assertEquals("帖子", ((TextView) main.findViewById(R.id.tv_post)).getText().toString());
        assertEquals("我的", ((TextView) main.findViewById(R.id.tv_profile)).getText().toString());

        // Without this reset the first launch's consent dialog would still be the latest one, and
        // the null check below would fail even if no new dialog opened.
        ShadowDialog.reset();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), TestEnv.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void splashClosesOnceTheMainScreenOpensSoBackLeavesTheApp() {
        // Marks the app as opened before, so the splash skips the consent dialog.
        PreferenceManager.getInstance().setIsFirstOpenApp(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), TestEnv.nextStarted(splash).getComponent().getClassName());
        // Finishing may come after the start, so this polls with the main looper running for up to
        // 15 seconds rather than checking once.
        TestEnv.waitUntil(splash::isFinishing);
    }
}
