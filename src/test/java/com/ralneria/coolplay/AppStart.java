/*
 * Launches the app once under Robolectric and prints to standard output what each screen it
 * reaches shows. The splash activity is set up first. If a dialog is then showing, its contents
 * are printed and its agree button is tapped. The intent the splash starts next is turned into a
 * class by name, and that activity is set up and printed. The print helpers walk a window's view
 * tree depth first and write one line per visible input, check, button, text, clickable image or
 * bare clickable control.
 */
package com.ralneria.coolplay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.coolplay.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not one of the tests): starts the app as a new user would, against
 * the stand-in servers, and prints each screen it reaches.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        // getLatestDialog gives null when no dialog was created, and the isShowing check skips one
        // already dismissed, so the run goes on without a tap in both cases.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            System.out.println("== dialog");
            print(consent.getWindow().getDecorView(), "  ");
            System.out.println("-- tapping 同意");
            consent.findViewById(R.id.btn_agree).performClick();
        }
        Intent next = TestEnv.nextStarted(splash);
        Activity main = Robolectric.buildActivity(loadActivity(next), next).setup().get();
        // the home feed arrives from the stand-in backend
        TestEnv.waitUntil(() -> false, 3000);
        print(main);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadActivity(Intent intent) {
        try {
            // Only an intent that names an explicit component works here; a class name that cannot
            // be loaded ends the run as an AssertionError rather than a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /** Visible texts and controls, depth first. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Order matters: EditText is a TextView and CompoundButton is a Button, so the narrower
        // checks must come first or every input would print as "text" and every checkbox as
        // "button"; an ImageView counts only when clickable.
        String kind = view instanceof EditText ? "input" : view instanceof CompoundButton ? "check"
                : view instanceof Button ? "button" : view instanceof TextView ? "text"
                : view instanceof ImageView && view.isClickable() ? "image button" : null;
        if (kind != null) {
            // String.valueOf turns a missing content description into "null", so an image line is
            // never empty, and the check below prints images even without a description.
            String text = view instanceof TextView ? ((TextView) view).getText().toString()
                    : String.valueOf(view.getContentDescription());
            // An empty input prints its hint in parentheses, e.g. a blank field with hint "phone"
            // prints "input: (phone)".
            if (view instanceof EditText && text.isEmpty()) text = "(" + ((EditText) view).getHint() + ")";
            if (!text.isEmpty() || view instanceof ImageView) {
                System.out.println(indent + kind + ": " + text.replace('\n', ' '));
            }
        } else if (view.isClickable() && view.getId() != View.NO_ID && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)) {
            // Clickable views with an id but no recognised kind and no children are named by their
            // resource entry name.
            System.out.println(indent + "control: " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children keep the same indent, so output under each screen header is flat; an
            // invisible view returns early and hides its whole subtree.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
