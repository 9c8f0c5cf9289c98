package com.ralneria.coolplay;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.ralneria.coolplay.utils.ClickUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Base of the app's tests: the stand-in servers start before Robolectric creates the application,
 * so the app's settings point at them from its first request.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void startServers() {
        TestEnv.server();
    }

    /**
     * Each test starts as a fresh app would, though the tests of a class share one process: no tap
     * is remembered by the double-tap guards (ClickUtil keeps the last tap's time, from the previous
     * test's clock, which Robolectric sets back; ButterKnife's guard stays off when its re-enabling
     * post went with the previous test's looper), and no snackbar of the previous test's screens
     * waits to slide out before the next one shows. Snackbars come and go without sliding, as they do
     * for a user with spoken feedback on, so that no message waits for an animation to end.
     */
    @Before
    public void freshTapGuards() throws ClassNotFoundException {
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"),
                "snackbarManager", null);
        AccessibilityServiceInfo spoken = new AccessibilityServiceInfo();
        spoken.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabledAccessibilityServiceList(List.of(spoken));
    }

    /**
     * The rooms opened are left, and the user logs out: the user profile and the IM clients outlive
     * a test, and the next one would log in again by itself.
     */
    @After
    public void leaveAndLogOut() {
        TestEnv.leaveRooms();
        Helper.getInstance().logout();
    }
}
