/*
 * Starts AppActivity under Robolectric, which shows a FeedbackDialog at once, then checks the
 * dialog's content, window layout and buttons by searching its views. Buttons are found by their
 * label text and clicked directly, and the delayed submit is driven by advancing the main looper's
 * clock.
 */
package com.zenlavex.marbeltrainstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrevo.FeedbackDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The app starts with the feedback dialog, whose buttons submit or close it. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private FeedbackDialog dialog;

    @Before
    public void startApp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Right after setup the feedback dialog is the latest dialog; tests that later open a
        // progress dialog still use this reference to it.
        dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsCentredFeedbackDialogSizedToContent() {
        assertTrue(dialog.isShowing());
        assertNotNull(find(TextView.class, "意见和反馈"));
        assertNotNull(find(EditText.class, null));
        assertNotNull(find(TextView.class, "确定"));
        assertNotNull(find(TextView.class, "取消"));
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        assertEquals(Gravity.CENTER, window.gravity);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, window.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, window.height);
    }

    @Test
    public void confirmWithTextSubmitsAfterOneSecond() {
        EditText input = find(EditText.class, null);
        input.setText("bagus");
        find(TextView.class, "确定").performClick();

        // With text entered, clicking 确定 shows a progress dialog on top while the feedback dialog
        // stays open.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("正在提交", shadowOf(progress).getMessage().toString());
        assertTrue(dialog.isShowing());

        // Advances the looper's clock by 1000 ms so the delayed submit runs: both dialogs close,
        // the input is cleared and a toast reports the submit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(progress.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals("", input.getText().toString());
        assertEquals("您的反馈已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmWithoutTextAsksForTextAndStaysOpen() {
        find(TextView.class, "确定").performClick();
        // Idling the full second shows that the dialog is still open afterwards, not only before a
        // delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("要先输入内容哦", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cancelCloses() {
        find(TextView.class, "取消").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void setTitleChangesTitle() {
        dialog.setTitle("Saran");
        assertNotNull(find(TextView.class, "Saran"));
    }

    private <T extends View> T find(Class<T> type, String text) {
        return find(dialog.getContentView(), type, text);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Searches depth-first in pre-order and returns the first match. A null text matches any
        // view of the type; otherwise the view is read as a TextView and its text must equal the
        // given text exactly. Returns null when nothing in the tree matches.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
