/*
 * Starts AppActivity, runs whatever was posted to the main looper, then prints the latest dialog's
 * class, whether it is showing, and every text and input view in its window in depth-first order.
 */
package com.zenlavex.marbeltrainstation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app: AppActivity under Robolectric, then prints what the screen shows. Not a test
 * (surefire's patterns skip it); run it with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Showing: " + dialog.getClass().getSimpleName() + ", " + dialog.isShowing());
        print(dialog.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // EditText is checked first because it is also a TextView; inputs print their hint and
        // other TextViews their text.
        if (view instanceof EditText)
            System.out.println(indent + "input, hint: " + ((EditText) view).getHint());
        else if (view instanceof TextView)
            System.out.println(indent + "text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i), indent);
        }
    }
}
