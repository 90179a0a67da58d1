package com.fenvetia.androidrecruit.customUI;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.fenvetia.androidrecruit.AppTest;
import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.systemset.change.ChangePhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// the get-code button on the change-phone screen: checks the number, sends the SMS code, counts down
public class GetCodeButtonTest extends AppTest {

    @Test
    public void checksNumberThenSendsAndCountsDown() {
        Activity activity = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.et_oldphone);
        Button button = (Button) activity.findViewById(R.id.btn_get_code);
        phone.setText("12800138000");
        button.performClick();
        assertEquals(activity.getString(R.string.invalid_cell), awaitMessage());
        assertNull(server.lastSms("12800138000"));
        confirm(awaitDialog());

        phone.setText("13800138000");
        button.performClick();
        await(() -> !button.isEnabled());
        assertTrue(server.lastSms("13800138000").matches("\\d{6}"));
        assertEquals("60秒后重发", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(button.isEnabled());
        assertEquals(activity.getString(R.string.get_code_text), button.getText().toString());
    }
}
