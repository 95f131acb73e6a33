/*
 * Shows NotificationDialog in a fresh activity, with a listener that records positive and negative
 * clicks. The default layout must show the given title and message and have no negative button.
 * Its positive and cancel buttons must reach the listener. The CANDY_INDUCE type must use a layout
 * with a negative button and a fixed bottom margin on a 360x800 dp screen.
 */
package com.cysavan.android.gpulumera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b360.base.ui.BaseDialog;
import com.camera.xiami.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationDialogTest {
    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private NotificationDialog show(String type) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationDialog dialog = new NotificationDialog(activity, "Title", "Message", new BaseDialog.DialogListener() {
            @Override
            public void onPositiveClick(BaseDialog dialog) {
                calls.add("positive");
            }

            @Override
            public void onNegativeClick(BaseDialog dialog) {
                calls.add("negative");
            }
        });
        // A null type keeps the dialog's default layout.
        if (type != null)
            dialog.setDialogType(type);
        dialog.show();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void showsTitleAndMessageAndItsButtonsCallTheListener() {
        NotificationDialog dialog = show(null);
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The default layout has no button_negative view.
        assertNull(dialog.findViewById(R.id.button_negative));

        dialog.findViewById(R.id.button_positive).performClick();
        // In the default layout, the cancel button is what leads to onNegativeClick.
        dialog.findViewById(R.id.button_cancel).performClick();
        assertEquals(Arrays.asList("positive", "negative"), calls);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void candyInduceTypeShowsItsOwnLayoutWithTallScreenMargins() {
        NotificationDialog dialog = show("CANDY_INDUCE");
        TextView message = dialog.findViewById(R.id.dialog_message);
        // The message's bottom margin must equal this dimension's pixel size on the 360x800 dp
        // screen.
        int margin = dialog.getContext().getResources().getDimensionPixelSize(R.dimen.notification_template_icon_bg);
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) message.getLayoutParams()).bottomMargin);

        // This layout has a negative button, and it calls only onNegativeClick.
        dialog.findViewById(R.id.button_negative).performClick();
        assertEquals(Arrays.asList("negative"), calls);
    }
}
