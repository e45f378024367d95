/*
 * Tests editing a teacher account and then deleting it, checking the changes in the test server's
 * user store. open starts the edit screen for account id 2 with manage set, and waits until its
 * class layout shows two rows. After the edit, two screens are opened on the same account.
 * Deleting from the first removes the account; a delete from the second is then refused, and that
 * screen stays open.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.torsalix.publicschool.R;
import com.torsalix.school.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** J44: a teacher's classes, edited (name, head-teacher class) and the account deleted. */
public class TeacherEditActivityTest extends AppTest {

    TeacherEditActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherEditActivity.class)
                .putExtra("id", 2).putExtra("name", "李秀英").putExtra("manage", true);
        TeacherEditActivity a = Robolectric.buildActivity(TeacherEditActivity.class, intent).setup().get();
        // Two rows in the class layout mean the account's classes have loaded from the server.
        waitFor(() -> ((LinearLayout) a.findViewById(R.id.ar_classLayout)).getChildCount() == 2);
        return a;
    }

    @Test
    public void teacherEditedThenDeleted() {
        loginTeacher();
        TeacherEditActivity a = open();
        ((EditText) a.findViewById(R.id.ar_nameEdit)).setText("李明");
        LinearLayout classes = (LinearLayout) a.findViewById(R.id.ar_classLayout);
        ((LinearLayout) classes.getChildAt(1)).getChildAt(1).performClick();
        a.findViewById(R.id.ar_nextView).performClick();
        // Saving finishes the screen once the server has answered.
        waitFor(a::isFinishing);
        JSONObject teacher = server.store().find("users", "id", "2");
        // Name, class ids and head-teacher class are joined into one string, so a single assertion
        // shows all three.
        assertEquals("李明 3003,3002 3003", teacher.getString("name") + " " + teacher.getString("classids") + " "
                + teacher.getString("headteacher"));

        TeacherEditActivity b = open();
        TeacherEditActivity c = open(); // a second screen of the same account
        b.findViewById(R.id.ftl_okView).performClick();
        // Deleting asks for confirmation in a dialog; its OK button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dc_okBtn).performClick();
        waitFor(b::isFinishing);
        assertNull(server.store().find("users", "id", "2"));

        // deleting it again is refused by the server: the screen stays, the caller is told nothing
        c.findViewById(R.id.ftl_okView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dc_okBtn).performClick();
        // The dialog closing shows that the refused answer has come back.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(c.isFinishing());
    }
}
